// Stand-in for FlashVPN's backend (the index.php?d=Server&c=Server&m=... calls): a small HTTP server on loopback
// that answers from its own user, server, purchase, invite and uploaded-package records, encrypted as the app decrypts.
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import free.unblock.vpnpro.billing.util.Security;
import free.unblock.vpnpro.model.ConfigBean;
import free.unblock.vpnpro.model.User;
import free.unblock.vpnpro.ui.VIPActivity;
import free.unblock.vpnpro.utils.CryptoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {
    private static final int LIST_VER = 2;

    private final HttpServer server;
    private final String ssPassword;
    private final String ssMethod;
    // the servers it lists: the one it was started with, then those a run adds
    private final List<JSONObject> servers = new ArrayList<>();
    private final Gson gson = new Gson();
    private String storeKey = "";
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, List<User.InviteRecord>> invites = new HashMap<>();
    private final Set<String> paidOrders = new HashSet<>();
    private final List<String> refusedOrders = new ArrayList<>();
    private final List<String> activations = new ArrayList<>();
    private final List<JSONObject> adEvents = new ArrayList<>();
    private final Map<String, List<String>> uploadedPackages = new HashMap<>();

    public BackendServer(int port, int ssPort, String ssPassword, String ssMethod) throws IOException {
        this.ssPassword = ssPassword;
        this.ssMethod = ssMethod;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
        addServer("Local", ssPort, false);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8880;
        int ssPort = args.length > 1 ? Integer.parseInt(args[1]) : 8388;
        String ssPassword = args.length > 2 ? args[2] : "flashvpn";
        String ssMethod = args.length > 3 ? args[3] : "aes-256-gcm";
        BackendServer backend = new BackendServer(port, ssPort, ssPassword, ssMethod);
        System.out.println("backend listening on " + backend.getBaseUrl());
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The store's public key (base64); with none, no purchase verifies. */
    public synchronized void setStoreKey(String storeKey) {
        this.storeKey = storeKey;
    }

    /** Adds a server on 127.0.0.1 to the list, with a local SOCKS port of its own. */
    public synchronized void addServer(String title, int ssPort, boolean isVip) throws IOException {
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            servers.add(vpnServer(servers.size() + 1, title, ssPort, socket.getLocalPort(), isVip));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public synchronized void addInvite(String inviter, String invited, int vipTimes) {
        User.InviteRecord record = new User.InviteRecord();
        record.setUser(invited);
        record.setVipTimes(vipTimes);
        record.setDatetime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        invitesOf(inviter).add(record);
    }

    public synchronized List<JSONObject> getAdEvents() {
        return new ArrayList<>(adEvents);
    }

    public synchronized List<String> getUploadedPackages(String user) {
        return new ArrayList<>(packagesOf(user));
    }

    public synchronized List<String> getActivations() {
        return new ArrayList<>(activations);
    }

    public synchronized List<String> getRefusedOrders() {
        return new ArrayList<>(refusedOrders);
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        int code = 200;
        String text;
        try {
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String body = read(exchange.getRequestBody());
            JSONObject request = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
            JSONObject result = null;
            if (exchange.getRequestURI().getPath().endsWith("/check")) {
                result = new JSONObject().put("result", 1);
            } else {
                User user = userOf(query);
                String m = String.valueOf(query.get("m"));
                if (m.equals("alistV2")) {
                    result = serverList(request, user);
                } else if (m.equals("verifyPurchaseV2")) {
                    result = verifyPurchaseV2(request, user);
                } else if (m.equals("verifyPurchase")) {
                    result = verifyPurchase(request, user);
                } else if (m.equals("restorePurchaseV2")) {
                    result = restorePurchase(request, user);
                } else if (m.equals("adEvent")) {
                    adEvents.add(request.put("user", user.getUser()));
                    result = new JSONObject().put("result", 1);
                } else if (m.equals("uploadpkg")) {
                    packagesOf(user.getUser()).add(request.getString("pkg"));
                    result = new JSONObject().put("result", 1);
                } else if (m.equals("ReferralActivation")) {
                    result = referralActivation(request, user);
                }
            }
            if (result == null) {
                code = 403;
                result = new JSONObject().put("result", 3);
            }
            text = result.toString();
        } catch (Exception e) {
            code = 400;
            text = "{\"result\":2}";
        }
        byte[] out = text.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private JSONObject serverList(JSONObject request, User user) throws JSONException {
        JSONArray verifyStatus = new JSONArray();
        String vipContent = request.optString("vipcontent", "");
        if (!vipContent.isEmpty()) {
            verifyStatus = verify(new JSONArray(vipContent), user);
        }
        JSONObject result = new JSONObject();
        result.put("user", enc(userJson(user)));
        result.put("data", enc(new JSONArray(servers).toString()));
        JSONObject browserServer = new JSONObject(servers.get(0).toString()).put("vpnTitle", "Local Browser");
        result.put("bdata", enc(new JSONArray().put(browserServer).toString()));
        result.put("baseServerList", enc(new JSONArray().put(getBaseUrl()).put("https://backup.example/").toString()));
        result.put("port", enc("[80,443,53,8080,5228]"));
        ConfigBean adConfig = new ConfigBean();
        adConfig.init();
        result.put("aconfig", enc(gson.toJson(adConfig)));
        result.put("invite_user_list", enc(gson.toJson(invitesOf(user.getUser()))));
        result.put("btpkg", enc("[\"com.utorrent.client\",\"com.delphicoder.flud\",\"torrent\"]"));
        result.put("listver", LIST_VER);
        result.put("verify_status", enc(verifyStatus.toString()));
        return result;
    }

    private JSONObject verifyPurchaseV2(JSONObject request, User user) throws JSONException {
        JSONArray verifyStatus = verify(request.getJSONArray("list"), user);
        JSONObject data = new JSONObject();
        data.put("verify_status", verifyStatus);
        data.put("user", userJson(user));
        return new JSONObject().put("data", enc(data.toString()));
    }

    private JSONObject verifyPurchase(JSONObject request, User user) throws JSONException {
        JSONArray verifyStatus = verify(new JSONArray().put(request), user);
        JSONObject result = new JSONObject();
        result.put("result", verifyStatus.getJSONObject(0).getInt("status"));
        result.put("user", enc(userJson(user)));
        return result;
    }

    private JSONObject restorePurchase(JSONObject request, User user) throws JSONException {
        JSONArray purchases = new JSONArray(CryptoUtils.decrypt(request.getString("purchases"), ""));
        boolean restored = false;
        for (int i = 0; i < purchases.length(); i++) {
            JSONObject purchase = purchases.getJSONObject(i);
            String purchaseData = purchase.optString("mOriginalJson");
            if (Security.verifyPurchase(storeKey, purchaseData, purchase.optString("mSignature"))) {
                if (paidOrders.add(new JSONObject(purchaseData).optString("orderId"))) {
                    grantVip(user, purchaseData);
                }
                restored = true;
            }
        }
        if (!restored) {
            return null;
        }
        return new JSONObject().put("data", enc(new JSONObject().put("user", userJson(user)).toString()));
    }

    private JSONObject referralActivation(JSONObject request, User user) throws JSONException {
        List<String> names = new ArrayList<>();
        for (String name : request.optString("activationUser").split(",")) {
            names.add(name.trim());
        }
        for (User.InviteRecord record : invitesOf(user.getUser())) {
            if (names.contains(record.getUser()) && !activations.contains(record.getUser())) {
                activations.add(record.getUser());
            }
        }
        return new JSONObject().put("result", 1);
    }

    // status 1: paid (isNew the first time the order is seen); status 3: refused, the app keeps it unverified.
    private JSONArray verify(JSONArray purchases, User user) throws JSONException {
        JSONArray verifyStatus = new JSONArray();
        for (int i = 0; i < purchases.length(); i++) {
            JSONObject purchase = purchases.getJSONObject(i);
            String orderId = purchase.optString("orderId");
            JSONObject status = new JSONObject().put("orderId", orderId);
            if (Security.verifyPurchase(storeKey, purchase.optString("purchaseData"), purchase.optString("dataSignature"))) {
                boolean isNew = paidOrders.add(orderId);
                if (isNew) {
                    grantVip(user, purchase.optString("purchaseData"));
                }
                status.put("status", 1).put("isNew", isNew);
            } else {
                refusedOrders.add(orderId);
                status.put("status", 3);
            }
            verifyStatus.put(status);
        }
        return verifyStatus;
    }

    // the days of the plan bought, as the app's own rule (PurchaseVerifier) gives them, added while still VIP
    private void grantVip(User user, String purchaseData) throws JSONException {
        String productId = new JSONObject(purchaseData).optString("productId");
        int days = productId.equals(VIPActivity.SKU_ONE_MONTH) ? 30 : productId.equals(VIPActivity.SKU_SIX_MONTHS) ? 180 : 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long start = System.currentTimeMillis();
        try {
            start = Math.max(start, format.parse(user.getVipEndTIme()).getTime());
        } catch (Exception e) {
            // no VIP end time yet
        }
        user.setTimeLeft(start > System.currentTimeMillis() ? user.getTimeLeft() + days : days);
        user.setIsVip(true);
        user.setVipEndTIme(format.format(new Date(start + days * 24L * 3600 * 1000)));
    }

    private JSONObject vpnServer(int id, String title, int ssPort, int socksPort, boolean isVip) throws JSONException {
        JSONObject server = new JSONObject();
        server.put("id", id);
        server.put("vpnTitle", title);
        server.put("country", "Local");
        server.put("countryFlag", "local");
        server.put("serverSignal", "4");
        server.put("serverHost", "127.0.0.1");
        server.put("serverPort", ssPort);
        server.put("serverPW", ssPassword);
        server.put("serverMethod", ssMethod);
        server.put("localPort", socksPort);
        server.put("pdnsdGlobalPort", socksPort);
        server.put("timeout", 1500);
        server.put("freeDefault", !isVip);
        server.put("isVip", isVip);
        server.put("checkConnectSuccessUrl", new JSONArray().put(getBaseUrl() + "check"));
        return server;
    }

    // The device is known by the uhash (else the Android id) inside the base64 "info" parameter.
    private User userOf(Map<String, String> query) {
        String device = "";
        if (query.get("info") != null) {
            Map<String, String> info = parseQuery(new String(Base64.getMimeDecoder().decode(query.get("info"))));
            device = info.get("uhash") != null && !info.get("uhash").isEmpty() ? info.get("uhash") : String.valueOf(info.get("androidid"));
        }
        User user = users.get(device);
        if (user == null) {
            user = new User();
            user.setUser("u" + (users.size() + 1));
            user.setInviteCode("FV" + (1000 + users.size()));
            users.put(device, user);
        }
        return user;
    }

    private String userJson(User user) {
        user.setInviteRecords(invitesOf(user.getUser()));
        return gson.toJson(user);
    }

    private List<String> packagesOf(String user) {
        List<String> list = uploadedPackages.get(user);
        if (list == null) {
            list = new ArrayList<>();
            uploadedPackages.put(user, list);
        }
        return list;
    }

    private List<User.InviteRecord> invitesOf(String inviter) {
        List<User.InviteRecord> list = invites.get(inviter);
        if (list == null) {
            list = new ArrayList<>();
            invites.put(inviter, list);
        }
        return list;
    }

    private static String enc(String text) {
        return CryptoUtils.encrypt(text, "");
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new HashMap<>();
        if (query == null) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (Exception e) {
                    map.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return map;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
