// Stand-in for the outside ping result class (com.a.a.a.u2bc) that TcpPinger fills; the callers' names are kept:
// ʼ reachable, ʽ the error, ʾ the time taken in milliseconds.
package com.a.a.a;

import java.net.InetAddress;

public class u2bc {
    public boolean ʼ;
    public String ʽ;
    public float ʾ;

    public u2bc(InetAddress address) {
    }
}
