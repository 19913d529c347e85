// Stand-in for the Facebook Audience Network SDK, which no registry serves: the ad network has no
// ad to give here, so every load reports no fill and the ad views are plain views.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdError.reportNoFill(this, listener);
    }

    public boolean isAdLoaded() {
        return false;
    }

    /**
     * Always false here; the SDK's show displays a loaded ad.
     */
    public boolean show() {
        return false;
    }

    public void destroy() {
        listener = null;
    }
}
