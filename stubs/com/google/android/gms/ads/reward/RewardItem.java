// Stand-in for Google Mobile Ads (com.google.android.gms.ads.reward.RewardItem): the reward of a watched video.
package com.google.android.gms.ads.reward;

/**
 * Empty in this stub; the real interface has getType() and getAmount().
 */
public interface RewardItem {
}
