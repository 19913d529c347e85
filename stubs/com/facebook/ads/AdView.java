// Stand-in for the Facebook Audience Network SDK, which no registry serves: the ad network has no
// ad to give here, so every load reports no fill and the ad views are plain views.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /**
     * Does nothing here, while the SDK's loadAd requests a banner.
     */
    public void loadAd() {
    }

    public void destroy() {
    }
}
