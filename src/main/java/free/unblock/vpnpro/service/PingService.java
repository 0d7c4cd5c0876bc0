package free.unblock.vpnpro.service;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

import com.a.a.a.PingResult;

import free.unblock.vpnpro.model.ServerModel;
import free.unblock.vpnpro.utils.DataCache;
import free.unblock.vpnpro.utils.TcpPinger;
import free.unblock.vpnpro.xSocksApplication;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Pings each server and its backup hosts over TCP and keeps the fastest host of each server under
 * "PING_TEST_SUCCESS:<title>_<1 vip|2 free>", where VpnConfigBuilder looks for it.
 */
public class PingService {
    private static final int PING_TIMEOUT_MILLIS = 2000;

    private static PingService instance;

    private Thread pingThread;
    /**
     * Written by the caller's thread and read by the ping thread, hence volatile.
     */
    private volatile boolean stopped = false;
    private volatile boolean pingEnd = false;

    public static synchronized PingService getInstance() {
        if (instance == null) {
            instance = new PingService();
        }
        return instance;
    }

    public synchronized void testPing() {
        // A call during a run is ignored and does not clear an earlier stop.
        if (pingThread != null && pingThread.isAlive()) {
            return;
        }
        stopped = false;
        pingEnd = false;
        pingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                pingServers();
            }
        });
        pingThread.start();
    }

    public void stopPing() {
        stopped = true;
    }

    public boolean isPingEnd() {
        return pingEnd;
    }

    // pinging through another VPN would measure that VPN, not the servers
    public boolean isVpnConnected() {
        ConnectivityManager cm = (ConnectivityManager) xSocksApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_VPN);
        return info != null && info.isConnected();
    }

    private void pingServers() {
        xSocksApplication app = xSocksApplication.getInstance();
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(app);
        broadcastManager.sendBroadcast(new Intent("ACTION_TEST_PING_START"));
        // Iterates over a copy, so a list replaced or changed during the run does not disturb it.
        for (ServerModel server : new ArrayList<>(app.getVpnServerList())) {
            // A stop is seen only between servers. The hosts of the current server are all pinged
            // first.
            if (stopped) {
                return;
            }
            List<ServerModel.BakServerBean> hosts = new ArrayList<>(server.getBakServer());
            ServerModel.BakServerBean mainHost = new ServerModel.BakServerBean();
            mainHost.setServerHost(server.getServerHost());
            mainHost.setServerPort(server.getServerPort());
            // The main host goes last. Because the comparison is strict, a backup host wins a tie.
            hosts.add(mainHost);

            // If no host is reachable, "" is stored and replaces any earlier result for this
            // server.
            String fastestHost = "";
            float fastestTime = Float.MAX_VALUE;
            for (ServerModel.BakServerBean host : hosts) {
                try {
                    PingResult reply = TcpPinger.create(host.getServerHost())
                            .setPort(host.getServerPort())
                            .setTimeoutMillis(PING_TIMEOUT_MILLIS)
                            .ping();
                    if (reply.isReachable && reply.timeTaken < fastestTime) {
                        fastestTime = reply.timeTaken;
                        fastestHost = host.getServerHost();
                    }
                } catch (UnknownHostException ignored) {
                }
            }
            // Example: a VIP server titled "Tokyo" gives "PING_TEST_SUCCESS:Tokyo_1".
            String key = "PING_TEST_SUCCESS:" + server.getVpnTitle() + "_" + (server.isIsVip() ? "1" : "2");
            DataCache.putString2(key, fastestHost);
            broadcastManager.sendBroadcast(new Intent("ACTION_TEST_PING_ITEM"));
        }
        // A stopped run returns early, so pingEnd stays false.
        pingEnd = true;
    }
}
