// Stand-in for the outside ping options class (com.a.a.a.u2bb) that TcpPinger uses; the callers' names are kept:
// ʻ(int) sets the timeout in milliseconds, ʻ() reads it.
package com.a.a.a;

public class u2bb {
    private int timeoutMillis;

    public void ʻ(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public int ʻ() {
        return timeoutMillis;
    }
}
