/*
 * Stand-in for the Appodeal ads SDK, which no reachable registry serves. No network: the ad types
 * passed to initialize count as loaded, a shown interstitial is only logged, and a shown rewarded
 * video reports itself watched to the callbacks.
 */
package com.appodeal.ads;

import android.app.Activity;
import android.util.Log;

public class Appodeal {

    public static final int INTERSTITIAL = 3;
    public static final int BANNER = 4;
    public static final int BANNER_BOTTOM = 8;
    public static final int REWARDED_VIDEO = 128;

    private static int loadedTypes;
    private static RewardedVideoCallbacks rewardedVideoCallbacks;

    public static void disableLocationPermissionCheck() {
    }

    public static void muteVideosIfCallsMuted(boolean mute) {
    }

    public static void setSmartBanners(boolean enabled) {
    }

    public static void setBannerAnimation(boolean enabled) {
    }

    public static void initialize(Activity activity, String appKey, int adTypes, boolean consent) {
        loadedTypes = adTypes;
    }

    public static boolean isLoaded(int adType) {
        return (loadedTypes & adType) == adType;
    }

    public static void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) {
        rewardedVideoCallbacks = callbacks;
    }

    public static boolean show(Activity activity, int adType) {
        if (!isLoaded(adType)) {
            return false;
        }
        Log.i("Appodeal", "show " + adType);
        if (adType == REWARDED_VIDEO && rewardedVideoCallbacks != null) {
            rewardedVideoCallbacks.onRewardedVideoShown();
            rewardedVideoCallbacks.onRewardedVideoFinished(1, "coins");
            rewardedVideoCallbacks.onRewardedVideoClosed(true);
        }
        return true;
    }

    public static void hide(Activity activity, int adType) {
    }
}
