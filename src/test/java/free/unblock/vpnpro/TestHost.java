package free.unblock.vpnpro;

import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import free.unblock.vpnpro.service.xSocksVpnService;
import free.unblock.vpnpro.utils.DataCache;

import static org.robolectric.Shadows.shadowOf;

/** What Android and the outside world give the app, set up for the tests and the start command. */
public final class TestHost {
    public static final String SS_PASSWORD = "flashvpn";
    public static final String SS_METHOD = "aes-256-gcm";

    private TestHost() {
    }

    /** Starts the backend stand-in on loopback and points the app's base server list setting at it. */
    public static BackendServer startBackend(int ssPort) throws IOException {
        BackendServer backend = new BackendServer(0, ssPort, SS_PASSWORD, SS_METHOD);
        DataCache.putString2("BASE_SERVER_LIST", "[\"" + backend.getBaseUrl() + "\",\"https://backup.example/\"]");
        xSocksApplication.getInstance().loadBaseServerList();
        return backend;
    }

    /** As Android would, lets every bindService of the app reach a real xSocksVpnService. */
    public static xSocksVpnService wireVpnService() {
        Intent intent = new Intent("io.github.xSocks.SERVICE_FlashVPN");
        xSocksVpnService service = Robolectric.buildService(xSocksVpnService.class, intent).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), xSocksVpnService.class), service.onBind(intent));
        return service;
    }

    /** Debian's ss-server on 127.0.0.1, the VPN server of the tests. */
    public static Process startSsServer(int port) throws Exception {
        Process process = new ProcessBuilder("ss-server", "-s", "127.0.0.1", "-p", String.valueOf(port),
                "-k", SS_PASSWORD, "-m", SS_METHOD).redirectErrorStream(true)
                .redirectOutput(new File("/dev/null")).start();
        waitFor(() -> {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", port), 200);
                return true;
            } catch (IOException e) {
                return false;
            }
        }, 5000);
        return process;
    }

    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Runs the main looper, its clock going with the wall clock, until the condition holds; false on timeout. */
    public static boolean waitFor(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long wallEnd = System.currentTimeMillis() + timeoutMillis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > wallEnd) {
                return false;
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        return true;
    }
}
