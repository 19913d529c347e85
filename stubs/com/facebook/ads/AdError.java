// Stand-in for the Facebook Audience Network SDK, which no registry serves: the ad network has no
// ad to give here, so every load reports no fill and the ad views are plain views.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Unlike the SDK's AdError, this one has no error code or message.
 */
public class AdError {
    public static final AdError NO_FILL = new AdError();

    private AdError() {
    }

    /** Reports no fill on the main thread, after the call that asked for an ad has returned. */
    static void reportNoFill(final Ad ad, final AdListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(ad, NO_FILL);
            }
        });
    }
}
