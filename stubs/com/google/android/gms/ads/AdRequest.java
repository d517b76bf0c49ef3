// Stand-in for the Google Mobile Ads SDK's AdRequest (not served by any registry): an ad service is
// not rebuilt here. A request carries nothing; no ad is ever filled for it.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            // Unlike the SDK's builder, no extras or keywords can be added.
            return new AdRequest();
        }
    }
}
