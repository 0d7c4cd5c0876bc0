// Stand-in for the timerpicker's spin callback: onPicked() is called once the three pickers have stopped.
package com.jingchen.timerpicker;

public interface OnPickListener {
    void onPicked();
}
