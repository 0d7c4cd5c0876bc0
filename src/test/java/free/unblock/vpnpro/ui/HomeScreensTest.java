package free.unblock.vpnpro.ui;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import backend.BackendServer;
import free.unblock.vpnpro.InitializeService;
import free.unblock.vpnpro.R;
import free.unblock.vpnpro.TestHost;
import free.unblock.vpnpro.aidl.IxSocksService;
import free.unblock.vpnpro.service.PingService;
import free.unblock.vpnpro.service.xSocksVpnService;
import free.unblock.vpnpro.ui.fragment.RatingFragment;
import free.unblock.vpnpro.utils.Constants;
import free.unblock.vpnpro.utils.DataCache;
import free.unblock.vpnpro.utils.VpnConfigBuilder;
import free.unblock.vpnpro.xSocksApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {
    private BackendServer backend;
    private Process ssServer;
    private xSocksVpnService vpnService;
    private Application app;
    private int ssPort;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ssPort = TestHost.freePort();
        // Every test gets a running ss-server on ssPort, the port that the backend lists for its
        // servers.
        ssServer = TestHost.startSsServer(ssPort);
        backend = TestHost.startBackend(ssPort);
        // the check through the tunnel fetches outside sites: the tests stay on loopback
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isTestConnectivity", false).commit();
    }

    @After
    public void tearDown() {
        if (vpnService != null) {
            vpnService.onDestroy();
        }
        backend.stop();
        ssServer.destroy();
    }

    /** The launcher, then the home screen it opens, with the VPN service bound and InitializeService run as Android would. */
    private HomeActivity launch() {
        vpnService = TestHost.wireVpnService();
        ShadowVpnService.setPrepareResult(null); // the user allowed the VPN before
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The launcher finishes itself once it has started the home screen.
        assertTrue(start.isFinishing());
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        Intent init;
        // Skips other started services until InitializeService; throws if that service was never
        // started.
        do {
            init = shadowOf(app).getNextStartedService();
        } while (!init.getComponent().getClassName().equals(InitializeService.class.getName()));
        // Run by the test, because Robolectric does not run started services on its own.
        Robolectric.buildIntentService(InitializeService.class, init).create().handleIntent();
        // Drops the activities started so far, so that nextStarted sees only what the test
        // triggers.
        shadowOf(app).clearNextStartedActivities();
        return home;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String titles(View list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            s.append(text(((ViewGroup) list).getChildAt(i), R.id.item_server_title)).append(';');
        }
        return s.toString();
    }

    private static View row(View list, String title) {
        // The row index comes from the order of the titles, so titles must be unique.
        int i = java.util.Arrays.asList(titles(list).split(";")).indexOf(title);
        assertTrue("no row " + title + " in " + titles(list), i >= 0);
        return ((ViewGroup) list).getChildAt(i);
    }

    private HomeActivity launchWithBackendList() throws Exception {
        HomeActivity home = launch();
        // Local is the single server that the backend lists unless a test adds more.
        assertTrue(TestHost.waitFor(() -> titles(home.findViewById(R.id.recyclerView)).equals("Local;"), 5000));
        return home;
    }

    private static String status(HomeActivity home) {
        return text(home, R.id.connectStatus);
    }

    private static void assertStatus(HomeActivity home, int statusId) {
        assertEquals(home.getString(statusId), status(home));
    }

    private void waitConnected(HomeActivity home) throws Exception {
        assertTrue(TestHost.waitFor(() -> status(home).equals(home.getString(R.string.check_status_connected)), 15000));
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void launcherOpensHomeShowingChosenServerNotConnected() throws Exception {
        HomeActivity home = launchWithBackendList();
        assertTrue(TestHost.waitFor(() -> text(home, R.id.serverSelectTV).equals("Local"), 2000));
        assertStatus(home, R.string.check_status_not_connected);
    }

    private String server(String title, int port, boolean freeDefault) throws Exception {
        return "{\"id\":1,\"vpnTitle\":\"" + title + "\",\"serverHost\":\"127.0.0.1\",\"serverPort\":" + port
                + ",\"serverPW\":\"" + TestHost.SS_PASSWORD + "\",\"serverMethod\":\"" + TestHost.SS_METHOD
                + "\",\"pdnsdGlobalPort\":" + TestHost.freePort() + ",\"freeDefault\":" + freeDefault + "}";
    }

    @Test
    public void pickingFreeServerInHomeListConnects() throws Exception {
        // A current load time keeps the app from loading the list from the backend, so the list
        // set next stays in place.
        DataCache.putLong2("LAST_LOAD_LIST_TIME", System.currentTimeMillis());
        // Default is the free default but no server listens on its port; Local points at
        // ss-server.
        xSocksApplication.getInstance().updateVpnServerList(
                "[" + server("Default", TestHost.freePort(), true) + "," + server("Local", ssPort, false) + "]");
        HomeActivity home = launch();
        assertEquals("Default", text(home, R.id.serverSelectTV));
        row(home.findViewById(R.id.recyclerView), "Local").performClick();
        assertStatus(home, R.string.check_status_connecting);
        assertEquals(View.VISIBLE, home.findViewById(R.id.connect_count_down).getVisibility());
        assertEquals(View.VISIBLE, row(home.findViewById(R.id.recyclerView), "Local").findViewById(R.id.item_server_tick).getVisibility());
        waitConnected(home);
        assertEquals("Local", xSocksApplication.getInstance().getSelectedServer().getVpnTitle());
        // Once connected, the app opens the ad screen.
        assertEquals(AdActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void pickingFreeServerInServerListScreenConnects() throws Exception {
        HomeActivity home = launchWithBackendList();
        home.findViewById(R.id.selectServerRL).performClick();
        Intent open = nextStarted();
        VPNServerList list = Robolectric.buildActivity(VPNServerList.class, open).setup().get();
        row(list.findViewById(R.id.relv), "Local").performClick();
        assertTrue(list.isFinishing());
        Intent consent = new Intent("android.net.vpn.CONSENT");
        ShadowVpnService.setPrepareResult(consent); // this time Android asks the user first
        // Returns from the list screen with its result code, as Android would.
        shadowOf(home).receiveResult(open, shadowOf(list).getResultCode(), null);
        // Still not connected while Android waits for the user's consent.
        assertStatus(home, R.string.check_status_not_connected);
        assertEquals(consent, nextStarted());
        shadowOf(home).receiveResult(consent, android.app.Activity.RESULT_OK, null);
        assertStatus(home, R.string.check_status_connecting);
        waitConnected(home);
    }

    @Test
    public void vipServerWithoutVipOrFreeTimesOpensRewardedAdPrompt() throws Exception {
        DataCache.putLong2("LAST_LOAD_LIST_TIME", System.currentTimeMillis());
        HomeActivity home = launch();
        row(home.findViewById(R.id.recyclerView), "VIP Server").performClick();
        assertPrompt(home);
        home.findViewById(R.id.selectServerRL).performClick();
        VPNServerList list = Robolectric.buildActivity(VPNServerList.class, nextStarted()).setup().get();
        row(list.findViewById(R.id.relv), "VIP Server").performClick();
        assertPrompt(list);
        // The list screen stays open while the prompt is shown.
        assertFalse(list.isFinishing());
        assertStatus(home, R.string.check_status_not_connected);

        // One free VIP connect lets the same click connect without the prompt.
        DataCache.putSecureInt("FREE_VIP_CONNECT_TIMES", 1);
        row(home.findViewById(R.id.recyclerView), "VIP Server").performClick();
        assertStatus(home, R.string.check_status_connecting);
    }

    private static void assertPrompt(android.app.Activity activity) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.reward_ad_prompt_title), shadowOf(dialog).getTitle().toString());
        dialog.dismiss();
    }

    @Test
    public void disconnectingAsksFirstThenStops() throws Exception {
        HomeActivity home = launchWithBackendList();
        home.findViewById(R.id.headerView).performClick();
        waitConnected(home);
        home.findViewById(R.id.headerView).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The warning text is set as the dialog's title, not its message.
        assertEquals(home.getString(R.string.discinnect_warning_dialog_message), shadowOf(dialog).getTitle().toString());
        assertStatus(home, R.string.check_status_connected);
        // The status changes only once the positive button confirms.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestHost.waitFor(() -> status(home).equals(home.getString(R.string.check_status_not_connected)), 5000));
    }

    @Test
    public void refreshMenuAndPullToRefreshReloadTheList() throws Exception {
        DataCache.putLong2("LAST_LOAD_LIST_TIME", System.currentTimeMillis());
        HomeActivity home = launch();
        View homeList = home.findViewById(R.id.recyclerView);
        assertEquals("Free Server;VIP Server;", titles(homeList));

        home.findViewById(R.id.selectServerRL).performClick();
        VPNServerList list = Robolectric.buildActivity(VPNServerList.class, nextStarted()).setup().get();
        assertEquals("Free Server;VIP Server;", titles(list.findViewById(R.id.relv)));
        // Added after the list was loaded, so only a reload can show it.
        backend.addServer("Local VIP", ssPort, true);
        View swipe = list.findViewById(R.id.swipe_container);
        long t = SystemClock.uptimeMillis();
        // Down near the top, then up 590 px lower 300 ms later: a downward pull, which starts the
        // refresh.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 600, 0));
        // The reloaded list shows Local and the added Local VIP, only the latter marked as VIP.
        assertTrue(TestHost.waitFor(() -> titles(list.findViewById(R.id.relv)).equals("Local;Local VIP;"), 5000));
        assertEquals(View.GONE, row(list.findViewById(R.id.relv), "Local").findViewById(R.id.item_server_vip).getVisibility());
        assertEquals(View.VISIBLE, row(list.findViewById(R.id.relv), "Local VIP").findViewById(R.id.item_server_vip).getVisibility());

        android.widget.Toolbar toolbar = home.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.refresh, 0);
        assertTrue(TestHost.waitFor(() -> titles(homeList).equals("Local;Local VIP;"), 5000));
    }

    @Test
    public void listReloadFailureKeepsTheListAndSaysSo() throws Exception {
        DataCache.putLong2("LAST_LOAD_LIST_TIME", System.currentTimeMillis());
        HomeActivity home = launch();
        // A free port with nothing listening on it, so the reload fails.
        DataCache.putString2("BASE_SERVER_LIST", "[\"http://127.0.0.1:" + TestHost.freePort() + "/\"]");
        xSocksApplication.getInstance().loadBaseServerList();
        home.findViewById(R.id.selectServerRL).performClick();
        VPNServerList list = Robolectric.buildActivity(VPNServerList.class, nextStarted()).setup().get();
        list.findViewById(R.id.load_retry_tv).performClick();
        String failed = list.getString(R.string.serverlist_loadfail);
        assertTrue(TestHost.waitFor(() -> failed.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 5000));
        // After the failure the old list stays and the refresh spinner has stopped.
        assertEquals("Free Server;VIP Server;", titles(list.findViewById(R.id.relv)));
        assertFalse(((SwipeRefreshLayout) list.findViewById(R.id.swipe_container)).isRefreshing());
    }

    @Test
    public void pingMenuRunsThePing() throws Exception {
        HomeActivity home = launchWithBackendList();
        // Waits for the ping started at launch, so it cannot set the key again after it is
        // cleared.
        assertTrue(TestHost.waitFor(() -> PingService.getInstance().isPingEnd(), 10000));
        String key = "PING_TEST_SUCCESS:Local_2";
        DataCache.putString2(key, "");
        android.widget.Toolbar toolbar = home.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.testServer, 0);
        // Only the ping from the menu can set the key again.
        assertTrue(TestHost.waitFor(() -> DataCache.getString2(key, "").equals("127.0.0.1"), 5000));
    }

    @Test
    public void rowsOpenWhatTheyName() throws Exception {
        HomeActivity home = launchWithBackendList();
        home.findViewById(R.id.shareRL).performClick();
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text ends with this package's store id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + home.getPackageName()));

        home.findViewById(R.id.rateRL).performClick();
        assertEquals("market://details?id=" + home.getPackageName(), nextStarted().getDataString());

        home.findViewById(R.id.joinus).performClick();
        Intent join = nextStarted();
        assertEquals(JoinUSActivity.class.getName(), join.getComponent().getClassName());
        Robolectric.buildActivity(JoinUSActivity.class, join).setup();

        home.findViewById(R.id.referralRL).performClick();
        Intent referral = nextStarted();
        assertEquals(ReferralActivity.class.getName(), referral.getComponent().getClassName());
        ReferralActivity screen = Robolectric.buildActivity(ReferralActivity.class, referral).setup().get();
        assertFalse(text(screen, R.id.referral_code).isEmpty());
        assertEquals(xSocksApplication.getInstance().getUserInfo().getInviteCode(), text(screen, R.id.referral_code));

        home.findViewById(R.id.speedupRL).performClick();
        Intent speedup = nextStarted();
        assertEquals(Intent.ACTION_VIEW, speedup.getAction());
        // The help URL, followed by a query.
        assertTrue(speedup.getDataString().startsWith(xSocksApplication.getInstance().getUserInfo().getHellpUrl() + "?"));

        home.findViewById(R.id.vipRL).performClick();
        assertEquals(VIPSubActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void connectingChargesTheConnectCoinsOnceADay() throws Exception {
        vpnService = TestHost.wireVpnService();
        xSocksApplication.getInstance().updateVpnServerList("[" + server("Local", ssPort, true) + "]");
        xSocksApplication.getInstance().setCoins(5000);
        // The price of one connect comes from the user info.
        int cost = xSocksApplication.getInstance().getUserInfo().getConnectUseCoins();
        BaseHomeActivity home = Robolectric.buildActivity(BaseHomeActivity.class).setup().get();
        TextView shown = (TextView) ((android.widget.Toolbar) home.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_coins).getActionView();
        IxSocksService vpn = IxSocksService.Stub.asInterface(vpnService.onBind(new Intent("io.github.xSocks.SERVICE_FlashVPN")));
        for (int i = 0; i < 2; i++) {
            vpn.start(VpnConfigBuilder.buildConfigJson());
            assertTrue(TestHost.waitFor(() -> vpn.getState() == Constants.State.CONNECTED.ordinal(), 8000));
            // Runs the looper for 500 ms so that the charge and the coin view have time to update.
            TestHost.waitFor(() -> false, 500);
            // The same balance after the second connect shows that the coins are charged only
            // once.
            assertEquals(5000 - cost, xSocksApplication.getInstance().getCoins());
            assertEquals(String.valueOf(5000 - cost), shown.getText().toString());
            vpn.stop();
            assertTrue(TestHost.waitFor(() -> vpn.getState() == Constants.State.STOPPED.ordinal(), 5000));
        }
    }

    @Test
    public void fragmentHomeShowsVpnAndCoinsTabsAndCoinsCount() throws Exception {
        vpnService = TestHost.wireVpnService();
        xSocksApplication.getInstance().setCoins(42);
        BaseHomeActivity home = Robolectric.buildActivity(BaseHomeActivity.class).setup().get();
        ViewGroup tabs = home.findViewById(R.id.tabs);
        assertEquals(2, tabs.getChildCount());
        assertEquals("VPN", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Coins", ((TextView) tabs.getChildAt(1)).getText().toString());
        // Runs pending work so that the pager shows its first page.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View pager = home.findViewById(R.id.container);
        assertTrue(pager.findViewById(R.id.coinsRL).isShown());
        tabs.getChildAt(1).performClick();
        assertTrue(pager.findViewById(R.id.tap_to_get_coins).isShown());
        assertFalse(pager.findViewById(R.id.coinsRL).isShown());
        android.view.Menu menu = ((android.widget.Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        assertEquals("42", ((TextView) menu.findItem(R.id.action_coins).getActionView()).getText().toString());
    }

    @Test
    public void rateWithoutAStoreAppOpensTheStorePageInTheBrowser() throws Exception {
        HomeActivity home = launch();
        // From here on only activities that resolve can be started, so the market link fails
        // without a store app.
        shadowOf(app).checkActivities(true);
        Uri page = Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName());
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        // Only the web store page resolves, to a browser.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), browser);

        home.findViewById(R.id.rateRL).performClick();
        assertEquals(page, nextStarted().getData());

        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        RatingFragment rating = new RatingFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, rating).commitNow();
        rating.getView().findViewById(R.id.imageViewStar5).performClick();
        // Five stars in the rating fragment open the same store page.
        assertEquals(page, nextStarted().getData());
    }
}
