/*
 * Sends rewarded-video loads to a list of provider adapters and shows the ad from the first
 * adapter that has one ready. The eagerly created singleton builds the adapter list once, in its
 * constructor, from the remote-config key ad_show_sort. loadRewardedVideoAd asks every adapter to
 * load, and showRewardedVideo moves the adapter that showed to the back of the list, so providers
 * take turns. All public methods catch and print exceptions rather than throwing them.
 */
package free.unblock.vpnpro.ads;

import android.content.Context;
import android.text.TextUtils;

import free.unblock.vpnpro.utils.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class RewardedVideoManager {
    /**
     * Created when the class is initialized, so the remote-config value is read at that moment and
     * later changes do not rebuild the list.
     */
    protected static RewardedVideoManager instance = new RewardedVideoManager();
    protected static RewardedAdManager admobRewardAd;
    protected static FacebookRewardedAd facebookRewardAd;
    protected List<RewardedAd> adapters = new ArrayList<>();

    /**
     * An exception here is printed and leaves adapters filled only up to the failing step,
     * possibly empty.
     */
    private RewardedVideoManager() {
        try {
            admobRewardAd = RewardedAdManager.getInstance();
            admobRewardAd.initAppId();
            facebookRewardAd = FacebookRewardedAd.getInstance();

            // Comma-separated provider order from remote config
            String sort = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString("ad_show_sort");
            if (TextUtils.isEmpty(sort)) {
                sort = "admob";
            }


            // For example, "facebook,admob" gives [FacebookRewardedAd, RewardedAdManager]; unknown
            // names and names with surrounding spaces, such as " admob", are skipped, and a
            // repeated name adds the same adapter twice.
            String[] adtypes = sort.split(",");
            for (int i = 0; i < adtypes.length; i++) {
                if (adtypes[i].equals("facebook")) {
                    adapters.add(facebookRewardAd);
                }
                if (adtypes[i].equals("admob")) {
                    adapters.add(admobRewardAd);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static RewardedVideoManager getInstance() {
        return instance;
    }

    public void loadRewardedVideoAd(Context context) {
        LogHelper.logLong("Rewarded loadRewardedVideoAd");
        loadRewardedVideoAd(context, false);
    }

    public void loadRewardedVideoAd(Context context, boolean showInstantly) {
        loadRewardedVideoAd(context, showInstantly, null);
    }

    public void loadRewardedVideoAd(Context context, boolean showInstantly, com.google.android.gms.ads.reward.RewardedVideoAdListener listener) {
        // Loads are gated by AdManager's isAdsEnabled, so VIP users trigger no requests.
        if (!AdManager.getInstance().isAdsEnabled()) {
            return;
        }

        LogHelper.logLong("loadRewardedVideoAd pre");

        try {
            int len = adapters.size();

            for (int i = 0; i < len; i++) {
                // Every adapter loads with the same flag and listener, and the listener may be
                // null.
                adapters.get(i).loadRewardedAd(context, showInstantly, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isRewardedVideoReady() {
        try {
            // Checks both providers directly, even one that ad_show_sort left out of adapters.
            return admobRewardAd.isLoaded() || facebookRewardAd.isFacebookAdLoaded();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void showRewardedVideo() {
        try {
            int len = adapters.size();
            for (int i = 0; i < len; i++) {
                RewardedAd r = adapters.get(i);
                LogHelper.logLong("Rewarded show class:" + r.getClass().getName());
                // Move the provider that served the ad to the end of the list
                if (r.showIfLoaded()) {
                    // For example, with [A, B], A shows and the list becomes [B, A], so B is tried
                    // first next time; the break is needed because the list was just changed under
                    // the loop index.
                    r = adapters.remove(i);
                    adapters.add(r);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
