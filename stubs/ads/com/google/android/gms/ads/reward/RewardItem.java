// Stand-in for the ad SDK's reward.
package com.google.android.gms.ads.reward;

/**
 * Has no getType or getAmount, unlike the SDK's RewardItem.
 */
public interface RewardItem {
}
