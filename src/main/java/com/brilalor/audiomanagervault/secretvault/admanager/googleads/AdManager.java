/*
 * Wraps Google Mobile Ads requests behind static calls. A banner is hidden, gets a listener that
 * reveals it on load, then starts loading. loadInterstitialAd stores the ad in a static field,
 * clears the shared readiness flag and reports the load result to the caller; showInterstitialAd
 * shows only that stored ad, and does nothing until it has loaded. A native ad is never loaded:
 * its template is only hidden.
 */
package com.brilalor.audiomanagervault.secretvault.admanager.googleads;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads and shows the banner, interstitial and native ads. An ad view stays hidden until an ad
 * has loaded into it.
 */
public final class AdManager {

    /**
     * Receives true when the interstitial loaded and false when it failed.
     */
    public interface InterstitialCallback {
        void onResult(boolean loaded);
    }

    /**
     * A single enum constant holding a mutable flag, so the interstitial's readiness is one global
     * value that any caller can read.
     */
    public enum AdStatus {
        readiness;

        boolean ready;

        public boolean isReady() {
            return ready;
        }
    }

    /**
     * Only the ad passed to the most recent loadInterstitialAd call; showInterstitialAd acts on
     * nothing else.
     */
    private static InterstitialAd interstitial;

    public static AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * A null view is ignored; otherwise the view stays gone unless onAdLoaded fires, so a failed
     * load never leaves an empty banner on screen.
     */
    public static void loadBannerAd(AdView adView) {
        if (adView == null) {
            return;
        }
        adView.setVisibility(View.GONE);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });
        adView.loadAd(buildAdRequest());
    }

    /** The native ad template stays hidden: no native ad source is linked in. */
    public static void loadNativeAd(Activity activity, View template) {
        if (template != null) {
            template.setVisibility(View.GONE);
        }
    }

    public static void loadInterstitialAd(InterstitialAd ad, InterstitialCallback callback) {
        interstitial = ad;
        // Cleared before the new load starts so a previous ad's readiness does not carry over.
        AdStatus.readiness.ready = false;
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                AdStatus.readiness.ready = true;
                callback.onResult(true);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load leaves readiness false.
                callback.onResult(false);
            }
        });
        ad.loadAd(buildAdRequest());
    }

    public static void showInterstitialAd() {
        // Showing clears readiness, so the same ad is not reported ready again until a new load
        // succeeds.
        if (interstitial != null && interstitial.isLoaded()) {
            AdStatus.readiness.ready = false;
            interstitial.show();
        }
    }
}
