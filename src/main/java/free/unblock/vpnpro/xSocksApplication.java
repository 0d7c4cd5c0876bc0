/*
 * Sets up process-wide state when the app process starts and holds it in static fields reached
 * through getInstance(). A native library is loaded, crash reporting starts, and in any process
 * other than the ":vpnservice" one Firebase analytics, remote config and Countly are set up. It
 * then restores cached state from DataCache: user info decrypted with secretKey, ad config, API
 * base hosts, and the VPN and browser server lists, which come from the cache, else from a bundled
 * asset decrypted with aesKey, and are replaced when remote "slist" has a higher listver. Coins,
 * free VIP connect counts and connection failure counts are also kept in DataCache, and a 500 ms
 * throttle drops repeated coin and reward events. onCreate must run first, since it sets aesKey,
 * secretKey, prefs and the lists the other methods read.
 */
package free.unblock.vpnpro;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import free.unblock.vpnpro.ads.AdManager;
import free.unblock.vpnpro.model.ConfigBean;
import free.unblock.vpnpro.model.ConnectedTime;
import free.unblock.vpnpro.model.ServerModel;
import free.unblock.vpnpro.model.TorrentApp;
import free.unblock.vpnpro.model.User;
import free.unblock.vpnpro.utils.AppUtils;
import free.unblock.vpnpro.utils.ConfigFileReader;
import free.unblock.vpnpro.utils.Constants;
import free.unblock.vpnpro.utils.CryptoUtils;
import free.unblock.vpnpro.utils.DataCache;
import free.unblock.vpnpro.utils.DeviceInfo;
import free.unblock.vpnpro.utils.LogHelper;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

import ly.count.android.sdk.Countly;
import ly.count.android.sdk.DeviceId;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.LitePalApplication;
import org.litepal.crud.DataSupport;

/**
 * One instance per process; onCreate stores it in the static instance field, so getInstance()
 * returns null until onCreate has begun.
 */
public class xSocksApplication extends Application {

    /**
     * Assigned only in the non-service branch of onCreate, so it stays null in the ":vpnservice"
     * process; getRemoteConfig and fetchRemoteConfig read this field, while the server list
     * loaders call FirebaseRemoteConfig.getInstance() directly.
     */
    private static FirebaseRemoteConfig remoteConfig;
    /**
     * Bytes of the native getAesPass() string, set in onCreate before the server lists load;
     * turned back into a String as the password for decrypting bundled and remote server lists.
     */
    public static byte[] aesKey;
    static xSocksApplication instance;
    /**
     * Lazily filled by getNetWorkConfig from the native getNetWork call, then reused for the rest
     * of the process.
     */
    static String netWork;
    /**
     * Replaced as a whole by updateVpnServerList; getVpnServerList reloads it from the cache when
     * it is empty.
     */
    static List<ServerModel> vpnServerList = new ArrayList<>();
    static List<ServerModel> browserServerList = new ArrayList<>();
    /**
     * Ordered list of API base URLs; updateBaseServerList may insert the last connected server and
     * the backup host at index 0, so the front holds the entries added last.
     */
    static List<String> baseServerList = new ArrayList<>();
    /**
     * Port numbers kept as strings, rebuilt by initPortAcl on each call.
     */
    static List<String> portAclList = new ArrayList<>();
    static ConcurrentLinkedQueue<String> taskQueue = new ConcurrentLinkedQueue<String>();
    static long lastUpdateTime = 0L;
    /**
     * Used as a set of package names: key and value are always the same name.
     */
    public static HashMap<String, String> allowedApps = new HashMap<String, String>();
    /**
     * Reversed in onCreate before loadUserInfo runs; from then on the reversed bytes, as a String,
     * are the password for the cached user info and the VIP expiry value.
     */
    public static byte[] secretKey = new byte[]{31, 89, 95, 90, 117, 124, 68, 77, 34, 125, 41, 69, 29, 106, 114, 47};
    /**
     * Set from DeviceInfo.getInfoParam() in initPhoneInfo during onCreate; empty until then.
     */
    public static String phoneInfo = "";
    /**
     * Held only in memory; what survives a restart is the title plus VIP flag key written by
     * saveSelectedServerId.
     */
    private static ServerModel selectedServer = null;
    /**
     * Starts as an empty User so isVip and getUserInfo have an object before loadUserInfo runs.
     */
    private static User user = new User();
    /**
     * Gets defaults through init() in onCreate and is replaced by loadAdConfig when an ad config
     * is cached.
     */
    private static ConfigBean configBean = new ConfigBean();
    /**
     * Built once by initHttpClient with OkHttp's default settings and shared through
     * getHttpClient.
     */
    protected OkHttpClient httpClient;
    public boolean initialized = false;
    private SharedPreferences prefs;
    protected boolean ready = false;
    protected boolean secondaryReady = false;
    /**
     * These four timestamps back the 500 ms throttles: rewards and decrements in
     * ConnectTimesReceiver, and addCoins and deductCoins.
     */
    private AtomicLong lastRewardTime = new AtomicLong(0L);
    private AtomicLong lastDecrTime = new AtomicLong(0L);
    private AtomicLong lastAddCoinsTime = new AtomicLong(0L);
    private AtomicLong lastDeductCoinsTime = new AtomicLong(0L);
    private int vipTimes;

    static {
        // Runs when the class loads, before onCreate, so the native methods called in onCreate
        // (getAesPass, getServiceApi) can resolve.
        System.loadLibrary("vpnnetwork");
    }

