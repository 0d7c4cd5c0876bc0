/*
 * Contract for one rewarded-video provider: RewardedVideoManager calls loadRewardedAd on every
 * adapter and showIfLoaded in list order until one returns true.
 */
package free.unblock.vpnpro.ads;

import android.content.Context;

public abstract class RewardedAd {

    public abstract boolean showIfLoaded();

    public abstract void loadRewardedAd(Context context, boolean showInstantly, com.google.android.gms.ads.reward.RewardedVideoAdListener listener);
}
