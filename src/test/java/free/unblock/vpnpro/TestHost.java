package free.unblock.vpnpro;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import free.unblock.vpnpro.ads.RewardedAdManager;
import free.unblock.vpnpro.ads.RewardedVideoManager;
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
        // Reloads so that the app uses the list just written.
        xSocksApplication.getInstance().loadBaseServerList();
        return backend;
    }

    /** As Android would, lets every bindService of the app reach a real xSocksVpnService. */
    public static xSocksVpnService wireVpnService() {
        Intent intent = new Intent("io.github.xSocks.SERVICE_FlashVPN");
        // Created once here; the binder from onBind is what every later bind receives, so all
        // binds share this service.
        xSocksVpnService service = Robolectric.buildService(xSocksVpnService.class, intent).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), xSocksVpnService.class), service.onBind(intent));
        return service;
    }

    /**
     * As Android would, hands a broadcast to each manifest receiver whose filter matches it, data scheme included
     * (Robolectric's own delivery matches manifest receivers on the action only); returns how many got it.
     */
    public static int sendToManifestReceivers(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Resolved through the package manager, so the intent's data must match a filter as well
        // as its action.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        // A new receiver object for each delivery, so each receiver needs an accessible
        // no-argument constructor.
        for (ResolveInfo info : receivers) {
            ((BroadcastReceiver) Class.forName(info.activityInfo.name).getDeclaredConstructor().newInstance())
                    .onReceive(app, intent);
        }
        return receivers.size();
    }

    /** Debian's ss-server on 127.0.0.1, the VPN server of the tests. */
    public static Process startSsServer(int port) throws Exception {
        // ss-server must be on the PATH; its output is thrown away so that a full pipe cannot
        // block it.
        Process process = new ProcessBuilder("ss-server", "-s", "127.0.0.1", "-p", String.valueOf(port),
                "-k", SS_PASSWORD, "-m", SS_METHOD).redirectErrorStream(true)
                .redirectOutput(new File("/dev/null")).start();
        // Polls until the port takes connections, 200 ms per attempt, for at most 5000 ms.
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

    /** Robolectric keeps static fields between tests: gives the rewarded-ad singletons, which hold the first test's application, fresh instances. */
    public static void resetRewardedAds() throws Exception {
        Constructor<RewardedAdManager> admob = RewardedAdManager.class.getDeclaredConstructor();
        admob.setAccessible(true);
        setStatic(RewardedAdManager.class, "INSTANCE", admob.newInstance());
        // Cleared together with the instance so that a load time from an earlier test does not
        // carry over.
        setStatic(RewardedAdManager.class, "lastLoadTime", 0L);
        Constructor<RewardedVideoManager> manager = RewardedVideoManager.class.getDeclaredConstructor();
        manager.setAccessible(true);
        setStatic(RewardedVideoManager.class, "instance", manager.newInstance());
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * The port is free when this returns but not reserved: another socket could take it before it
     * is used.
     */
    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Runs the main looper, its clock going with the wall clock, until the condition holds; false on timeout. */
    public static boolean waitFor(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long wallEnd = System.currentTimeMillis() + timeoutMillis;
        while (!condition.call()) {
            // Checked only after the condition, so a condition already true returns true even with
            // a timeout of 0.
            if (System.currentTimeMillis() > wallEnd) {
                return false;
            }
            // Sleeping lets background threads run; idling advances the looper clock by the same
            // 20 ms, so posted delays come due at wall-clock pace.
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        return true;
    }
}
