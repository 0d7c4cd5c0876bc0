// Stand-in for the outside ping result class (package com.a.a.a) that TcpPinger fills: whether the host was reached,
// the error, and the time taken in milliseconds.
package com.a.a.a;

import java.net.InetAddress;

public class PingResult {
    public boolean isReachable;
    public String error;
    public float timeTaken;

    public PingResult(InetAddress address) {
    }
}
