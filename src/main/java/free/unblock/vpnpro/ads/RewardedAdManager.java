package free.unblock.vpnpro.ads;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import free.unblock.vpnpro.utils.AdEventReporter;
import free.unblock.vpnpro.utils.AppUtils;
import free.unblock.vpnpro.utils.LogHelper;
import free.unblock.vpnpro.xSocksApplication;

public class RewardedAdManager extends RewardedAd {

    protected static RewardedAdManager INSTANCE = new RewardedAdManager();
    protected long loadIntervalMs = 10_000;//10s

    protected static long lastLoadTime;

    private final xSocksApplication appContext = xSocksApplication.getInstance();
    private RewardedVideoAd rewardedAd;

    static{
        INSTANCE.initAppId();
    }

    private RewardedAdManager(){

    }

    public static RewardedAdManager getInstance(){
        return INSTANCE;
    }

    protected RewardedVideoAdListener callback;

    @Override
    public void loadRewardedAd(Context activity, boolean noLog, RewardedVideoAdListener callback) {
        this.callback = callback;
        if (System.currentTimeMillis() - lastLoadTime < loadIntervalMs && !noLog) {
            LogHelper.logLong("Rewarded Admob not timering");
            return;
        }

        if(isLoaded()){
            LogHelper.logLong("Rewarded Admob is loaded");
            return;
        }

        lastLoadTime = System.currentTimeMillis();
        rewardedAd = MobileAds.ʻ(activity);

        rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void ʻ() {
                if(RewardedAdManager.this.callback != null) {
                    RewardedAdManager.this.callback.ʻ();
                }
                LogHelper.logLong("Rewarded Admob onRewardedVideoAdLoaded");
                LocalBroadcastManager.getInstance(appContext).ʻ(new Intent("ACTION_REWARDED_VIDEO_LOADED"));
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                if(RewardedAdManager.this.callback != null) {
                    RewardedAdManager.this.callback.onRewardedVideoAdFailedToLoad(i);
                }
                LogHelper.logLong("Rewarded Admob onRewardedVideoAdFailedToLoad " + i);
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                if(RewardedAdManager.this.callback != null) {
                    RewardedAdManager.this.callback.onRewarded(rewardItem);
                }
                LogHelper.logLong("Rewarded Admob onRewarded");
                LocalBroadcastManager.getInstance(appContext).ʻ(new Intent("ACTION_REWARDED_VIDEO_REWARDED"));
                AppUtils.openRewardedVipConnect(1);
                AdEventReporter.reportAdEvent(AdEventReporter.admobName, AdEventReporter.videoHomeName, AdEventReporter.playEndName);
            }

            @Override
            public void ʼ() {
                if(RewardedAdManager.this.callback != null) {
                    RewardedAdManager.this.callback.ʼ();
                }
                LogHelper.logLong("REAd onRewardedVideoAdOpened");

            }

            @Override
            public void ʽ() {
                if(RewardedAdManager.this.callback != null) {
                    RewardedAdManager.this.callback.ʽ();
                }
                LogHelper.logLong("Rewarded Admob onRewardedVideoStarted");
                AdEventReporter.reportAdEvent(AdEventReporter.admobName, AdEventReporter.videoHomeName, AdEventReporter.playEventName);
            }

            @Override
            public void ʾ() {
                if(RewardedAdManager.this.callback != null) {
                    RewardedAdManager.this.callback.ʾ();
                }
                LogHelper.logLong("Rewarded Admob onRewardedVideoAdClosed");
                LocalBroadcastManager.getInstance(appContext).ʻ(new Intent("ACTION_REWARDED_VIDEO_CLOSED"));
                loadRewardedAd(activity, true, null);
            }

            @Override
            public void ˈ() {
                if(RewardedAdManager.this.callback != null) {
                    RewardedAdManager.this.callback.ˈ();
                }
                LogHelper.logLong("Rewarded Admob onRewardedVideoAdLeftApplication");

            }

            @Override
            public void ˉ() {
                if(RewardedAdManager.this.callback != null) {
                    RewardedAdManager.this.callback.ˉ();
                }
                LogHelper.logLong("Rewarded Admob onRewardedVideoCompleted");

            }
        });
        LogHelper.logLong("Rewarded Admob start");
        AdRequest adRequest = new AdRequest.Builder().ʼ("YOUR_TEST_DEVICE_ID").build();
        try {
            String adId = FirebaseRemoteConfig.getInstance().ʻ("admob_ad_rewardvideo");
            rewardedAd.loadAd(adId, adRequest);
        }catch (Exception e){
        }

    }

    public void initAppId(){
        try {
            FirebaseRemoteConfig.getInstance().ʻ("admob_ad_appid");
        }catch (Exception e){
        }
    }

    public boolean isLoaded() {
        if(rewardedAd != null)
            return rewardedAd.ʻ();

        return false;
    }

    // shows the ad when it is loaded
    @Override
    public boolean isRewardedAdLoaded() {
        if (isLoaded()) {
            rewardedAd.ʼ();
            return true;
        }
        return false;
    }
}
