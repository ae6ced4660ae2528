/*
 * Stand-in for the Google Mobile Ads SDK's banner AdView (the ad SDK is not linked in): an empty
 * view whose every load fails, so no ad is ever shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        if (adListener != null) {
            post(() -> adListener.onAdFailedToLoad(3));
        }
    }

    public void destroy() {
        adListener = null;
    }
}
