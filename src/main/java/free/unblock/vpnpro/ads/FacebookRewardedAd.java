/*
 * Rewarded-ad adapter reached through a lazily created singleton from getInstance; at this level
 * it never reports a loaded ad, never shows one, and its load method does nothing.
 */
package free.unblock.vpnpro.ads;

import android.content.Context;

public class FacebookRewardedAd extends RewardedAd {
    public boolean isFacebookAdLoaded() {
        return false;
    }

    static FacebookRewardedAd instance;

    public static FacebookRewardedAd getInstance() {
        if (instance == null) {
            instance = new FacebookRewardedAd();
        }
        return instance;
    }

    @Override
    public boolean showIfLoaded() {
        return false;
    }

    @Override
    public void loadRewardedAd(Context context, boolean showInstantly, com.google.android.gms.ads.reward.RewardedVideoAdListener listener) {

    }
}
