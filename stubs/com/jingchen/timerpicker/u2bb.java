// Stand-in for the timerpicker's spin callback (com.jingchen.timerpicker.u2bb); the callers' names are kept:
// ʻ() is called once the three pickers have stopped.
package com.jingchen.timerpicker;

public interface u2bb {
    void ʻ();
}
