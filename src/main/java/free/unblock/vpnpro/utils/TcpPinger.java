/*
 * Checks whether a TCP connection to a host and port opens within a timeout, and measures how long
 * the connect took. create stores the host. setTimeoutMillis and setPort return the same object
 * for chaining, and the port defaults to 1812. ping resolves the host, opens a socket, and fills a
 * PingResult with elapsed time, reachability and any error message. The resolved address is
 * cached, so later pings on the same object skip the lookup.
 */
package free.unblock.vpnpro.utils;

import com.a.a.a.PingOptions;
import com.a.a.a.PingResult;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * TCP port ping
 */
public class TcpPinger {

    private String host = null;
    private InetAddress address;
    private final PingOptions pingOptions = new PingOptions();

    private int attempts = 0;
    private int repeatCount = 1;
    private boolean timedOut = false;
    private int port = 1812;

    private TcpPinger() {
    }

    //Entry method
    public static TcpPinger create(String host) {
        TcpPinger pinger = new TcpPinger();
        pinger.setHost(host);
        return pinger;
    }

    /**
     * The host is resolved only once per object; if the host is null, the address stays null.
     */
    private void resolveAddress() throws UnknownHostException {
        if (address == null) {
            if (host != null) {
                address = InetAddress.getByName(host);
            }
        }
    }

    private void setHost(String host) {
        this.host = host;
    }

    /**
     * Each call opens a fresh socket and closes it afterwards. Elapsed nanoseconds are divided by
     * 1,000,000 to get milliseconds, so 25,000,000 ns gives 25.0 ms. A connect that succeeds but
     * took longer than the timeout is still marked unreachable, with the error "Timed Out".
     */
    public PingResult ping() throws UnknownHostException {
        timedOut = false;
        resolveAddress();
        PingResult reply = new PingResult(address);
        reply.isReachable = false;
        Socket socket = new Socket();
        try {
            try {
                long start = System.nanoTime();
                socket.connect(new InetSocketAddress(address, port), pingOptions.getTimeoutMillis());
                reply.timeTaken = ((System.nanoTime() - start) / 1000000.0f);
                if (reply.timeTaken > pingOptions.getTimeoutMillis()) {
                    reply.error = "Timed Out";
                } else {
                    reply.error = null;
                    reply.isReachable = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A refused or timed-out connect ends up here, which leaves isReachable false and
                // records the exception message as the error.
                reply.error = e.getMessage();
            }
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
                // A failure to close overwrites any earlier error message, even after a successful
                // connect.
                reply.error = e.getMessage();
                return reply;
            }
        }

        return reply;
    }

    public TcpPinger setTimeoutMillis(int timeoutMillis) {
        // Zero is accepted and only negative values are rejected; the value is kept in pingOptions
        // and used as the connect timeout.
        if (timeoutMillis < 0) {
            throw new IllegalArgumentException("Times cannot be less than 0");
        } else {
            pingOptions.setTimeoutMillis(timeoutMillis);
            return this;
        }
    }

    public TcpPinger setPort(int port) {
        if (port < 0) {
            throw new IllegalArgumentException("port cannot be less than 0");
        } else {
            this.port = port;
            return this;
        }
    }
}