    private static FirebaseAnalytics firebaseAnalytics;

    /**
     * Sets up the shared ImageLoader: thread priority 3, one cached size per image in memory,
     * MD5-based disk file names, a disk cache of 50 * 1024 * 1024 = 52,428,800 bytes, and LIFO
     * order so the newest requests load first.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(3);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024);
        config.tasksProcessingOrder(QueueProcessingType.LIFO);

        ImageLoader.getInstance().init(config.build());
    }

    /**
     * Finds this process by matching its pid against the running processes; returns null when the
     * list is null or has no match. In onCreate a null name never equals the ":vpnservice" name,
     * so the full setup path runs.
     */
    private String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = manager.getRunningAppProcesses();
        if (procInfos == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
            if (procInfo.pid == pid && procInfo.processName != null) {
                return procInfo.processName;
            }
        }
        return null;
    }


    public static FirebaseRemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    public static FirebaseAnalytics getAnalytics() {
        return firebaseAnalytics;
    }

    public static void fetchRemoteConfig() {
        // The argument is the cache expiry in seconds (1800 s = 30 minutes); fetched values take
        // effect only after activateFetched, and a failed fetch leaves the active values as they
        // were.
        remoteConfig.fetch(1800L).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    LogHelper.logLong("Fetch Success");
                    remoteConfig.activateFetched();
                } else {
                    LogHelper.logLong("Fetch Failed");
                }
            }
        });
    }

    public static xSocksApplication getInstance() {
        return instance;
    }

    /**
     * Implemented in the vpnnetwork native library; onCreate keeps its bytes as aesKey.
     */
    public native String getAesPass();

    public native String getNetWork(String key);

    public native String getServiceApi();

    /**
     * Filled from the native getServiceApi() in onCreate; empty before that.
     */
    public static String serviceApi = "";

    public native String getSe(String key);

    @Override
    public void onCreate() {
        super.onCreate();
        // Crash reporting starts first, so failures in the later setup steps can be reported.
        Fabric.with(this, new Crashlytics());
        // Set before anything else in onCreate that may call getInstance(), such as initAds.
        instance = this;

        String currentProcessName = getCurrentProcessName(this);
        String vpnServiceProcess = this.getPackageName() + ":vpnservice";

        // The ":vpnservice" process skips Firebase and Countly; everything after this block runs
        // in both processes.
        if (!vpnServiceProcess.equals(currentProcessName)) {
            FirebaseApp.initializeApp(this);
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            remoteConfig = FirebaseRemoteConfig.getInstance();
            remoteConfig.setDefaults(R.xml.remote_config_defaults);
            // No fetch has run yet at this point, so this reads the bundled defaults or values
            // activated in an earlier run.
            String countlyKey = remoteConfig.getString("countly_key");
            Countly.sharedInstance().init(this, "http://analytics.example", countlyKey, null, DeviceId.Type.ADVERTISING_ID);
            Countly.sharedInstance().setViewTracking(true);
            Countly.sharedInstance().enableCrashReporting();
        }
        // Default config first; loadAdConfig below swaps in the cached one when there is one.
        configBean.init();
        // Must come before loadVpnServerList, which decrypts with aesKey.
        aesKey = this.getAesPass().getBytes();
        serviceApi = getServiceApi();
        initHttpClient();

        // Files go in a private app directory; filesPath keeps a trailing slash so callers can
        // append file names directly.
        String filesDir = this.getDir("filev6", Context.MODE_APPEND).toString();
        Constants.filesPath = filesDir + "/";

        // the key is stored reversed
        secretKey = new StringBuffer(new String(secretKey)).reverse().toString().getBytes();

        // LitePal must be set up before saveConnectedTime or computeConnectBaseTime touch
        // ConnectedTime records.
        LitePalApplication.initialize(this);
        loadBaseServerList();
        initPhoneInfo();
        loadUserInfo();
        // isTestConnectivity reads prefs, which is null until this assignment.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        LogHelper.enabled = false;
        loadAdConfig();

        AdManager.getInstance().initAds(this);
        initUmeng();
        initImageLoader(this);
        loadVpnServerList();
        loadVpnBrowserServerList();
        registerReceivers();
        // The interstitial is loaded only in the UI process, while AdManager.initAds above runs in
        // every process.
        if (!vpnServiceProcess.equals(currentProcessName)) {
            initAds();
        }
    }

    /**
     * Overwrites the balance directly, without the 500 ms throttle that addCoins and deductCoins
     * use.
     */
    public void setCoins(int coins) {
        DataCache.putInt2("COINS_VALUES", coins);
    }

    public void setLastUseCoins(long time) {
        DataCache.putLong2("LAST_USE_COINS", time);
    }

    /**
     * Adds every installed package that holds the INTERNET permission; it does nothing before
     * Lollipop or when the given server turns the per-app switch off. A null server counts as
     * allowed. Entries are only added, so apps added earlier stay in the map.
     */
    public void loadInternetApps(ServerModel selectServerModel) {
        if (!AppUtils.isLollipopOrLater()) {
            return;
        }
        if (selectServerModel != null && !selectServerModel.getAppAllowVPNSwitch()) {
            return;
        }
        java.util.List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
        PackageManager pm = getPackageManager();
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo p = packages.get(i);
            String name = p.packageName.trim();
            if (pm.checkPermission("android.permission.INTERNET", name) == PackageManager.PERMISSION_GRANTED) {
                allowedApps.put(name, name);
            }
        }
    }

    public void addAllowedApp(String packageName) {
        try {
            allowedApps.put(packageName, packageName);
        } catch (Exception e) {
        }
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Compares the same key chooseServer and saveSelectedServerId use, title plus "1" or "0" for
     * VIP: a VIP "US" gives "US1" and a free "US" gives "US0", so they differ. A null argument is
     * caught and gives false.
     */
    public boolean isSameServer(ServerModel s1, ServerModel s2) {
        try {
            String stringS1 = s1.getVpnTitle() + (s1.isIsVip() ? "1" : "0");
            String stringS2 = s2.getVpnTitle() + (s2.isIsVip() ? "1" : "0");
            return stringS1.equals(stringS2);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * An empty cache skips decryption and updateUserInfo ignores the empty string, so the default
     * User stays. If decryption throws, the text read from the cache is passed on as it is.
     */
    public void loadUserInfo() {
        String userData = DataCache.getString2("VPN_USER_INFO", "");
        LogHelper.logLong("updateUserInfo");
        if (!TextUtils.isEmpty(userData)) {
            try {
                userData = CryptoUtils.decrypt(userData, new String(secretKey));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            updateUserInfo(userData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Read by isShowMoreServer; once set it always returns true there.
     */
    public void markAppStarted() {
        DataCache.putBoolean2("START_APP_FLAG", true);
    }

    /**
     * A call within 500 ms of the last accepted one is dropped, and only accepted calls move the
     * timestamp: calls at 1000 and 1300 ms keep the first only, and a call at 1600 ms is accepted
     * (600 ms later). The balance is read and then written, not updated atomically.
     */
    public void addCoins(int coins) {
        long now = System.currentTimeMillis();
        if ((now - lastAddCoinsTime.get()) < 500) {
            return;
        }
        lastAddCoinsTime.set(now);
        DataCache.putInt2("COINS_VALUES", getCoins() + coins);
    }

    /**
     * A null server is stored in memory, but saveSelectedServerId then throws inside its try and
     * nothing is persisted.
     */
    public void setSelectedServer(ServerModel server) {
        selectedServer = server;
        saveSelectedServerId(server);
    }

    public void removeAllowedApp(String packageName) {
        try {
            allowedApps.remove(packageName);
        } catch (Exception e) {
        }
    }

    public void setSecondaryReady(boolean value) {
        secondaryReady = value;
    }

    public boolean isSecondaryReady() {
        return secondaryReady;
    }

    public boolean isVip() {
        try {
            return user.isIsVip();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Only called from the UI process branch of onCreate.
     */
    void initAds() {
        AdManager.getInstance().loadInterstitial(getInstance());
    }

    /**
     * getAndSet moves the timestamp on every call, dropped or not, so calls at 1000, 1300 and 1600
     * ms run only the first: each later one is 300 ms after the one before. There is no lower
     * bound, so a balance of 3 minus 5 is stored as -2.
     */
    public void deductCoins(int coins) {
        long now = System.currentTimeMillis();
        long last = lastDeductCoinsTime.getAndSet(now);
        if ((now - last) < 500) {
            return;
        }
        lastDeductCoinsTime.set(now);
        int old = getCoins();
        int newCoins = old - coins;
        LogHelper.logLong("oldCoins:" + old + ",newCoins:" + newCoins + ",coins:" + coins);
        DataCache.putInt2("COINS_VALUES", newCoins);
    }

    /**
     * Stores title plus "1" or "0" for the VIP flag; chooseServer looks for this exact string on
     * the next start.
     */
    public void saveSelectedServerId(ServerModel s) {
        try {
            DataCache.putString2("SELECT_VPN_SERVERID_STRING", s.getVpnTitle() + (s.isIsVip() ? "1" : "0"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveTorrentList(String list) {
        DataCache.putString2("TORRENT_LIST", list);
    }

    /**
     * The stored value is decrypted with secretKey and parsed as epoch milliseconds; an empty
     * cache, a decryption error or a parse error all give 0.
     */
    public long getVipExpiryTime() {
        try {
            long expiryTime = Long.valueOf(CryptoUtils.decrypt(DataCache.getString2("BUY_PURCHASE_LOCAL_EXPIRYTIMEMILLIS", ""), new String(secretKey)));
            return expiryTime;
        } catch (Exception e) {
            return 0L;
        }
    }

    public String getAesPassword() {
        return getAesPass();
    }

    /**
     * Pruning and insertion run on a new thread and any exception there is silently dropped, while
     * the connection failure counter is reset on the calling thread right away. With ids 1 to 10,
     * delid is 5, so ids up to 5 are deleted and the new record joins 6 to 10, leaving six rows.
     */
    public void saveConnectedTime(final int connectedTime) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int maxId = DataSupport.max(ConnectedTime.class, "id", int.class);
                    // keep only the latest records
                    int delid = maxId - 5;
                    int deletedCount = DataSupport.deleteAll(ConnectedTime.class, "id<=?", String.valueOf(delid));
                    LogHelper.logLong("connectedTime1:" + maxId + ",connectedTime:" + connectedTime + ",delInt:" + deletedCount + ",delid:" + delid);
                    ConnectedTime ct = new ConnectedTime();
                    ct.setConnectedTime(connectedTime);
                    ct.save();
                } catch (Exception e) {

                }
            }
        });
        thread.start();

        DataCache.putInt2("VPN_CONNECT_FAIL_TIMES", 0);
        LogHelper.logLong("time clearConnectTimes");
    }

    public void saveTorrentConfigList(String list) {
        DataCache.putString2("TORRENT_CONFIG_LIST", list);
    }

    public String getLastConnectServer() {
        return DataCache.getString2("LAST_CONNECT_SERVER", "");
    }

    /**
     * Walks the whole list once, keeping the first VIP default, the first free default and the
     * last entry whose title plus VIP key matches the saved selection. Returns null only when the
     * list is still empty after getVpnServerList tries to reload it.
     */
    public ServerModel chooseServer() {
        List<ServerModel> selectServerList = this.getVpnServerList();
        ServerModel choosed2 = null;
        if (selectServerList != null && selectServerList.size() != 0) {
            String selectServerVPNtitle = DataCache.getString2("SELECT_VPN_SERVERID_STRING", "");
            LogHelper.logLong("selectServerVPNtitle:" + selectServerVPNtitle);
            ServerModel selectServerModel = null;
            ServerModel freeServer = null;
            for (ServerModel s : selectServerList) {
                // The first VIP default is the provisional pick until a saved match overrides it.
                if (choosed2 == null && s.isVipDefault()) {
                    choosed2 = s;
                }
                if (freeServer == null && s.isFreeDefault()) {
                    freeServer = s;
                }

                String stitle = s.getVpnTitle() + (s.isIsVip() ? "1" : "0");
                if (stitle.equals(selectServerVPNtitle)) {
                    // This branch only logs: the matching server is chosen whatever the user's VIP
                    // status or free connect count.
                    if (s.isIsVip() && !isVip()) {
                        int times = this.getFreeVipConnectTimes();
                        if (times > 0) {
                            LogHelper.logLong("selectServerModel.isIsVip() but has free connect times " + times);
                        } else {
                            LogHelper.logLong("selectServerModel.isIsVip()");
                        }
                    }
                    selectServerModel = s;
                }
            }
            // fall back: saved selection, then VIP default, then free default, then the last server
            if (selectServerModel == null) {
                LogHelper.logLong("select vip default");
            } else {
                choosed2 = selectServerModel;
            }

            if (choosed2 == null) {
                choosed2 = freeServer;
            }

            if (choosed2 == null) {
                LogHelper.logLong("select last default");
                choosed2 = selectServerList.get(selectServerList.size() - 1);
            }
        }

        return choosed2;
    }

    public String getCustomTag() {
        return customTag;
    }

    /**
     * Raised by rewarded-video broadcasts and lowered by decrement broadcasts in
     * ConnectTimesReceiver.
     */
    public int getFreeVipConnectTimes() {
        return DataCache.getSecureInt("FREE_VIP_CONNECT_TIMES", 0);
    }

    public void setVipTimes(int vipTimes) {
        this.vipTimes = vipTimes;
    }

    /**
     * Empty input first clears the list. A parse that yields servers caches the raw string and
     * replaces the list; a parse that yields none keeps the previous list and cache. Whatever
     * happens, the list ends up non-null.
     */
    public void updateVpnServerList(String vpnServerList) {
        try {
            if (TextUtils.isEmpty(vpnServerList)) {
                this.vpnServerList = new ArrayList<>();
            }
            List<ServerModel> list = ServerModel.arrayServerModelFromData(vpnServerList);
            if (list != null && list.size() > 0 && !TextUtils.isEmpty(vpnServerList)) {
                DataCache.putString2("VPN_SERVER_LIST", vpnServerList);
                this.vpnServerList = list;
                LogHelper.logLong("updateVpnServerList success");
            }
            if (this.vpnServerList == null || this.vpnServerList.size() == 0) {
                this.vpnServerList = new ArrayList<>();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds one per call; clearConnectTestFailTimes resets it to 0.
     */
    public void incrConnectTestFailTimes() {
        int failTime = getConnectTestFailTimes();
        failTime += 1;
        DataCache.putInt2("VPN_CONNECT_TEST_FAIL_TIMES", failTime);
        LogHelper.logLong("time incrConnectTimes:" + this.getConnectFailTimes());
    }

    /**
     * Registered on the application context through LocalBroadcastManager, so only broadcasts from
     * inside this process reach it, and it is never unregistered.
     */
    protected void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_REWARDED_VIDEO_REWARDED");
        filter.addAction("ACTION_FREE_VIP_TIMES_DECR");
        BroadcastReceiver receiver = new ConnectTimesReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    /**
     * Same rules as updateVpnServerList, but for the browser list and its own cache key.
     */
    public void updateVpnBrowserServerList(String vpnServerList) {

        try {
            if (TextUtils.isEmpty(vpnServerList)) {
                this.browserServerList = new ArrayList<>();
            }
            List<ServerModel> list = ServerModel.arrayServerModelFromData(vpnServerList);
            if (list != null && list.size() > 0 && !TextUtils.isEmpty(vpnServerList)) {
                DataCache.putString2("VPN_BROWSER_SERVER_LIST", vpnServerList);
                this.browserServerList = list;
                LogHelper.logLong("updateVpnServerList success");
            }
            if (this.browserServerList == null || this.browserServerList.size() == 0) {
                this.browserServerList = new ArrayList<>();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Defaults to true when the preference was never written.
     */
    public boolean isTestConnectivity() {
        return prefs.getBoolean("isTestConnectivity", true);
    }

    // the loopback port of the tunnel's SOCKS proxy: VpnConfigBuilder hands it over as the config's socksPort
    public int getLocalProxyPort() {
        // The port is taken from whatever chooseServer picks, not from selectedServer, so it
        // follows the saved-key and default fallback order.
        return chooseServer().getPdnsdGlobalPort();
    }

    /**
     * The list is stored before the broadcast goes out, so receivers that read the cache see the
     * new data.
     */
    public void updateInviteUserList(String data) {
        try {
            LogHelper.logLong("updateInviteUserList start " + data);
            DataCache.putString2("INVITE_FRIENDS_SUCCESS_LIST", data);
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_UPDATE_INVITE_FRIENDS"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearConnectTestFailTimes() {
        DataCache.putInt2("VPN_CONNECT_TEST_FAIL_TIMES", 0);
        LogHelper.logLong("time clearConnectTimes");
    }

    /**
     * Keeps only positive ports and caches the raw JSON only if at least one was kept:
     * "[443,0,-1]" gives ["443"] and is cached, while "[]" gives an empty list, is not cached and
     * gets no defaults. Any parse error, including the empty string from a first loadPortAcl,
     * appends the five default ports after whatever was already added.
     */
    public void initPortAcl(String data) {
        portAclList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                int port = jsonArray.getInt(i);
                if (port > 0) {
                    LogHelper.logLong("acl port init:" + port);
                    portAclList.add(String.valueOf(port));
                }
            }
            if (portAclList.size() > 0) {
                DataCache.putString2("VPN_SERVER_PORT_ACL_LIST", data);
            }
        } catch (Exception e) {
            portAclList.add("80");
            portAclList.add("443");
            portAclList.add("5228");
            portAclList.add("53");
            portAclList.add("8080");
        }
    }

    public int getConnectTestFailTimes() {
        return DataCache.getInt2("VPN_CONNECT_TEST_FAIL_TIMES", 0);
    }

    protected void initHttpClient() {
        httpClient = new OkHttpClient.Builder()
                .build();
    }

    /**
     * On a successful parse the raw data is encrypted and cached and the parsed User becomes the
     * current user; the later changes apply to that same object. Because vipEndTimestamp is set to
     * 0, any local expiry above 0 seconds passes the check. The coin balance becomes the larger of
     * the server value and the local one.
     */
    public void updateUserInfo(String data) {
        LogHelper.logLong("updateUserInfo start :" + data);
        try {
            if (!TextUtils.isEmpty(data)) {
                User user1 = User.userFromData(data);
                if (user1 != null) {
                    try {
                        DataCache.putString2("VPN_USER_INFO", CryptoUtils.encrypt(data, new String(secretKey)));
                        LogHelper.logLong("updateUserInfo success ");
                        user = user1;
                        long expiryTime = getVipExpiryTime();
                        user1.setVipEndTimestamp(0);
                        if ((expiryTime / 1000) > user1.getVipEndTimestamp()) {
                            // One day is 86,400,000 ms. An expiry 1.5 days ahead gives days = 1.5,
                            // truncated to 1 and then rounded up to 2; a past expiry gives days of
                            // 0 or less, so the VIP flag from the data stays as it was.
                            float days = (expiryTime - System.currentTimeMillis()) / (float) (1000 * 24 * 3600);
                            if (days > 0) {
                                int itimeleft = (int) days;
                                if (days > itimeleft) {
                                    ++itimeleft;
                                }
                                user1.setTimeLeft(itimeleft);
                                user1.setIsVip(true);
                            }
                        }
                        if (user.getCoins() > getCoins()) {
                            this.setCoins(user.getCoins());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Keeps user non-null for getUserInfo and isShowMoreServer whatever happened above.
        if (user == null) {
            user = new User();
        }
    }

    public int getConnectFailTimes() {
        int failTime = DataCache.getInt2("VPN_CONNECT_FAIL_TIMES", 0);
        LogHelper.logLong("failTimes:" + failTime);
        return failTime;
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    public void saveLastConnectServer(String ip) {
        DataCache.putString2("LAST_CONNECT_SERVER", ip);
        loadBaseServerList();
    }

    /**
     * Reset to 0 by saveConnectedTime after a successful connection; computeConnectBaseTime adds
     * extra time based on it.
     */
    public void incrConnectFailTimes() {
        try {
            int failTime = getConnectFailTimes();
            failTime += 1;
            DataCache.putInt2("VPN_CONNECT_FAIL_TIMES", failTime);
            LogHelper.logLong("time incrConnectTimes:" + this.getConnectFailTimes());
        } catch (Exception e) {

        }
    }

    private String customTag = "";

    private boolean umengInited = false;

    /**
     * The flag is set only when AdManager.showExitInterstitial returns true, so a false result
     * lets the next call try again.
     */
    public void initUmeng() {
        if (umengInited) {
            LogHelper.logLong("Umeng has init");
            return;
        }
        if (AdManager.getInstance().showExitInterstitial(this)) {
            LogHelper.logLong("Umeng init success");
            umengInited = true;
        }
    }

    public void setCustomTag(String customTag) {
        this.customTag = customTag;
    }

    /**
     * Base is the ceiling of the average connected time, clamped to 15..50, plus an amount set by
     * the failure count: 5 from 2 failures, 10 from 4, and base + 2 * (failures - 7) above 6. An
     * average of 12.3 with 3 failures gives 15 + 5 = 20; an average of 30 with 9 failures gives 30
     * + (30 + 4) = 64. An exception keeps whatever was computed so far, 15 if the average fails.
     */
    public int computeConnectBaseTime() {
        int baseTimer = 15;
        try {
            double cTime = ConnectedTime.average(ConnectedTime.class, "connectedTime");
            List<ConnectedTime> l = ConnectedTime.findAll(ConnectedTime.class);
            int connectedTime = (int) Math.ceil(cTime);
            LogHelper.logLong("connectedTime1 size:" + l.size() + ",avgConnected:" + connectedTime);
            HashMap<String, Object> connectedTimeMap = new HashMap<>();
            connectedTimeMap.put("avgtime", connectedTime);
            if (connectedTime > 15) {
                baseTimer = connectedTime;
            }

            if (connectedTime > 50) {
                baseTimer = 50;
            }
            LogHelper.logLong("Connect baseTime:" + baseTimer);

            int failTimeAdd = 0;
            int failTimes = getConnectFailTimes();
            if (failTimes >= 2) {
                failTimeAdd = 5;
            }
            if (failTimes >= 4) {
                failTimeAdd = 10;
            }

            if (failTimes > 6) {
                failTimeAdd = baseTimer + 2 * (failTimes - 7);
            }
            baseTimer += failTimeAdd;
        } catch (Exception e) {

        }
        return baseTimer;
    }

    /**
     * An empty input uses the built-in host list. A parsed list that is not empty is cached and
     * replaces the current one, and an empty result falls back to the built-in hosts. Then the
     * last connected server on port 8880 is put first, and the backup host is put first if it is
     * not yet present.
     */
    public void updateBaseServerList(String data) {
        LogHelper.logLong("updateBaseServerList start:" + data);
        if (TextUtils.isEmpty(data)) {
            data = "[\"https://api.example/\",\"https://backup.example/\", \"http://203.0.113.10/\", \"http://203.0.113.20/\"]";
        }
        Type listType = new TypeToken<ArrayList<String>>() {
        }.getType();
        List<String> list = new Gson().fromJson(data, listType);
        if (list != null && list.size() > 0 && !TextUtils.isEmpty(data)) {
            DataCache.putString2("BASE_SERVER_LIST", data);
            baseServerList = list;
            LogHelper.logLong("updateBaseServerList success");
        }
        if (baseServerList.size() <= 0) {
            baseServerList = new Gson().fromJson("[\"https://api.example/\",\"https://backup.example/\", \"http://203.0.113.10/\", \"http://203.0.113.20/\"]", listType);
        }

        String lastConnectServer = getLastConnectServer();
        if (!TextUtils.isEmpty(lastConnectServer)) {
            baseServerList.add(0, "http://" + lastConnectServer + ":8880/");
        }

        int backupFound = 0;
        for (int i = 0; i < baseServerList.size(); i++) {
            String host = baseServerList.get(i);
            if (host.indexOf("https://backup.example") >= 0) {
                backupFound = 1;
                break;
            }
        }
        if (backupFound == 0) {
            baseServerList.add(0, "https://backup.example/");
        }

        for (int i = 0; i < baseServerList.size(); i++) {
            String host = baseServerList.get(i);
            baseServerList.set(i, host);
        }
    }

    public boolean isUmengInited() {
        return umengInited;
    }


    public ConfigBean getConfigBean() {
        return configBean;
    }

    public long getLastUseCoins() {
        return DataCache.getLong2("LAST_USE_COINS", 0L);
    }

    /**
     * Reloads right after storing, so configBean reflects the new config at once.
     */
    public void saveAdConfig(String data) {
        LogHelper.logLong("saveAdConfig:" + data);
        DataCache.putString2("CONFIG_AD", data);
        loadAdConfig();
    }

    public void loadBaseServerList() {
        String data = DataCache.getString2("BASE_SERVER_LIST", "");
        updateBaseServerList(data);
    }

    public int getVipTimes() {
        return vipTimes;
    }

    public User getUserInfo() {
        if (user != null) {
            return user;
        }
        return new User();
    }

    /**
     * The native call gets the device id once per process; later calls return the cached string.
     */
    public String getNetWorkConfig() {
        if (netWork == null) {
            String deviceId = DeviceInfo.getInstance(this).getDeviceId();
            netWork = getNetWork(deviceId);
        }
        return netWork;
    }

    /**
     * 900 is the balance reported when nothing has been stored yet.
     */
    public int getCoins() {
        return DataCache.getInt2("COINS_VALUES", 900);
    }

    public void initPhoneInfo() {
        DeviceInfo deviceInfo = DeviceInfo.getInstance(this);
        phoneInfo = deviceInfo.getInfoParam();
        LogHelper.logLong("PhoneInfoQuery stst:" + phoneInfo);
    }

    public ServerModel getSelectedServer() {
        return selectedServer;
    }

    /**
     * Java binds && tighter than ||, so init() runs when the parsed bean is non-null and lacks adm
     * or aid, or whenever ainvite is null. Parse errors are caught, and the final check keeps
     * configBean non-null.
     */
    public void loadAdConfig() {
        try {
            String config = DataCache.getString2("CONFIG_AD", "");
            if (!TextUtils.isEmpty(config)) {
                configBean = new Gson().fromJson(config, ConfigBean.class);
                if (configBean != null && (configBean.getAdm() == null || configBean.getAid() == null) || configBean.getAinvite() == null) {
                    configBean.init();
                    LogHelper.logLong("ConfigBean update success sConfig init");
                }
                LogHelper.logLong("HomeShowInterstitialprobability:" + configBean.getAdm().getHomeShowInterstitialprobability());
                LogHelper.logLong("adconfig in shared");
            }
        } catch (Exception e) {
            LogHelper.logLong("ConfigBean error," + e.getMessage());
            e.printStackTrace();
        }
        if (configBean == null) {
            configBean = new ConfigBean();
            configBean.init();
        }
    }

    /**
     * Without a stored list it parses a built-in JSON array of eleven package entries with empty
     * appName; a parse error returns an empty list.
     */
    public List<TorrentApp> getTorrentApps() {
        List<TorrentApp> list = new ArrayList<>();
        try {
            String torrentList = DataCache.getString2("TORRENT_LIST", "");
            if (torrentList == null || TextUtils.isEmpty(torrentList)) {
                torrentList = "[\n" +
                        "    {\n" +
                        "        \"packageName\": \"com.utorrent.client\",\n" +
                        "        \"appName\": \"\"\n" +
                        "    },\n" +
                        "    {\n" +
                        "        \"packageName\": \"hu.tagsoft.ttorrent.lite\",\n" +
                        "        \"appName\": \"\"\n" +
                        "    },\n" +
                        "    {\n" +
                        "        \"packageName\": \"com.fgrouptech.kickasstorrents\",\n" +
                        "        \"appName\": \"\"\n" +
                        "    },\n" +
                        "    {\n" +
                        "        \"packageName\": \"megabyte.dm\",\n" +
                        "        \"appName\": \"\"\n" +
                        "    },\n" +
                        "    {\n" +
                        "        \"packageName\": \"com.vuze.torrent.downloader\",\n" +
                        "        \"appName\": \"\"\n" +
                        "    },\n" +
                        "    {\n" +
                        "        \"packageName\": \"dwleee.torrentsearch\",\n" +
                        "        \"appName\": \"\"\n" +
                        "    },\n" +
                        "    {\n" +
                        "        \"packageName\": \"com.oidapps.bittorrent\",\n" +
                        "        \"appName\": \"\"\n" +
                        "    },\n" +
                        "    {\n" +
                        "        \"packageName\": \"com.delphicoder.flud\",\n" +
                        "        \"appName\": \"\"\n" +
                        "    },\n" +
                        "    {\n" +
                        "        \"packageName\": \"com.indris.yifytorrents\",\n" +
                        "        \"appName\": \"\"\n" +
                        "    },\n" +
                        "    {\n" +
                        "        \"packageName\": \"com.AndroidA.DroiDownloader\",\n" +
                        "        \"appName\": \"\"\n" +
                        "    },\n" +
                        "    {\n" +
                        "        \"packageName\": \"torrent\",\n" +
                        "        \"appName\": \"\"\n" +
                        "    }\n" +
                        "]";
            }
            list = TorrentApp.arrayFromData(torrentList);
            return list;
        } catch (Exception e) {

        }
        return new ArrayList<>();

    }

    public List<String> getBaseServerList() {
        return baseServerList;
    }

    /**
     * The default is the same eleven package names as a plain JSON string array; a parse error
     * returns an empty list.
     */
    public List<String> getTorrentConfigList() {
        try {
            String torrentConfigList = DataCache.getString2("TORRENT_CONFIG_LIST", "[ \"com.utorrent.client\", \"hu.tagsoft.ttorrent.lite\", \"com.fgrouptech.kickasstorrents\", \"megabyte.dm\", \"com.vuze.torrent.downloader\", \"dwleee.torrentsearch\", \"com.oidapps.bittorrent\", \"com.delphicoder.flud\", \"com.indris.yifytorrents\", \"com.AndroidA.DroiDownloader\", \"torrent\" ]");
            Type listType = new TypeToken<ArrayList<String>>() {
            }.getType();
            List<String> list = new Gson().fromJson(torrentConfigList, listType);
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Reloads once when empty; the list returned can still be empty if no source gives servers.
     */
    public List<ServerModel> getVpnServerList() {
        if (vpnServerList == null || vpnServerList.size() == 0) {
            loadVpnServerList();
        }
        return vpnServerList;
    }

    public List<ServerModel> getVpnBrowserServerList() {
        if (browserServerList == null || browserServerList.size() == 0) {
            loadVpnBrowserServerList();
        }
        return browserServerList;
    }

    /**
     * On the first run, with nothing cached, it picks one encrypted list from the bundled "config"
     * asset, decrypts it with aesKey and records the asset's listver. Then a remote "slist" with a
     * higher listver replaces it with its decrypted "data"; a missing or bad remote value leaves
     * the local list. updateVpnServerList caches the result, so later starts take the cached path.
     */
    public void loadVpnServerList() {
        String vpnServerList = DataCache.getString2("VPN_SERVER_LIST", "");
        LogHelper.logLong("updateVpnServerList start222");
        if (vpnServerList == null || TextUtils.isEmpty(vpnServerList)) {
            LogHelper.logLong("updateVpnServerList start 3");
            int m = 1;
            try {
                String imei = DeviceInfo.getInstance(this).getImei();
                if (TextUtils.isEmpty(imei)) {
                    imei = "1";
                }
                // The char code of the first IMEI character is the index: a leading '3' is 51,
                // which with 4 bundled lists picks 51 % 4 = 3. An empty IMEI becomes "1" (code
                // 49); an exception leaves m at 1.
                m = imei.charAt(0);
            } catch (Exception e) {

            }
            String configData = ConfigFileReader.read(this, "config");
            try {
                JSONObject jsonObject = new JSONObject(configData);
                JSONArray jsonArray = jsonObject.getJSONArray("list");
                // the first IMEI character picks one of the bundled lists
                vpnServerList = jsonArray.getString(m % jsonArray.length());
                // The browser loader writes this same key, so whichever loader runs last sets the
                // version both compare against.
                DataCache.putInt2("LAST_LIST_VER", jsonObject.getInt("listver"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                vpnServerList = CryptoUtils.decrypt(vpnServerList, new String(aesKey));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        int listver = DataCache.getInt2("LAST_LIST_VER", 0);
        try {
            String remoteList = FirebaseRemoteConfig.getInstance().getString("slist");
            JSONObject rjo = new JSONObject(remoteList);
            int remoteVer = rjo.getInt("listver");
            if (remoteVer > listver) {
                vpnServerList = CryptoUtils.decrypt(rjo.getString("data"), new String(aesKey));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateVpnServerList(vpnServerList);
    }

    /**
     * Same steps as loadVpnServerList, using the "config_browser" asset and the remote "bdata"
     * field, with the shared LAST_LIST_VER key.
     */
    public void loadVpnBrowserServerList() {
        String vpnServerList = DataCache.getString2("VPN_BROWSER_SERVER_LIST", "");
        LogHelper.logLong("updateVpnBrowserServerList start222");
        if (vpnServerList == null || TextUtils.isEmpty(vpnServerList)) {
            LogHelper.logLong("updateVpnBrowserServerList start 3");
            int m = 1;
            try {
                String imei = DeviceInfo.getInstance(this).getImei();
                if (TextUtils.isEmpty(imei)) {
                    imei = "1";
                }
                m = imei.charAt(0);
            } catch (Exception e) {

            }
            String configData = ConfigFileReader.read(this, "config_browser");
            try {
                JSONObject jsonObject = new JSONObject(configData);
                JSONArray jsonArray = jsonObject.getJSONArray("list");
                vpnServerList = jsonArray.getString(m % jsonArray.length());
                DataCache.putInt2("LAST_LIST_VER", jsonObject.getInt("listver"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                vpnServerList = CryptoUtils.decrypt(vpnServerList, new String(aesKey));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        int listver = DataCache.getInt2("LAST_LIST_VER", 0);
        try {
            String remoteList = FirebaseRemoteConfig.getInstance().getString("slist");
            JSONObject rjo = new JSONObject(remoteList);
            int remoteVer = rjo.getInt("listver");
            if (remoteVer > listver) {
                vpnServerList = CryptoUtils.decrypt(rjo.getString("bdata"), new String(aesKey));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateVpnBrowserServerList(vpnServerList);
    }

    /**
     * True for a VIP user, when markAppStarted has run, when the app was updated since install
     * (the two install times differ), or when the package lookup fails; otherwise the user's own
     * flag decides.
     */
    public boolean isShowMoreServer() {
        LogHelper.logLong("isShowMoreServer start");
        if (user != null && user.isIsVip()) {
            LogHelper.logLong("isShowMoreServer isVip");
            return true;
        }

        PackageManager pm = this.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(this.getPackageName(), 0);
            boolean flag = DataCache.getBoolean2("START_APP_FLAG", false);
            System.out.println("pi.firstInstallTime:" + pi.firstInstallTime + ",pi.lastUpdateTime:" + pi.lastUpdateTime + ",mUser.isShowMoreServer():" + user.isShowMoreServer());
            if (flag || pi.firstInstallTime != pi.lastUpdateTime) {
                return true;
            }
            return (user != null && user.isShowMoreServer());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return true;
        }
    }

    public List<String> getPortAclList() {
        return portAclList;
    }

    /**
     * An empty cache makes JSON parsing fail in initPortAcl, which then falls back to the default
     * ports.
     */
    public void loadPortAcl() {
        String strConfig = DataCache.getString2("VPN_SERVER_PORT_ACL_LIST", "");
        initPortAcl(strConfig);
    }

    /**
     * Uses the outer instance's atomic timestamps, so the throttles hold across every broadcast it
     * receives.
     */
    class ConnectTimesReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            long now = System.currentTimeMillis();
            long last = 0;
            String action = intent.getAction();
            if (action.equals("ACTION_REWARDED_VIDEO_REWARDED")) {
                // getAndSet moves the timestamp even for a dropped event, so rewards arriving
                // under 500 ms apart keep being dropped. An accepted reward adds incrTimes, or 1
                // if the extra is absent, and then announces the new count.
                last = lastRewardTime.getAndSet(now);
                if ((now - last) < 500) {
                    return;
                }
                int incrTimes = intent.getIntExtra("incrTimes", 1);
                lastRewardTime.set(now);
                int times = getFreeVipConnectTimes();
                DataCache.putSecureInt("FREE_VIP_CONNECT_TIMES", times + incrTimes);
                LocalBroadcastManager.getInstance(getInstance()).sendBroadcast(new Intent("ACTION_FREE_VIP_TIMES_UPDATE"));
            } else if (action.equals("ACTION_FREE_VIP_TIMES_DECR")) {
                // The same throttle applies to decrements; the count is floored at 0, so 0 minus 1
                // is stored as 0.
                last = lastDecrTime.getAndSet(now);
                if ((now - last) < 500) {
                    return;
                }
                lastDecrTime.set(now);
                int times = getFreeVipConnectTimes();
                times = times - 1;
                if (times <= 0) {
                    times = 0;
                }
                DataCache.putSecureInt("FREE_VIP_CONNECT_TIMES", times);
                LocalBroadcastManager.getInstance(getInstance()).sendBroadcast(new Intent("ACTION_FREE_VIP_TIMES_UPDATE"));
            }
        }
    }
}
