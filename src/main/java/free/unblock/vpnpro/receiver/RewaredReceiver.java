package free.unblock.vpnpro.receiver;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.gson.Gson;

import free.unblock.vpnpro.R;
import free.unblock.vpnpro.ads.RewardedVideoManager;
import free.unblock.vpnpro.model.RewaredShowTime;
import free.unblock.vpnpro.utils.AdEventReporter;
import free.unblock.vpnpro.utils.DataCache;
import free.unblock.vpnpro.utils.LogHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RewaredReceiver extends BroadcastReceiver {

    public static String tag = "RewaredReceiver";

    private static String channelId = "channel_id";

    @Override
    public void onReceive(final Context context, Intent intent) {
        String msg = "";
        LogHelper.logLong("RewaredReceiver action:" + intent.getAction());

        channelId = context.getPackageName() + ":RewaredReceiver";
        long lastShowTime = DataCache.getLong2("REWARED_PUSH_LAST_TIME", 0);

        if(System.currentTimeMillis() - lastShowTime > 1000 * 60 *30 * 60) {
            msg = "RewaredReceiver Check lastShowTime : YES";
            LogHelper.logLong(msg);
            int showTimes = getTodayShowTimes();
            if(showTimes >= 2) {
                msg = "RewaredReceiver Check getTodayShowTimes : NO";
            }else {
                loadAndShowPush(context);
                msg = "RewaredReceiver Check getTodayShowTimes : YES";
            }
            LogHelper.logLong(msg);
        }else {
            msg = "RewaredReceiver Check lastShowTime : NO";
            LogHelper.logLong(msg);
        }
    }

    protected void markShown() {
        incrementTodayShowTimes();
        DataCache.putLong2("REWARED_PUSH_LAST_TIME", System.currentTimeMillis());
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void showPushNotice(Context context)  {
        LogHelper.logLong("RewaredReceiver showPushNotice");
        Notification notification ;
        NotificationChannel channel = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel = new NotificationChannel(channelId,tag, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.setShowBadge(false);
        }

        Intent intent = new Intent(context, NotificationClickReceiver.class);
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = new Notification.Builder(context, channelId)
                    .setContentTitle(context.getResources().getString(R.string.reward_ad_play_title))
                    .setContentText(context.getResources().getString(R.string.reward_ad_play_content))
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.ic_logo)
                    .setColor(Color.parseColor("#FEDA26"))
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.mipmap.ic_launcher))
                    .setAutoCancel(true)
                    .setContentIntent(pIntent)
                    .build();
        }else {
            notification = new NotificationCompat.Builder(context)
                    .setContentTitle(context.getResources().getString(R.string.reward_ad_play_title))
                    .setContentText(context.getResources().getString(R.string.reward_ad_play_content))
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.ic_logo)
                    .setColor(Color.parseColor("#FEDA26"))
                    .setAutoCancel(true)
                    .setContentIntent(pIntent)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.mipmap.ic_launcher))
                    .build();
        }

        NotificationManager manager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(channel);
        }
        manager.notify(1, notification);
        markShown();
        AdEventReporter.reportAdEvent(AdEventReporter.admobName,AdEventReporter.videoPushAltName, AdEventReporter.videoPushShowName);
    }

    public String today() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd");
        Date date = new Date();
        return dateFormat.format(date);
    }

    public void loadAndShowPush(final Context context){
        if (RewardedVideoManager.getInstance().isRewardedVideoReady()) {
            LogHelper.logLong("RewaredReceiver showPushNotice isLoadRewardedVideoAd");
            showPushNotice(context);
        } else {
            RewardedVideoManager.getInstance().loadRewardedVideoAd(context, true, new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    LogHelper.logLong("RewaredReceiver showPushNotice isLoadRewardedVideoAd 2");
                    showPushNotice(context);
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int i) {

                }

                @Override
                public void onRewarded(RewardItem rewardItem) {

                }

                @Override
                public void onRewardedVideoAdOpened() {

                }

                @Override
                public void onRewardedVideoStarted() {

                }

                @Override
                public void onRewardedVideoAdLeftApplication() {

                }

                @Override
                public void onRewardedVideoAdClosed() {

                }

                @Override
                public void onRewardedVideoCompleted() {

                }

            });
        }
    }

    //获取今日展示的次数
    public int getTodayShowTimes() {
        String today = today();
        String rewaredShowTime = DataCache.getString2("REWARED_PUSH_TODAY_SHOW_TIMES","");
        Gson gson = new Gson();
        RewaredShowTime save = gson.fromJson(rewaredShowTime, RewaredShowTime.class);
        if(save != null) {
            if(save.getShowdate().equals(today)) {
                if(save.getShowdate().equals(today)) {
                    return save.getShowtimes();
                }
            }
        }
        return 0;
    }

    //增加今日展示的次数
    public void incrementTodayShowTimes() {
        String today = today();
        int showtimes = getTodayShowTimes();
        RewaredShowTime save = new RewaredShowTime();
        save.setShowdate(today);
        save.setShowtimes(showtimes + 1);
        Gson gson = new Gson();
        String rewaredShowTime = gson.toJson(save);
        DataCache.putString2("REWARED_PUSH_TODAY_SHOW_TIMES",rewaredShowTime);
    }

}
