package free.unblock.vpnpro.utils;

import com.a.a.a.u2bb;
import com.a.a.a.u2bc;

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
    private final u2bb pingConfig = new u2bb();

    private int attempts = 0;
    private int repeatCount = 1;
    private boolean timedOut = false;
    private int port = 1812;

    private TcpPinger() {
    }

    //Entry method
    public static TcpPinger create(String Host) {
        TcpPinger pinger = new TcpPinger();
        pinger.setHost(Host);
        return pinger;
    }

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

    public u2bc ping() throws UnknownHostException {
        timedOut = false;
        resolveAddress();
        u2bc reply = new u2bc(address);
        reply.ʼ = false;
        Socket socket = new Socket();
        try {
            try {
                long start = System.nanoTime();
                socket.connect(new InetSocketAddress(address, port), pingConfig.ʻ());
                reply.ʾ = ((System.nanoTime() - start) / 1000000.0f);
                if (reply.ʾ > pingConfig.ʻ()) {
                    reply.ʽ = "Timed Out";
                } else {
                    reply.ʽ = null;
                    reply.ʼ = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
                reply.ʽ = e.getMessage();
            }
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
                reply.ʽ = e.getMessage();
                return reply;
            }
        }

        return reply;
    }

    public TcpPinger setTimes(int times) {
        if (times < 0) {
            throw new IllegalArgumentException("Times cannot be less than 0");
        } else {
            pingConfig.ʻ(times);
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
