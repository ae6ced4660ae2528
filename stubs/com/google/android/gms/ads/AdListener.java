/*
 * Stand-in for the Google Mobile Ads SDK's AdListener (the ad SDK is not linked in).
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
