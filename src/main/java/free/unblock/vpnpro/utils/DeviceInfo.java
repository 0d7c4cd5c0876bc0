/*
 * Gathers device and app details and packs them into the info parameter that the app sends to its
 * server. getInstance must run before the instance methods, because it stores the Context that the
 * Android ID, version code and package name lookups read. getInfoParam joins locale, version code,
 * package name, Android ID, system version, a cached referrer and two CPU fields into a query
 * string. It Base64-encodes that string and URL-encodes the result. Most lookups return "", -1 or
 * "none" instead of throwing.
 */
package free.unblock.vpnpro.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import free.unblock.vpnpro.xSocksApplication;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Locale;

public class DeviceInfo {
    private static TelephonyManager telephonyManager;
    private static Context appContext;
    private static DeviceInfo instance;

    /**
     * Only the first call stores the Context and the TelephonyManager; the context passed on any
     * later call is ignored.
     */
    public static DeviceInfo getInstance(Context context) {
        if (instance == null) {
            appContext = context;
            instance = new DeviceInfo();
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        return instance;
    }

    /**
     * url encode
     *
     * @param url
     * @return url encoded
     */
    public static String urlEncode(String url) {
        // A null input becomes ""; if encoding throws, the input comes back unchanged. URLEncoder
        // turns spaces into '+'.
        if (url != null) {
            try {
                url = URLEncoder.encode(url, "UTF-8");
            } catch (Exception e) {
                return url;
            }
        } else {
            return "";
        }
        return url;
    }

    /**
     * 获取应用包名
     *
     * @return
     */
    public static String getPackageName() {
        if (appContext != null) {
            return appContext.getPackageName();
        } else {
            return "";
        }
    }

    /**
     * imei 占位，始终返回空字符串
     *
     * @return
     */
    public String getImei() {
        return "";
    }

    /**
     * imsi 占位，始终返回空字符串
     *
     * @return
     */
    public String getImsi() {
        return "";
    }

    /**
     * 账号占位，始终返回空字符串
     *
     * @return
     */
    public String getAccount() {
        return "";
    }

    /**
     * 获取Android ID
     *
     * @return
     */
    public String getAndroidId() {
        try {
            String androidid = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            LogHelper.logLong("androidid:" + androidid);
            return androidid;
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * 读取 /proc/cpuinfo 的前两行
     *
     * @return cpu info
     */
    public String[] getCpuInfo() {
        // cpuInfo[0] gets every word from the third onward of the first line, each followed by a
        // space; cpuInfo[1] gets the third word of the second line. For example, "processor : 0"
        // gives "0 ", and "BogoMIPS : 38.40" gives "38.40". On an IOException, whatever was filled
        // so far is returned.
        String cpuInfoPath = "/proc/cpuinfo";
        String line;
        String[] cpuInfo = {"", ""};
        String[] fields;
        try {
            FileReader fr = new FileReader(cpuInfoPath);
            BufferedReader reader = new BufferedReader(fr, 8192);
            line = reader.readLine();
            fields = line.split("\\s+");
            for (int i = 2; i < fields.length; i++) {
                cpuInfo[0] = cpuInfo[0] + fields[i] + " ";
            }
            line = reader.readLine();
            fields = line.split("\\s+");
            cpuInfo[1] += fields[2];
            reader.close();
        } catch (IOException e) {
            return cpuInfo;
        }
        return cpuInfo;
    }

    /**
     * 获取应用版本号
     *
     * @return versionCode
     */
    public int getVersionCode() {
        try {
            // -1 means the package lookup threw, which includes the case where no Context was
            // stored.
            return appContext.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * 获取设备标识：优先 Android ID，其次 imei，否则返回 none
     *
     * @return
     */
    public String getDeviceId() {
        String ret;
        getAndroidId();
        // getImei always returns "", so the result is the Android ID when it is non-empty, and
        // "none" otherwise.
        if (!TextUtils.isEmpty(ret = getAndroidId())) {
            return ret;
        }
        if (!TextUtils.isEmpty(ret = getImei())) {
            return ret;
        }
        return "none";
    }

    /**
     * 获取安卓版本号
     *
     * @return
     */
    public String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * 生成发送给服务器的设备信息参数（Base64 编码）
     *
     * @return
     */
    public String getInfoParam() {
        String infoParam;
        String[] cpuInfo = getCpuInfo();
        Locale locale = xSocksApplication.getInstance().getResources().getConfiguration().locale;
        String lan = locale.getLanguage();
        String country = locale.getCountry();
        // Language and country are joined with a hyphen: en and US give "en-US", and an empty
        // country gives "en-".
        String language = lan + "-" + country;
        String device = getImei();
        // aver and api are fixed values. uhash, appcode, pkg and androidid are appended as they
        // are, while the remaining values go through urlEncode.
        infoParam = "language=" + language
                + "&aver=9"
                + "&api=" + 3
                + "&uhash=" + xSocksApplication.getInstance().getNetWorkConfig()
                + "&appcode=" + getVersionCode()
                + "&pkg=" + getPackageName()
                + "&androidid=" + getAndroidId()
                + "&imei=" + urlEncode(device)
                + "&imsi=" + urlEncode(getImsi())
                + "&acc=" + urlEncode(getAccount())
                + "&sver=" + urlEncode(getSystemVersion())
                + "&referrer=" + urlEncode(DataCache.getString2("CHANNEL_REFERRER", ""));
        if (cpuInfo != null) {
            if (cpuInfo[0] != null) {
                // Each CPU field is URL-encoded on its own, so the trailing space in cpu1 becomes
                // '+' before the whole string is Base64-encoded.
                infoParam += "&cpu1=" + urlEncode(cpuInfo[0]);
            }
            if (cpuInfo[1] != null) {
                infoParam += "&cpu2=" + urlEncode(cpuInfo[1]);
            }
        }
        byte[] byteStr;
        // Base64.DEFAULT wraps lines at 76 characters and adds a trailing newline; the outer
        // urlEncode turns each newline into %0A.
        byteStr = infoParam.getBytes();
        // The product value is a fixed literal; only the info part depends on the device.
        infoParam = "product=FlashVPN&info=" + urlEncode(new String(Base64.encode(byteStr, Base64.DEFAULT)));
        return infoParam;
    }
}
