/* Stand-in for the Google Mobile Ads SDK, which cannot be had here: an ad service with no network. */
package com.google.ads.mediation.admob;

/** Named by ad requests that carry AdMob network extras. */
public class AdMobAdapter {
}
