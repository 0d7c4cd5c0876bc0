/*
 * Turns the server that the application chooses into a JSON config string, and can also write text
 * to a file. buildConfigJson copies fields of the chosen server onto a Config. It then swaps in an
 * address cached by an earlier ping test, but only if that address matches the primary host or a
 * backup host. Finally it marks the server as selected and serializes the Config with Gson.
 */
package free.unblock.vpnpro.utils;

import android.util.Log;

import com.google.gson.Gson;

import free.unblock.vpnpro.aidl.Config;
import free.unblock.vpnpro.model.ServerModel;
import free.unblock.vpnpro.xSocksApplication;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class VpnConfigBuilder {
    public static String buildConfigJson() {
        ServerModel server = xSocksApplication.getInstance().chooseServer();
        Config config = new Config();
        config.profileName = server.getVpnTitle();
        config.serverIp = server.getServerHost();
        config.password = server.getServerPW();
        config.cipher = server.getServerMethod();
        config.localPort = server.getServerPort();
        config.remotePort = server.getLocalPort();
        config.tunMtu = server.getTimeout();
        config.logLevel = server.getDnsTimeout();
        config.socksPort = server.getPdnsdGlobalPort();
        config.apiPort = server.getPdnsdServerPort();
        config.ipv6Enabled = server.getAppAllowVPNSwitch();
        config.dnsEnabled = server.isAppInnerVPNSwitch();
        // debugMode is true only when the server's UDP DNS flag equals 1.
        config.debugMode = server.getIsUdpDns() == 1;

        // If anything in this lookup throws, serverIp keeps the chosen server's own host.
        try {
            String vipSuffix = server.isIsVip() ? "1" : "2";
            // The cache key combines the title and the VIP flag. A VIP server titled "US1" gives
            // "PING_TEST_SUCCESS:US1_1", and a non-VIP one gives "PING_TEST_SUCCESS:US1_2".
            String key = "PING_TEST_SUCCESS:" + server.getVpnTitle() + "_" + vipSuffix;
            String resultIp = DataCache.getString2(key, "").trim();
            List<ServerModel.BakServerBean> bakServers = new ArrayList<>();
            if (server.getBakServer() != null && server.getBakServer().size() > 0) {
                bakServers.addAll(server.getBakServer());
            }
            // The primary server is added as a candidate too, so a cached result naming the main
            // host is also accepted; only each candidate's host is compared.
            ServerModel.BakServerBean primaryServer = new ServerModel.BakServerBean();
            primaryServer.setServerHost(server.getServerHost());
            primaryServer.setServerMethod(server.getServerMethod());
            primaryServer.setServerPort(server.getServerPort());
            primaryServer.setServerPW(server.getServerPW());
            bakServers .add(primaryServer);
            for (int i = 0; i < bakServers.size(); i++) {
                if (resultIp.equals(bakServers.get(i).getServerHost())) {
                    config.serverIp = resultIp;
                    break;
                }
            }
        } catch (Exception ignored) {}

        // This runs after the try block, so the server is marked as selected whether or not the
        // cached address was used.
        xSocksApplication.getInstance().setSelectedServer(server);
        return new Gson().toJson(config);
    }

    /**
     * Replaces the file's contents with text plus a line separator and returns true. If opening
     * the file throws, it logs the message under tag XSOCKS and returns false.
     */
    public static boolean writeFile(File file, String text) {
        PrintWriter printWriter = null;
        try {
            printWriter = new PrintWriter(file);
            printWriter.println(text);
            printWriter.flush();
            printWriter.close();
            return true;
        } catch (Exception e) {
            Log.e("XSOCKS", e.getMessage());
        } finally {
            // A second close does no harm; this covers the path where an exception left the writer
            // open.
            if (printWriter != null) {
                try {
                    printWriter.close();
                } catch (Exception ignored) {
                }
            }
        }

        return false;
    }
}
