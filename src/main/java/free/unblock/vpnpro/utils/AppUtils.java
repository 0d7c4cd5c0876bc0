/*
 * Holds static helpers that share no state apart from the application singleton. They cover unit
 * and byte conversion, text formatting, launching screens and store pages, the clipboard,
 * foreground and package checks, and the coin ledger. The ledger helpers save a CoinsHistory row
 * with isUpload 0; a credit also passes the amount to app.addCoins and opens CoinsActivity.
 * notifyCoinsUpdated tells open screens to refresh through a local ACTION_UPDATE_COINS_UI
 * broadcast. Helpers that start activities from the application context add
 * FLAG_ACTIVITY_NEW_TASK, and several of them swallow launch exceptions, so a failure does nothing
 * visible.
 */
package free.unblock.vpnpro.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import free.unblock.vpnpro.ads.AdManager;
import free.unblock.vpnpro.ads.RewardAdHelper;
import free.unblock.vpnpro.model.CoinsHistory;
import free.unblock.vpnpro.ui.CoinsActivity;
import free.unblock.vpnpro.ui.GOVIPSubscribeActivity;
import free.unblock.vpnpro.ui.JoinUSActivity;
import free.unblock.vpnpro.ui.RewardedFreeVipConnectTimeActivity;
import free.unblock.vpnpro.ui.VIPActivity;
import free.unblock.vpnpro.ui.VIPSubscribeActivity;
import free.unblock.vpnpro.ui.purchase.VipAppLauncher;
import free.unblock.vpnpro.xSocksApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class AppUtils {
    private static String logTag = "xSocks";

    public static int dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 before truncating rounds to the nearest pixel. Example: 10.3 dp at density
        // 2.0 gives 20.6 + 0.5 = 21.1, which becomes 21.
        int px = (int) (dp * (displayMetrics.density) + 0.5f);

        return px;
    }

    /**
     * Reads the first four bytes as a big-endian int and ignores any bytes after them. Example:
     * {0,0,1,2} gives 258. Masking with 0xff stops sign extension of negative bytes.
     */
    public static int bytesToInt(byte[] b) {
        int n = (b[3] & 0xff) | (b[2] & 0xff) << 8 | (b[1] & 0xff) << 16 | (b[0] & 0xff) << 24;
        return n;
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        Spanned result;
        // FROM_HTML_MODE_LEGACY exists only from API 24, so older releases use the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    /**
     * Splits into whole minutes and leftover seconds, with no hour unit. Examples: 125 gives "2m
     * 5s", 45 gives "45s" and 3700 gives "61m 40s".
     */
    public static String formatSeconds(long left) {
        String val = "";
        if (left >= 60) {
            val = String.valueOf(left / 60) + "m ";
            left = left % 60;
        }
        val += String.valueOf(left) + "s";
        return val;
    }

    public static String trimTrailingChar(String str, char c) {
        char[] chars = str.toCharArray();
        int size = chars.length;
        while (size > 0 && chars[size - 1] == c) {
            size--;
        }
        // Returns the original string when nothing was trimmed. Example: "1.500" with '0' gives
        // "1.5", and a string made only of c gives "".
        return size < chars.length ? str.substring(0, size) : str;
    }

    public static void openRewardedVipConnect(int incrTimes) {
        xSocksApplication app = xSocksApplication.getInstance();
        Intent intent = new Intent(app, RewardedFreeVipConnectTimeActivity.class);
        intent.putExtra("incrTimes", incrTimes);
        // Starting an activity from the application context, not an Activity, needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
    }

    /**
     * Saves the credit row before opening CoinsActivity, so a screen reading the newest credit,
     * such as the countdown, sees this claim. The activity gets the amount as "CoinsVal" and the
     * ad choice as "IsShowAd".
     */
    public static void addCreditAndShowCoins(int coins, boolean isShowAd) {
        CoinsHistory last = new CoinsHistory();
        last.setCoins(coins);
        last.setCreditDate(new Date());
        last.setIsUpload(0);
        last.setType(CoinsHistory.TYPE_CREDIT);
        last.save();

        xSocksApplication app = xSocksApplication.getInstance();
        app.addCoins(coins);

        Intent intent = new Intent(app, CoinsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("CoinsVal", coins);
        intent.putExtra("IsShowAd", isShowAd);
        app.startActivity(intent);

    }

    /**
     * Exceptions from building or starting the VIP screen are caught and dropped, so a failed
     * launch leaves the caller's screen unchanged.
     */
    public static void openVipPage(Activity activity) {

        try {
            if (!TextUtils.isEmpty("free.unblock.pro.flashvpn.vip")) {
                new VipAppLauncher(activity).launchVip();
            } else {
                Intent intent;
                if ("FlashVPN".equals("GoVPN")) {
                    intent = new Intent(activity, GOVIPSubscribeActivity.class);
                } else if ("FlashVPN".equals("HotVPNNew")) {
                    intent = new Intent(activity, VIPSubscribeActivity.class);
                } else {
                    intent = new Intent(activity, VIPActivity.class);
                }
                activity.startActivity(intent);
            }

        } catch (Exception ex) {
        }
    }

    public static void showAdOptional(Activity activity, boolean isShowCompletePrompt) {
        new RewardAdHelper(activity).showRewardAdWithPrompt(isShowCompletePrompt);
    }

    public static void rateApp(Context context) {
        AppUtils.openPlayStoreOrAny(context,
                context.getPackageName());
    }

    public static void shareText(Context c, String title, String text) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.setType("text/plain");
        c.startActivity(Intent.createChooser(shareIntent, title));
    }

    /**
     * Copies line by line and ends every line with "\n", so CRLF input becomes LF and a last line
     * without a terminator gains one. Flushing and closing the streams are left to the caller.
     */
    public static void copyStream(InputStreamReader isr, OutputStreamWriter osw)
            throws IOException {
        BufferedReader br = new BufferedReader(isr);
        String l;
        while ((l = br.readLine()) != null) {
            osw.write(l + "\n");
        }
    }

    /**
     * The broadcast is sent whether or not the interstitial is shown; showAd only adds the ad
     * before it.
     */
    public static void notifyCoinsUpdated(boolean showAd) {
        xSocksApplication app = xSocksApplication.getInstance();
        if (showAd) {
            LogHelper.logLong("REAd notShowAd ");
            AdManager.getInstance().showInterstitialThenReload(app);
        }

        LocalBroadcastManager.getInstance(app)
                .sendBroadcast(new Intent("ACTION_UPDATE_COINS_UI"));
    }

    public static boolean isAppInForeground() {
        boolean isBackground = true;
        try {
            ActivityManager am = (ActivityManager) xSocksApplication.getInstance()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // From API 21, the running-process list is used: the app counts as foreground if any
            // process at IMPORTANCE_FOREGROUND lists this package. Older releases compare the top
            // activity of the top task instead.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                List<ActivityManager.RunningAppProcessInfo> runningProcesses =
                        am.getRunningAppProcesses();
                isBackground = true;
                if (runningProcesses != null && runningProcesses.size() > 0) {
                    for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                        if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            for (String activeProcess : processInfo.pkgList) {
                                if (activeProcess.equals(
                                        xSocksApplication.getInstance().getPackageName())) {
                                    isBackground = false;
                                }
                            }
                        }
                    }
                }
            } else {
                List<ActivityManager.RunningTaskInfo> taskInfo =
                        am.getRunningTasks(1);
                isBackground = !(taskInfo != null && taskInfo.size() > 0 && taskInfo.get(0)
                        .topActivity.getPackageName()
                        .equals(xSocksApplication.getInstance().getPackageName()));
            }
        } catch (Exception ex) {
            // isBackground starts true, so an exception thrown before any match reports the app as
            // not in the foreground.
            ex.printStackTrace();
        }
        return !isBackground;
    }

    /**
     * Null or empty names return false without a lookup, and an unknown package returns false via
     * NameNotFoundException. GET_UNINSTALLED_PACKAGES also lets packages uninstalled with their
     * data kept be found.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            //ignore this call, application not found
        }
        return false;
    }

    /**
     * Writes a consume row only and does not change the balance; the caller does the deduction.
     */
    public static void recordConsume(int coins) {
        CoinsHistory last = new CoinsHistory();
        last.setCoins(coins);
        last.setCreditDate(new Date());
        last.setIsUpload(0);
        last.setType(CoinsHistory.TYPE_CONSUME);
        last.save();
    }

    public static void showAdDialog(Activity activity) {
        AppUtils.showAdOptional(activity, true);
    }

    public static void openJoinUs(Context context) {
        try {
            context.startActivity(new Intent(context, JoinUSActivity.class));
        } catch (Exception ex) {
        }
    }

    /**
     * Tries the Play Store app first through a market link. If no activity can handle it, it falls
     * back to the web page, and a failure there propagates to the caller.
     */
    public static void openPlayStore(Context context, String packageName) {
        try {
            String url = "market://details?id=" + packageName;
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.android.vending");
            context.startActivity(intent);
        } catch (Exception e) {
            String url = "https://play.google.com/store/apps/details?id=" + packageName;
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void copyToClipboard(String label) {
        ClipboardManager clipboard = (ClipboardManager) xSocksApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(label);
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static long getLocalTimeMillis() {
        Calendar calendar = Calendar.getInstance();
        long time = calendar.getTimeInMillis();
        TimeZone timeZone = TimeZone.getDefault();
        // getOffset includes any daylight-saving shift at that instant. The result is the local
        // wall-clock time expressed as epoch milliseconds, for example 3,600,000 more than UTC for
        // a zone at +1 hour.
        int offset = timeZone.getOffset(time);
        return time + offset;
    }

    /**
     * Works like openPlayStore, except that a failure of the web fallback is also swallowed, so
     * this never throws.
     */
    public static void openPlayStoreOrAny(Context context, String packageName) {
        try {
            String url = "market://details?id=" + packageName;
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.android.vending");
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                String url = "https://play.google.com/store/apps/details?id=" + packageName;
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception ex2) {
            }
        }

    }

    /**
     * Inverse of bytesToInt, high byte first. Example: 258 gives {0,0,1,2}.
     */
    public static byte[] intToBytes(int i) {
        byte[] result = new byte[4];

        result[0] = (byte) ((i >> 24) & 0xFF);
        result[1] = (byte) ((i >> 16) & 0xFF);
        result[2] = (byte) ((i >> 8) & 0xFF);
        result[3] = (byte) (i & 0xFF);

        return result;
    }

    public static void openUrl(Context context, String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ex) {
        }
    }

    /**
     * Uses ClipData with the fixed label "Label", unlike copyToClipboard, which sets plain text on
     * the application's clipboard service.
     */
    public static void copyLabelToClipboard(Context context, String label) {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", label);
        clipboard.setPrimaryClip(clip);
    }

    private static final Pattern ipv4Pattern = Pattern.compile(
            "^(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)(\\.(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)){3}$");

    /**
     * Matches only the full eight-group form, with one to four hex digits per group.
     */
    private static final Pattern ipv6Pattern = Pattern.compile(
            "^(?:[0-9a-fA-F]{1,4}:){7}[0-9a-fA-F]{1,4}$");

    /**
     * Matches one "::" with optional groups on each side. Example: "fe80::1" and "::" both match.
     */
    private static final Pattern ipv6CompressedPattern = Pattern.compile(
            "^((?:[0-9A-Fa-f]{1,4}(?::[0-9A-Fa-f]{1,4})*)?)::((?:[0-9A-Fa-f]{1,4}(?::[0-9A-Fa-f]{1,4})*)?)$");
}
