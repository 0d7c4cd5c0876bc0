package free.unblock.vpnpro.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import free.unblock.vpnpro.R;
import free.unblock.vpnpro.TestHost;
import free.unblock.vpnpro.ads.AdManager;
import free.unblock.vpnpro.model.CoinsHistory;
import free.unblock.vpnpro.xSocksApplication;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric tests of the VIP, coins, rewarded-video, expiry and settings screens, each against a
 * fresh BackendServer on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public class VipAndRewardsTest {
    private xSocksApplication app;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        app = xSocksApplication.getInstance();
        // Ad and user state are reset first, so counts such as free VIP connect times begin alike
        // in every test.
        TestHost.resetRewardedAds();
        app.updateUserInfo("{}");
        backend = TestHost.startBackend(TestHost.freePort());
    }

    @After
    public void tearDown() {
        backend.stop();
        app.updateUserInfo("{}");
    }

    private static void idle() {
        // Runs the tasks posted to the main looper, such as LocalBroadcastManager deliveries,
        // which never run inline.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The next screen of the given class that the app started, skipping others (e.g. AndPermission's); null if none. */
    private Intent nextStarted(Class<?> screen) {
        // Every started intent is taken off the queue, those of other screens too, so call order
        // matters and a second call for the same screen finds nothing.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void vipShowsPlansAndDaysAndUnpaidPurchaseLeavesUserFree() {
        VIPSubActivity vip = Robolectric.buildActivity(VIPSubActivity.class).setup().get();
        idle();
        assertEquals(View.VISIBLE, vip.findViewById(R.id.layoutBuyOneMonth).getVisibility());
        assertEquals(View.VISIBLE, vip.findViewById(R.id.layoutBuySixMonths).getVisibility());
        // With empty user info both plans show, but neither a price nor a days count.
        assertEquals(View.GONE, vip.findViewById(R.id.textViewPriceOneMonth).getVisibility());
        assertEquals(View.GONE, vip.findViewById(R.id.textViewDays).getVisibility());

        // No paid purchase is involved, so the click must leave the user free and open no
        // VIPGotActivity.
        vip.findViewById(R.id.layoutBuyOneMonth).performClick();
        idle();
        assertFalse(app.isVip());
        assertNull(nextStarted(VIPGotActivity.class));
        assertEquals(View.GONE, vip.findViewById(R.id.textViewDays).getVisibility());

        app.updateUserInfo("{\"isVip\":true,\"timeLeft\":12}");
        VIPSubActivity again = Robolectric.buildActivity(VIPSubActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.textViewDays).getVisibility());
        assertEquals("12", text(again, R.id.textViewDays));
    }

    @Test
    public void purchaseThatBillingCannotHaveSoldIsRefused() throws Exception {
        // A purchase whose signature fails the backend's check, so the backend lists the order as
        // refused and answers status 3.
        BillingClient.setNextPurchaseForTest(new Purchase("{\"orderId\":\"GPA.forged\",\"productId\":\""
                    + VIPActivity.SKU_SIX_MONTHS + "\",\"purchaseToken\":\"token\"}", "forged-signature"));
        VIPActivity vip = Robolectric.buildActivity(VIPActivity.class).setup().get();
        idle();
        vip.findViewById(R.id.layoutBuySixMonths).performClick();
        // The check goes over HTTP, so the test polls the backend for up to 5 s instead of idling.
        assertTrue(TestHost.waitFor(() -> backend.getRefusedOrders().contains("GPA.forged"), 5000));
        // The condition never holds, so this is a plain 300 ms wait for the app to take the
        // refusal before it is checked.
        TestHost.waitFor(() -> false, 300);
        assertFalse(app.isVip());
        assertNull(nextStarted(VIPGotActivity.class));
        assertEquals(View.GONE, vip.findViewById(R.id.textViewDays).getVisibility());
    }

    @Test
    public void coinsClaimCreditsPickedValueOncePerInterval() {
        TestHost.wireVpnService();
        // a home screen the user left before: its coins tab no longer takes part
        Robolectric.buildActivity(BaseHomeActivity.class).setup().destroy();
        BaseHomeActivity home = Robolectric.buildActivity(BaseHomeActivity.class).setup().get();
        int before = app.getCoins();

        home.findViewById(R.id.coinsRL).performClick(); // the VPN tab's coins row opens the coins tab and claims
        // Moves the main looper's clock on by 4 s so the claim's delayed tasks run.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(1, CoinsHistory.findAll(CoinsHistory.class).size());
        Intent credit = nextStarted(CoinsActivity.class);
        int picked = credit.getIntExtra("CoinsVal", 0);
        assertTrue(picked >= 10 && picked <= 200);
        assertEquals(before + picked, app.getCoins());
        // After a claim, the row holds a minutes-and-seconds countdown rather than a value.
        assertTrue(text(home, R.id.add_coins_value).matches("\\d+m \\d+s"));

        CoinsActivity shown = Robolectric.buildActivity(CoinsActivity.class, credit).setup().get();
        assertEquals("+" + picked, text(shown, R.id.coins_value));
        assertTrue(text(shown, R.id.total_received).contains(String.valueOf(before + picked)));

        // leaving the credit screen shows the loaded interstitial: only its own close is broadcast
        AdManager.getInstance().loadInterstitial(app);
        idle();
        List<String> closes = new ArrayList<>();
        IntentFilter closeActions = new IntentFilter("ACTION_INTERSTITAL_CLOSED");
        closeActions.addAction("ACTION_INTERSTITAL_CLOSEDWIN");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                closes.add(intent.getAction());
            }
        }, closeActions);
        shown.findViewById(R.id.getit).performClick();
        // Idling delivers the local broadcasts, which are posted to the main looper.
        idle();
        assertEquals(Arrays.asList("ACTION_INTERSTITAL_CLOSEDWIN"), closes);

        // A second claim inside the interval adds no record, opens no credit screen and credits
        // nothing.
        home.findViewById(R.id.tap_to_get_coins).performClick();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(1, CoinsHistory.findAll(CoinsHistory.class).size());
        assertNull(nextStarted(CoinsActivity.class));
        assertEquals(before + picked, app.getCoins());
        assertTrue(text(home, R.id.add_coins_value).matches("\\d+m \\d+s"));
    }

    @Test
    public void rewardedVideoFromHomeFreeVipRowRaisesFreeVipTimes() {
        TestHost.wireVpnService();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        assertEquals(home.getString(R.string.vip_free_times, 0), text(home, R.id.vipVideoTV));

        home.findViewById(R.id.freeVipVideoRe).performClick();
        idle();
        assertEquals(home.getString(R.string.vip_free_times, 1), text(home, R.id.vipVideoTV));
        assertEquals(1, app.getFreeVipConnectTimes());
        Intent told = nextStarted(RewardedFreeVipConnectTimeActivity.class);
        Robolectric.buildActivity(RewardedFreeVipConnectTimeActivity.class, told).setup();
        assertEquals(home.getString(R.string.rewarded_free_vip_times, 1),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void rewardedVideoFromCoinsTabGrantsReward() {
        TestHost.wireVpnService();
        BaseHomeActivity home = Robolectric.buildActivity(BaseHomeActivity.class).setup().get();
        home.showCoinsTab();
        idle();
        assertEquals("+" + app.getUserInfo().getRewardedVideoCoins(), text(home, R.id.reward_ad_tv));

        int before = app.getCoins();
        home.findViewById(R.id.reward_ad).performClick();
        idle();
        assertEquals(before + app.getUserInfo().getRewardedVideoCoins(), app.getCoins());
        assertEquals(home.getString(R.string.total_received_txt, "1000", String.valueOf(app.getCoins())),
                ShadowToast.getTextOfLatestToast());
        // This video also adds a free VIP connect, as the home screen's video row does.
        assertEquals(1, app.getFreeVipConnectTimes());
        assertNotNull(nextStarted(RewardedFreeVipConnectTimeActivity.class));
    }

    @Test
    public void eachExpiryTypeShowsItsDialog() {
        // The extra key is spelled EXPRISE_TYPE: type 1 gives the VIP dialog, type 2 the traffic
        // one.
        Robolectric.buildActivity(ExpireActivity.class,
                new Intent(app, ExpireActivity.class).putExtra("EXPRISE_TYPE", 1)).setup();
        AlertDialog vipDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.exprie_vip), shadowOf(vipDialog).getMessage().toString());
        vipDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNotNull(nextStarted(VIPActivity.class));

        Robolectric.buildActivity(ExpireActivity.class,
                new Intent(app, ExpireActivity.class).putExtra("EXPRISE_TYPE", 2)).setup();
        AlertDialog trafficDialog = ShadowAlertDialog.getLatestAlertDialog();
        // Makes sure the traffic dialog is a new one, not the VIP dialog still counted as latest.
        assertNotSame(vipDialog, trafficDialog);
        // The traffic dialog holds its text in its own R.id.msg view, so the text is read from
        // there.
        assertEquals(app.getString(R.string.exprie_traff),
                ((TextView) trafficDialog.findViewById(R.id.msg)).getText().toString());
        trafficDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        boolean closeSent = false;
        // The negative button must send the close action as a Context broadcast, since local
        // broadcasts are not in this list.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            closeSent |= "io.github.xSocks.CLOSE_FlashVPN".equals(sent.getAction());
        }
        assertTrue(closeSent);
    }

    @Test
    public void settingsMenuItemOpensPreferencesWithPasswordMasked() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("sitekey", "secret").commit();
        TestHost.wireVpnService();
        BaseHomeActivity home = Robolectric.buildActivity(BaseHomeActivity.class).setup().get();
        ((android.widget.Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_settings, 0);
        Intent open = nextStarted(SettingsActivity.class);
        assertNotNull(open);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        PreferenceFragment prefs = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.settings_fragment);
        assertEquals("******", prefs.findPreference("sitekey").getSummary().toString());
        assertNotNull(prefs.findPreference("proxy"));
        assertEquals("aes-256-gcm", prefs.findPreference("encMethod").getSummary().toString());
        assertNotNull(prefs.findPreference("isTestConnectivity"));
    }
}
