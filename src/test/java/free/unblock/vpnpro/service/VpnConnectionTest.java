package free.unblock.vpnpro.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.IBinder;
import android.os.IInterface;

import com.android.myvolley.VolleyError;
import com.android.myvolley.toolbox.ConnectCheckRequest;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import backend.BackendServer;
import free.unblock.vpnpro.InitializeService;
import free.unblock.vpnpro.TestHost;
import free.unblock.vpnpro.aidl.Config;
import free.unblock.vpnpro.aidl.IxSocksService;
import free.unblock.vpnpro.aidl.IxSocksServiceCallback;
import free.unblock.vpnpro.utils.AppUtils;
import free.unblock.vpnpro.utils.Constants;
import free.unblock.vpnpro.utils.DataCache;
import free.unblock.vpnpro.utils.VpnConfigBuilder;
import free.unblock.vpnpro.xSocksApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VpnConnectionTest {
    /**
     * Synchronized because the status callback can run off the test thread while the test reads
     * the list.
     */
    private final List<Integer> states = Collections.synchronizedList(new ArrayList<Integer>());
    private xSocksVpnService service;
    private IxSocksService vpn;
    private BackendServer backend;
    private Process ssServer;
    private int ssPort, socksPort;
    private Object checkResult;
    private boolean appSwitch;
    private Set<Long> processesBefore;

    @Before
    public void setUp() throws Exception {
        // Child processes present before the test; teardown requires that no others are left.
        processesBefore = ProcessHandle.current().descendants().map(ProcessHandle::pid).collect(Collectors.toSet());
        ssPort = TestHost.freePort();
        // The local port of the tunnel, given to the server entry as pdnsdGlobalPort.
        socksPort = TestHost.freePort();
        backend = TestHost.startBackend(ssPort);
        // startCommand with flags 0 and start id 1.
        Robolectric.buildService(InitializeService.class).create().startCommand(0, 1);
        service = TestHost.wireVpnService();
        Intent intent = new Intent("io.github.xSocks.SERVICE_FlashVPN").setPackage(app().getPackageName());
        app().bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                vpn = IxSocksService.Stub.asInterface(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // Binding completes through the looper, so this waits for onServiceConnected before the
        // binder is used.
        TestHost.waitFor(() -> vpn != null, 2000);
        vpn.registerCallback(new IxSocksServiceCallback.Stub() {
            @Override
            public void onStatus(int state, String profileName) {
                states.add(state);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // Called directly because the service was built by the test, not by Android.
        service.onDestroy();
        backend.stop();
        if (ssServer != null) {
            ssServer.destroy();
            // Waited for so that ss-server has ended before the check for leftover processes.
            ssServer.waitFor();
        }
        assertTrue("no tunnel program left", TestHost.waitFor(() -> ProcessHandle.current().descendants()
                .allMatch(p -> processesBefore.contains(p.pid())), 2000));
    }

    private static xSocksApplication app() {
        return xSocksApplication.getInstance();
    }

    private void useServer(String host, String backupHost) throws Exception {
        useServer(host, backupHost, TestHost.SS_METHOD);
    }

    private void useServer(String host, String backupHost, String method) throws Exception {
        // One free default server; its backup uses the same port, so only the host differs between
        // them.
        JSONObject server = new JSONObject().put("vpnTitle", "Local").put("serverHost", host)
                .put("serverPort", ssPort).put("serverPW", TestHost.SS_PASSWORD)
                .put("serverMethod", method).put("freeDefault", true).put("pdnsdGlobalPort", socksPort)
                .put("appAllowVPNSwitch", appSwitch)
                .put("checkConnectSuccessUrl", new JSONArray().put(backend.getBaseUrl() + "check"))
                .put("bakServer", new JSONArray().put(new JSONObject().put("serverHost", backupHost)
                        .put("serverPort", ssPort)));
        app().updateVpnServerList(new JSONArray().put(server).toString());
    }

    private boolean reaches(Constants.State state) throws Exception {
        // Polls the service state for up to 8 seconds.
        return TestHost.waitFor(() -> vpn.getState() == state.ordinal(), 8000);
    }

    private void assertStopped() throws Exception {
        assertTrue(reaches(Constants.State.STOPPED));
        // ss-server, if this test started it, may still run; only the tunnel programs must be
        // gone.
        assertTrue("ss-local and tun2socks ended", TestHost.waitFor(() -> ProcessHandle.current().descendants()
                .allMatch(p -> processesBefore.contains(p.pid()) || ssServer != null && p.pid() == ssServer.pid()), 2000));
    }

    private void connect() throws Exception {
        vpn.start(VpnConfigBuilder.buildConfigJson());
        assertTrue(reaches(Constants.State.CONNECTED));
        // The first state reported after start must be CONNECTING.
        assertEquals(Constants.State.CONNECTING.ordinal(), (int) states.get(0));
    }

    private Object check(int connectId, String... firstUrls) throws Exception {
        checkResult = null;
        List<String> urls = new ArrayList<>(Arrays.asList(firstUrls));
        // The server's own check URL goes after any URLs passed in.
        urls.add(app().getSelectedServer().getCheckConnectSuccessUrl()[0] + "?t=1");
        // The success flag arrives as bytes and is turned into an int, which is expected to equal
        // the connect id.
        new ConnectCheckRequest(app(), connectId, app().getLocalProxyPort(),
                app().getSelectedServer().isAppInnerVPNSwitch(), 0, urls, "",
                flag -> checkResult = AppUtils.bytesToInt(flag), error -> checkResult = error);
        // Waits up to 12 seconds for either callback.
        assertTrue(TestHost.waitFor(() -> checkResult != null, 12000));
        return checkResult;
    }

    @Test
    public void connectsThroughSsLocalAndStops() throws Exception {
        ssServer = TestHost.startSsServer(ssPort);
        useServer("127.0.0.1", "127.0.0.1");
        connect();
        // The success callback returns the connect id that was passed in, 7.
        assertEquals(7, check(7));
        vpn.stop();
        assertStopped();
    }

    /** As Android would, answers the VPN builder's app look-ups and keeps the apps each established VPN routes (null: every app). */
    private static List<List<String>> recordRoutedApps() throws Exception {
        List<List<String>> routed = new ArrayList<>();
        // Only getApplicationInfo is answered; every other call on this proxy returns null.
        addService("package", "android.content.pm.IPackageManager", (p, method, args) -> method.getName()
                .equals("getApplicationInfo") ? app().getPackageManager().getApplicationInfo((String) args[0], 0) : null);
        addService("vpn_management", "android.net.IVpnManager", (p, method, args) -> {
            if (method.getName().equals("establishVpn")) {
                // allowedApplications stays null when the builder was given no apps.
                routed.add(ReflectionHelpers.getField(args[0], "allowedApplications"));
            }
            return null;
        });
        return routed;
    }

    @SuppressWarnings("unchecked")
    private static void addService(String name, String type, InvocationHandler handler) throws Exception {
        Class<? extends IInterface> manager = (Class<? extends IInterface>) Class.forName(type);
        ShadowServiceManager.addBinderService(name, manager,
                (IInterface) Proxy.newProxyInstance(manager.getClassLoader(), new Class<?>[]{manager}, handler));
    }

    private static void install(String packageName, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.requestedPermissions = permissions;
        // Every requested permission is marked as granted.
        info.requestedPermissionsFlags = new int[permissions.length];
        Arrays.fill(info.requestedPermissionsFlags, PackageInfo.REQUESTED_PERMISSION_GRANTED);
        Shadows.shadowOf(app().getPackageManager()).installPackage(info);
    }

    @Test
    public void appSwitchChoosesWhichAppsTheTunnelRoutes() throws Exception {
        List<List<String>> routed = recordRoutedApps();
        // Static, so it is cleared to keep apps from earlier tests out of the count.
        xSocksApplication.allowedApps.clear();
        install("com.example.browser", "android.permission.INTERNET");
        install("com.example.offline");
        install("com.example.game");
        // The expected set below: game enters through this broadcast without INTERNET, browser
        // through its INTERNET permission, and offline, having neither, is never routed.
        TestHost.sendToManifestReceivers(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));

        useServer("127.0.0.1", "127.0.0.1");
        connect();
        vpn.stop();
        assertStopped();
        // With the app switch off, the VPN routes every app.
        assertNull(routed.get(0));

        appSwitch = true;
        useServer("127.0.0.1", "127.0.0.1");
        connect();
        vpn.stop();
        assertStopped();
        assertEquals(new HashSet<>(Arrays.asList(app().getPackageName(), "com.example.browser", "com.example.game")),
                new HashSet<>(routed.get(1)));
    }

    @Test
    public void serverDownFailsTheCheckFlaggedWithConnectId() throws Exception {
        // No ss-server runs here, so the tunnel still reaches CONNECTED but the check through it
        // fails.
        useServer("127.0.0.1", "127.0.0.1");
        connect();
        Object result = check(9);
        assertTrue(result instanceof VolleyError);
        // The error carries the connect id as its flag.
        assertEquals(9, ((VolleyError) result).getFlag());
        vpn.stop();
        assertStopped();
    }

    @Test
    public void pingPicksTheAnsweringBackupHost() throws Exception {
        ssServer = TestHost.startSsServer(ssPort);
        useServer("127.0.0.2", "127.0.0.1");
        PingService.getInstance().testPing();
        assertTrue(TestHost.waitFor(() -> PingService.getInstance().isPingEnd(), 5000));
        // The host that answered is stored, and the next config uses it as the server IP.
        assertEquals("127.0.0.1", DataCache.getString2("PING_TEST_SUCCESS:Local_2", ""));
        Config config = new Gson().fromJson(VpnConfigBuilder.buildConfigJson(), Config.class);
        assertEquals("127.0.0.1", config.serverIp);
    }

    @Test
    public void closeBroadcastStopsTheTunnel() throws Exception {
        ssServer = TestHost.startSsServer(ssPort);
        useServer("127.0.0.1", "127.0.0.1");
        connect();
        app().sendBroadcast(new Intent("io.github.xSocks.CLOSE_FlashVPN"));
        assertStopped();
    }

    @Test
    public void tunnelThatCannotStartGoesStopped() throws Exception {
        // An unknown cipher keeps the tunnel from starting.
        useServer("127.0.0.1", "127.0.0.1", "no-such-cipher");
        vpn.start(VpnConfigBuilder.buildConfigJson());
        assertStopped();
        // Exactly CONNECTING then STOPPED, with no CONNECTED in between.
        assertEquals(Arrays.asList(Constants.State.CONNECTING.ordinal(), Constants.State.STOPPED.ordinal()), states);
    }

    @Test
    public void checkSucceedsOnTheUrlThatAnswersAndNotAfterCancel() throws Exception {
        ssServer = TestHost.startSsServer(ssPort);
        useServer("127.0.0.1", "127.0.0.1");
        connect();
        // A free port that nothing listens on is tried first; the server's check URL then answers
        // with the id 3.
        assertEquals(3, check(3, "http://127.0.0.1:" + TestHost.freePort() + "/check"));
        checkResult = null;
        List<String> urls = Collections.singletonList(backend.getBaseUrl() + "check");
        // Cancelled as soon as it is made: for 1 second, neither callback may run.
        new ConnectCheckRequest(app(), 4, socksPort, false, 0, urls, "",
                flag -> checkResult = flag, error -> checkResult = error).cancel();
        TestHost.waitFor(() -> checkResult != null, 1000);
        assertNull(checkResult);
    }
}
