package free.unblock.vpnpro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendServer;
import free.unblock.vpnpro.billing.util.Security;
import free.unblock.vpnpro.model.ServerModel;
import free.unblock.vpnpro.model.User;
import free.unblock.vpnpro.receiver.NotificationClickReceiver;
import free.unblock.vpnpro.ui.HomeActivity;
import free.unblock.vpnpro.ui.ReferralHelper;
import free.unblock.vpnpro.ui.VIPSubActivity;
import free.unblock.vpnpro.ui.purchase.PaymentVerifier;
import free.unblock.vpnpro.ui.purchase.PurchaseVerifier;
import free.unblock.vpnpro.ui.purchase.ServerLoader;
import free.unblock.vpnpro.utils.DataCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackendTest {
    private BackendServer backend;
    private xSocksApplication app;
    private int ssPort;

    @Before
    public void setUp() throws Exception {
        app = xSocksApplication.getInstance();
        ssPort = TestHost.freePort();
        backend = TestHost.startBackend(ssPort);
    }

    @After
    public void tearDown() {
        // Stopped after every test so the next setUp can start a fresh backend.
        backend.stop();
    }

    /** Loads the server list; returns 1 for onLoaded, 0 for onLoadFailed. */
    private int loadServerList() throws Exception {
        // -1 means neither callback has run yet.
        final AtomicInteger result = new AtomicInteger(-1);
        ServerLoader.loadServerList(app, new ServerLoader.LoadListener() {
            @Override
            public void onLoaded() {
                result.set(1);
            }

            @Override
            public void onLoadFailed() {
                result.set(0);
            }
        });
        // an unreachable list also tries the app's own fallback name (https://backup.example/): allow its lookup time
        assertTrue(TestHost.waitFor(() -> result.get() >= 0, 20000));
        return result.get();
    }

    @Test
    public void serverListRefreshUpdatesTheAppAndAnUnreachableBackendFails() throws Exception {
        backend.addInvite("u1", "friend1", 2);
        assertEquals(1, loadServerList());

        ServerModel vpn = app.getVpnServerList().get(0);
        assertEquals("127.0.0.1", vpn.getServerHost());
        assertEquals(ssPort, vpn.getServerPort());
        assertEquals("Local Browser", app.getVpnBrowserServerList().get(0).getVpnTitle());
        assertEquals("u1", app.getUserInfo().getUser());
        assertTrue(app.getBaseServerList().contains(backend.getBaseUrl()));
        // The backend's port list, in the backend's order, replaces the default.
        assertEquals(Arrays.asList("80", "443", "53", "8080", "5228"), app.getPortAclList());
        assertFalse(DataCache.getString2("CONFIG_AD", "").isEmpty());
        assertTrue(DataCache.getString2("INVITE_FRIENDS_SUCCESS_LIST", "").contains("friend1"));
        assertEquals(Arrays.asList("com.utorrent.client", "com.delphicoder.flud", "torrent"), app.getTorrentConfigList());

        backend.stop();
        int closed = TestHost.freePort();
        DataCache.putString2("BASE_SERVER_LIST", "[\"http://127.0.0.1:" + closed + "/\"]");
        app.loadBaseServerList();
        // Only a closed port is listed, so no base server connects and the load fails.
        assertEquals(0, loadServerList());

        // a base server whose connection drops while the answer is being read
        try (ServerSocket dropping = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket socket = dropping.accept()) {
                    // The headers promise 1000 bytes but only a few arrive before output closes,
                    // so reading the body fails after a 200.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n{\"list\"".getBytes());
                    socket.shutdownOutput();
                    InputStream request = socket.getInputStream();
                    // Reads until the client closes, so this side does not hang up first.
                    while (request.read() >= 0) {
                    }
                } catch (IOException ignored) {
                }
            }).start();
            DataCache.putString2("BASE_SERVER_LIST", "[\"http://127.0.0.1:" + dropping.getLocalPort() + "/\"]");
            app.loadBaseServerList();
            assertEquals(0, loadServerList());
        }
    }

    /**
     * Clicks restore, checks the "Restore VIP" dialog is shown, then waits for it to close as the
     * sign that restore finished.
     */
    private static void restore(HomeActivity home) throws Exception {
        home.findViewById(R.id.restoreVipRL).performClick();
        final Dialog restoring = ShadowDialog.getLatestDialog();
        assertEquals("Restore VIP", shadowOf((AlertDialog) restoring).getTitle().toString());
        assertTrue(restoring.isShowing());
        assertTrue(TestHost.waitFor(() -> !restoring.isShowing(), 5000));
    }

    @Test
    public void restoreFromHomeMakesVipOnlyWithAStoreSignedPurchaseInTheHistory() throws Exception {
        TestHost.wireVpnService();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The home screen loads the user from the backend; restore needs that user first.
        assertTrue(TestHost.waitFor(() -> "u1".equals(app.getUserInfo().getUser()), 5000));
        restore(home);
        assertFalse(app.isVip());

        // bought while the backend could not check the store's signature yet: refused, so the user stays free
        KeyPair store = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String data = "{\"orderId\":\"GPA.3333\",\"productId\":\"" + VIPSubActivity.SKU_ONE_MONTH
                + "\",\"purchaseToken\":\"tok3\",\"packageName\":\"free.unblock.vpnpro\"}";
        // The billing client returns this purchase on the next buy.
        BillingClient.setNextPurchaseForTest(new Purchase(data, sign(store.getPrivate(), data)));
        Robolectric.buildActivity(VIPSubActivity.class).setup().get().findViewById(R.id.layoutBuyOneMonth).performClick();
        // The backend has no store key yet, so it refuses the order.
        assertTrue(TestHost.waitFor(() -> backend.getRefusedOrders().contains("GPA.3333"), 5000));
        assertFalse(app.isVip());

        // Once the key is known, restore sends the purchase history again. One month gives 30
        // days.
        backend.setStoreKey(Base64.encodeToString(store.getPublic().getEncoded(), Base64.NO_WRAP));
        restore(home);
        assertTrue(app.isVip());
        assertEquals(30, app.getUserInfo().getTimeLeft());
    }

    private static String sign(PrivateKey key, String data) throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(key);
        signer.update(data.getBytes("UTF-8"));
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    @Test
    public void refusedPurchaseStaysUnverifiedForTheNextListLoad() throws Exception {
        assertEquals(1, loadServerList());
        String data = "{\"orderId\":\"GPA.1111\",\"productId\":\"" + VIPSubActivity.SKU_ONE_MONTH
                + "\",\"purchaseToken\":\"tok1\",\"packageName\":\"free.unblock.vpnpro\"}";
        final AtomicInteger error = new AtomicInteger(-1);
        // Signed with a fresh key the backend does not know, so verification fails with code 3 and
        // the purchase is kept as unverified.
        new PurchaseVerifier().savePurchaseAndVerify(data,
                sign(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate(), data),
                new PurchaseVerifier.ResultCallback() {
                    @Override
                    public void onSuccess(boolean isNew) {
                        error.set(0);
                    }

                    @Override
                    public void onError(int errorCode) {
                        error.set(errorCode);
                    }
                });
        assertTrue(TestHost.waitFor(() -> error.get() >= 0, 5000));
        assertEquals(3, error.get());
        assertTrue(new PurchaseVerifier().getUnverifiedPurchases().contains("GPA.1111"));

        // Loading the list sends the unverified purchase again. It is refused a second time and
        // stays unverified.
        assertEquals(1, loadServerList());
        assertEquals(Arrays.asList("GPA.1111", "GPA.1111"), backend.getRefusedOrders());
        assertTrue(new PurchaseVerifier().getUnverifiedPurchases().contains("GPA.1111"));
        assertFalse(app.isVip());

        final AtomicInteger result = new AtomicInteger(-1);
        // Unverified purchases are stored as a JSON array of strings, each holding one request
        // object.
        JSONObject request = new JSONObject(new JSONArray(new PurchaseVerifier().getUnverifiedPurchases()).getString(0));
        VIPSubActivity vip = Robolectric.buildActivity(VIPSubActivity.class).setup().get();
        new PaymentVerifier().verifyPurchase(vip, request, true, new PaymentVerifier.VerifyListener() {
            @Override
            public void onVerifyResult(JSONObject purchaseRequestContent, int code) {
                result.set(code);
            }

            @Override
            public void onPurchaseVerified(JSONObject verifyResult, JSONObject purchaseRequestContent, User user) {
                result.set(1);
            }
        });
        assertTrue(TestHost.waitFor(() -> result.get() >= 0, 5000));
        assertEquals(3, result.get());
        assertFalse(app.isVip());
    }

    @Test
    public void purchaseSignedByTheStoreIsVerifiedAndMakesTheUserVip() throws Exception {
        KeyPair store = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // Set before buying, so the first verification succeeds.
        backend.setStoreKey(Base64.encodeToString(store.getPublic().getEncoded(), Base64.NO_WRAP));
        assertEquals(1, loadServerList());
        VIPSubActivity vip = Robolectric.buildActivity(VIPSubActivity.class).setup().get();
        String data = "{\"orderId\":\"GPA.2222\",\"productId\":\"" + VIPSubActivity.SKU_SIX_MONTHS
                + "\",\"purchaseToken\":\"tok2\",\"packageName\":\"free.unblock.vpnpro\"}";
        BillingClient.setNextPurchaseForTest(new Purchase(data, sign(store.getPrivate(), data)));
        vip.findViewById(R.id.layoutBuySixMonths).performClick();
        assertTrue(TestHost.waitFor(() -> app.isVip(), 5000));
        assertEquals(180, app.getUserInfo().getTimeLeft());
        // A verified purchase leaves the unverified list as "".
        assertEquals("", new PurchaseVerifier().getUnverifiedPurchases());

        String more = data.replace("GPA.2222", "GPA.2223").replace(VIPSubActivity.SKU_SIX_MONTHS, VIPSubActivity.SKU_ONE_MONTH);
        BillingClient.setNextPurchaseForTest(new Purchase(more, sign(store.getPrivate(), more)));
        vip.findViewById(R.id.layoutBuyOneMonth).performClick();
        // Time adds up: 180 days + 30 days = 210.
        assertTrue(TestHost.waitFor(() -> app.getUserInfo().getTimeLeft() == 210, 5000));
        assertTrue(backend.getRefusedOrders().isEmpty());
    }

    @Test
    public void aBaseServerThatDoesNotAnswerIsSkipped() throws Exception {
        // The first entry is a closed port and is skipped. The backend answers second, so the
        // third entry is never tried.
        DataCache.putString2("BASE_SERVER_LIST", "[\"http://127.0.0.1:" + TestHost.freePort() + "/\",\""
                + backend.getBaseUrl() + "\",\"https://backup.example/\"]");
        app.loadBaseServerList();
        assertEquals(1, loadServerList());
        assertEquals("u1", app.getUserInfo().getUser());
    }

    @Test
    public void adEventReachesTheServer() throws Exception {
        // A notification click reports the event with ad name "admob" and event
        // "video_push_show_click".
        new NotificationClickReceiver().onReceive(app, new Intent());
        assertTrue(TestHost.waitFor(() -> backend.getAdEvents().size() == 1, 5000));
        JSONObject event = backend.getAdEvents().get(0);
        assertEquals("admob", event.getString("adName"));
        assertEquals("video_push_show_click", event.getString("eventName"));
    }

    @Test
    public void installedPackagesAreUploaded() throws Exception {
        for (String pkg : new String[]{"com.example.one", "com.example.two"}) {
            TestHost.sendToManifestReceivers(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        }
        assertTrue(TestHost.waitFor(() -> backend.getUploadedPackages("u1").size() == 2, 5000));
        // Compared as sets because the upload order is not fixed.
        assertEquals(new HashSet<>(Arrays.asList("com.example.one", "com.example.two")),
                new HashSet<>(backend.getUploadedPackages("u1")));
    }

    @Test
    public void inviteRewardsAreGrantedOncePerInvitedUserAndReported() throws Exception {
        backend.addInvite("u1", "friend1", 2);
        backend.addInvite("u1", "friend2", 3);
        assertEquals(1, loadServerList());
        int before = app.getFreeVipConnectTimes();

        // 2 + 3 = 5 rewards. Each invited user is activated once, in the order added, so a second
        // claim gives 0.
        assertEquals(5, new ReferralHelper().claimInviteRewards());
        assertTrue(TestHost.waitFor(() -> backend.getActivations().size() == 2, 5000));
        assertEquals(Arrays.asList("friend1", "friend2"), backend.getActivations());
        assertEquals(before + 5, app.getFreeVipConnectTimes());

        assertEquals(0, new ReferralHelper().claimInviteRewards());
    }

    @Test
    public void securityChecksTheRsaSignature() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        String data = "{\"orderId\":\"GPA.1\",\"productId\":\"vip\"}";
        String signature = sign(keys.getPrivate(), data);

        assertTrue(Security.verifyPurchase(publicKey, data, signature));
        // Changing the data breaks the signature.
        assertFalse(Security.verifyPurchase(publicKey, data.replace("vip", "vap"), signature));
        assertFalse(Security.verifyPurchase("", data, signature));
    }
}
