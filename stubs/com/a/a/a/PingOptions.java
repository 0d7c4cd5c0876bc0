// Stand-in for the outside ping options class (package com.a.a.a) that TcpPinger uses: the timeout in milliseconds.
package com.a.a.a;

public class PingOptions {
    private int timeoutMillis;

    public void setTimeoutMillis(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public int getTimeoutMillis() {
        return timeoutMillis;
    }
}
