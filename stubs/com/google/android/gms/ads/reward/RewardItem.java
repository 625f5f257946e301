/*
 * Stand-in for the AdMob ads SDK: the reward a watched video earns.
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
