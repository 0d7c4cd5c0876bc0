package free.unblock.vpnpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import free.unblock.vpnpro.model.ConnectedTime;
import free.unblock.vpnpro.model.ServerModel;
import free.unblock.vpnpro.utils.AppUtils;
import free.unblock.vpnpro.utils.CryptoUtils;
import free.unblock.vpnpro.utils.DataCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private xSocksApplication app;

    @Before
    public void setUp() {
        app = (xSocksApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void startLoadsBundledServersAndChoosesDefault() throws Exception {
        assertEquals(app, xSocksApplication.getInstance());
        // phoneInfo is "product=FlashVPN&info=" followed by the URL-encoded Base64 of a parameter
        // string joined with &.
        String info = URLDecoder.decode(xSocksApplication.phoneInfo.replace("product=FlashVPN&info=", ""), "UTF-8");
        String params = new String(Base64.decode(info, Base64.DEFAULT));
        // An & on both sides means uhash is neither the first nor the last parameter.
        assertTrue(params, params.contains("&uhash=" + app.getNetWorkConfig() + "&"));
        assertTrue(params, params.contains("&pkg=free.unblock.vpnpro&"));
        // uhash is exactly 16 lowercase hex digits.
        assertTrue(app.getNetWorkConfig().matches("[0-9a-f]{16}"));

        List<ServerModel> servers = app.getVpnServerList();
        assertEquals(2, servers.size());
        assertEquals(1, DataCache.getInt2("LAST_LIST_VER", 0));
        assertEquals(2, app.getVpnBrowserServerList().size());
        // With no saved selection the VIP entry is chosen, even though the free one is marked as
        // the free default.
        assertEquals("VIP Server", app.chooseServer().getVpnTitle());

        ServerModel free = servers.get(0);
        assertTrue(free.isFreeDefault() && !free.isIsVip());
        // fields a list entry leaves out keep the model's defaults
        assertEquals("8.8.8.8", free.getVpnBuilderDns());
        app.saveSelectedServerId(free);
        assertEquals("Free Server", app.chooseServer().getVpnTitle());
    }

    @Test
    public void coinsStartAt900AndTakeServerCoinsWhenHigher() throws Exception {
        assertEquals(900, app.getCoins());
        app.addCoins(100);
        // A second call right after the first does not count: 900 + 100 + 100 gives 1000, not
        // 1100.
        app.addCoins(100);
        assertEquals(1000, app.getCoins());
        app.deductCoins(300);
        app.deductCoins(300);
        assertEquals(700, app.getCoins());
        // After 550 ms a call counts again: 700 + 50 = 750.
        Thread.sleep(550);
        app.addCoins(50);
        assertEquals(750, app.getCoins());

        // Server coins replace local coins only when higher: 2000 replaces 750, and 10 leaves
        // 2000.
        app.updateUserInfo("{\"coins\":2000}");
        assertEquals(2000, app.getCoins());
        app.updateUserInfo("{\"coins\":10}");
        assertEquals(2000, app.getCoins());
    }

    @Test
    public void connectBaseTimeFollowsSavedTimesAndFailures() throws Exception {
        // With no saved connects and no failures the base is 15.
        assertEquals(15, app.computeConnectBaseTime());
        for (int seconds : new int[]{90, 90, 30, 30, 30, 30, 30, 30}) {
            final int lastId = DataSupport.max(ConnectedTime.class, "id", int.class);
            app.saveConnectedTime(seconds);
            // The save lands asynchronously, so each loop pass waits for the new record before
            // saving the next one.
            assertTrue(TestHost.waitFor(() -> DataSupport.max(ConnectedTime.class, "id", int.class) > lastId, 3000));
        }
        // only the latest records count: the two 90 s connects are gone
        assertEquals(30, app.computeConnectBaseTime());

        app.incrConnectFailTimes();
        app.incrConnectFailTimes();
        // With a base of 30: two failures give 35, four give 40, eight give 62.
        assertEquals(35, app.computeConnectBaseTime());
        app.incrConnectFailTimes();
        app.incrConnectFailTimes();
        assertEquals(40, app.computeConnectBaseTime());
        for (int i = 0; i < 4; i++) {
            app.incrConnectFailTimes();
        }
        assertEquals(30 + 30 + 2, app.computeConnectBaseTime());

        app.saveConnectedTime(200);
        // A successful connect resets the failure count at once. The new base of 50 appears only
        // after the save lands.
        assertEquals(0, app.getConnectFailTimes());
        assertTrue(TestHost.waitFor(() -> app.computeConnectBaseTime() == 50, 3000));
    }

    @Test
    public void userInfoIsStoredEncryptedAndReadBack() {
        app.updateUserInfo("{\"user\":\"alice\",\"isVip\":false,\"inviteCode\":\"A1\"}");
        String stored = DataCache.getString2("VPN_USER_INFO", "");
        // The stored value is encrypted with secretKey, so the plain user name must not appear.
        assertFalse(stored.contains("alice"));
        assertTrue(CryptoUtils.decrypt(stored, new String(xSocksApplication.secretKey)).contains("\"alice\""));

        DataCache.putString2("VPN_USER_INFO",
                CryptoUtils.encrypt("{\"user\":\"bob\",\"inviteCode\":\"B2\"}", new String(xSocksApplication.secretKey)));
        app.loadUserInfo();
        assertEquals("bob", app.getUserInfo().getUser());
        assertEquals("B2", app.getUserInfo().getInviteCode());
    }

    @Test
    public void freeVipTimesFollowRewardAndDecrBroadcasts() throws Exception {
        final AtomicInteger updates = new AtomicInteger();
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(app);
        lbm.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates.incrementAndGet();
            }
        }, new IntentFilter("ACTION_FREE_VIP_TIMES_UPDATE"));

        assertEquals(0, app.getFreeVipConnectTimes());
        lbm.sendBroadcast(new Intent("ACTION_REWARDED_VIDEO_REWARDED").putExtra("incrTimes", 3));
        lbm.sendBroadcast(new Intent("ACTION_REWARDED_VIDEO_REWARDED").putExtra("incrTimes", 3));
        ShadowLooper.idleMainLooper();
        // Two rewards of 3 sent back to back give 3, not 6.
        assertEquals(3, app.getFreeVipConnectTimes());
        assertFalse(DataCache.getString2("FREE_VIP_CONNECT_TIMES", "").contains("__Random__"));

        lbm.sendBroadcast(new Intent("ACTION_FREE_VIP_TIMES_DECR"));
        lbm.sendBroadcast(new Intent("ACTION_FREE_VIP_TIMES_DECR"));
        ShadowLooper.idleMainLooper();
        // Two decrements sent back to back take off only 1.
        assertEquals(2, app.getFreeVipConnectTimes());
        // One update broadcast per counted change: one reward and one decrement.
        assertEquals(2, updates.get());
    }

    @Test
    public void packageBroadcastsUpdateAllowedApps() throws Exception {
        // Removed first, so the test does not depend on what earlier tests left in the map.
        xSocksApplication.allowedApps.remove("com.example.newapp");
        // PkgAdd and AppInstallReceiver
        assertEquals(2, TestHost.sendToManifestReceivers(
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.newapp"))));
        assertEquals("com.example.newapp", xSocksApplication.allowedApps.get("com.example.newapp"));

        // Only one manifest receiver handles package removal.
        assertEquals(1, TestHost.sendToManifestReceivers(
                new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.newapp"))));
        assertFalse(xSocksApplication.allowedApps.containsKey("com.example.newapp"));
    }

    @Test
    public void installReferrerIsStored() {
        // The referrer is URL-encoded twice: "%253D" becomes "=" only after two decodes.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%253Dplay%2526utm_campaign%253Dspring"));
        ShadowLooper.idleMainLooper();
        assertEquals("utm_source=play&utm_campaign=spring", DataCache.getString2("CHANNEL_REFERRER", ""));
        // CHANNEL_AD holds the utm_campaign value.
        assertEquals("spring", DataCache.getString2("CHANNEL_AD", ""));
    }

    @Test
    public void portAclKeepsValidPortsAndFallsBackOnBadData() {
        // Port 0 is dropped and the remaining order is kept.
        app.initPortAcl("[443, 0, 8443]");
        assertEquals(Arrays.asList("443", "8443"), app.getPortAclList());
        // Data that does not parse gives the default list but is not saved. loadPortAcl brings
        // back the last good list.
        app.initPortAcl("not json");
        assertEquals(Arrays.asList("80", "443", "5228", "53", "8080"), app.getPortAclList());
        app.loadPortAcl();
        assertEquals(Arrays.asList("443", "8443"), app.getPortAclList());
    }

    @Test
    public void localTimeIsAheadOfUtcByTheZoneOffset() {
        // The default zone is process-wide, so it is restored in finally for the tests that
        // follow.
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            long ahead = AppUtils.getLocalTimeMillis() - System.currentTimeMillis();
            // Tokyo is 9 h ahead of UTC; 60 s of slack covers the time between the two clock
            // reads.
            assertTrue(String.valueOf(ahead), Math.abs(ahead - 9 * 3600 * 1000L) < 60 * 1000L);
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
