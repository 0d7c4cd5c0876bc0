/*
 * Keeps one shared manager for an AdMob rewarded video. loadRewardedAd skips the request when the
 * last load was under loadIntervalMs ago and force is false, or when an ad is already loaded.
 * Otherwise it obtains a RewardedVideoAd, attaches a listener and requests the ad unit named by
 * the Firebase Remote Config key admob_ad_rewardvideo. The listener forwards each event to
 * whatever callback the most recent loadRewardedAd call stored, logs it, and sends local
 * broadcasts on load, reward and close. On a reward it also opens rewarded VIP connect and reports
 * a play-end event. Closing the ad starts a forced reload, and showIfLoaded shows the ad only when
 * the current instance reports it is loaded.
 */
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

    /**
     * Assigned before the static block runs, so initAppId has an instance to act on. Building it
     * also reads xSocksApplication.getInstance() into appContext at class load.
     */
    protected static RewardedAdManager INSTANCE = new RewardedAdManager();
    /**
     * Minimum gap between non-forced load requests. Because lastLoadTime starts at 0, the first
     * call always passes this check.
     */
    protected long loadIntervalMs = 10_000;//10s

    /**
     * Static, so the throttle is measured from the last request made through any instance.
     */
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
    public void loadRewardedAd(Context activity, boolean force, RewardedVideoAdListener callback) {
        // Stored before the throttle and loaded checks, so even a call that returns early replaces
        // the callback that receives events from the pending or loaded ad.
        this.callback = callback;
        // Example: a last load at 1,000 ms and a call at 8,000 ms gives 7,000 < 10,000, so the
        // call returns unless force is true.
        if (System.currentTimeMillis() - lastLoadTime < loadIntervalMs && !force) {
            LogHelper.logLong("Rewarded Admob not timering");
            return;
        }

        // Checks the instance from the previous request, so a loaded ad is kept and not requested
        // again.
        if(isLoaded()){
            LogHelper.logLong("Rewarded Admob is loaded");
            return;
        }

        // Recorded before the request is made, so a failed load still blocks non-forced retries
        // for the full interval.
        lastLoadTime = System.currentTimeMillis();
        rewardedAd = MobileAds.getRewardedVideoAdInstance(activity);

        rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                if(RewardedAdManager.this.callback != null) {
                    RewardedAdManager.this.callback.onRewardedVideoAdLoaded();
                }
                LogHelper.logLong("Rewarded Admob onRewardedVideoAdLoaded");
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("ACTION_REWARDED_VIDEO_LOADED"));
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
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("ACTION_REWARDED_VIDEO_REWARDED"));
                AppUtils.openRewardedVipConnect(1);
                AdEventReporter.reportAdEvent(AdEventReporter.admobName, AdEventReporter.videoHomeName, AdEventReporter.playEndName);
            }

            @Override
            public void onRewardedVideoAdOpened() {
                if(RewardedAdManager.this.callback != null) {
                    RewardedAdManager.this.callback.onRewardedVideoAdOpened();
                }
                LogHelper.logLong("REAd onRewardedVideoAdOpened");

            }

            @Override
            public void onRewardedVideoStarted() {
                if(RewardedAdManager.this.callback != null) {
                    RewardedAdManager.this.callback.onRewardedVideoStarted();
                }
                LogHelper.logLong("Rewarded Admob onRewardedVideoStarted");
                AdEventReporter.reportAdEvent(AdEventReporter.admobName, AdEventReporter.videoHomeName, AdEventReporter.playEventName);
            }

            @Override
            public void onRewardedVideoAdClosed() {
                if(RewardedAdManager.this.callback != null) {
                    RewardedAdManager.this.callback.onRewardedVideoAdClosed();
                }
                LogHelper.logLong("Rewarded Admob onRewardedVideoAdClosed");
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("ACTION_REWARDED_VIDEO_CLOSED"));
                // Reuses the context captured by the enclosing call and forces past the throttle.
                // The null argument clears the stored callback, so events from the reloaded ad
                // reach no caller until another loadRewardedAd call sets one.
                loadRewardedAd(activity, true, null);
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                if(RewardedAdManager.this.callback != null) {
                    RewardedAdManager.this.callback.onRewardedVideoAdLeftApplication();
                }
                LogHelper.logLong("Rewarded Admob onRewardedVideoAdLeftApplication");

            }

            @Override
            public void onRewardedVideoCompleted() {
                if(RewardedAdManager.this.callback != null) {
                    RewardedAdManager.this.callback.onRewardedVideoCompleted();
                }
                LogHelper.logLong("Rewarded Admob onRewardedVideoCompleted");

            }
        });
        LogHelper.logLong("Rewarded Admob start");
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        // An exception from Remote Config or loadAd is swallowed, and lastLoadTime stays advanced
        // even though the request may not have been sent.
        try {
            String adId = FirebaseRemoteConfig.getInstance().getString("admob_ad_rewardvideo");
            rewardedAd.loadAd(adId, adRequest);
        }catch (Exception e){
        }

    }

    /**
     * Called from the static initializer, and any exception from Remote Config is ignored.
     */
    public void initAppId(){
        try {
            FirebaseRemoteConfig.getInstance().getString("admob_ad_appid");
        }catch (Exception e){
        }
    }

    /**
     * False until the first load request has created an instance.
     */
    public boolean isLoaded() {
        if(rewardedAd != null)
            return rewardedAd.isLoaded();

        return false;
    }

    // shows the ad when it is loaded
    @Override
    public boolean showIfLoaded() {
        if (isLoaded()) {
            rewardedAd.show();
            return true;
        }
        return false;
    }
}
