// Stand-in for the Google Mobile Ads SDK's FullScreenContentCallback (not served by any registry):
// an ad service is not rebuilt here.
package com.google.android.gms.ads;

/**
 * Declares only two of the SDK's callbacks.
 */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
