/*
 * Stand-in for the AdMob ads SDK (Google's repository is not reachable): the listener of an
 * interstitial.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
