/*
 * Stand-in for the AdMob mediation adapter class; it only names the network of the extras bundle.
 */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
