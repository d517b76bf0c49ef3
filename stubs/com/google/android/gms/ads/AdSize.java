// Stand-in for the Google Mobile Ads SDK's AdSize (not served by any registry): an ad service is
// not rebuilt here. It works out an anchored banner's size from the width and the screen height.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public class AdSize {
    /**
     * Unlike the SDK's AdSize, there is no getWidth; only the height can be read.
     */
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The banner is a sixth of the screen height in dp, kept between 50 and 90 dp. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenHeight = (int) (metrics.heightPixels / metrics.density);
        return new AdSize(width, Math.max(50, Math.min(90, screenHeight / 6)));
    }

    public int getHeight() {
        return height;
    }
}
