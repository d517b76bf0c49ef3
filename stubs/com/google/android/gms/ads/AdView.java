// Stand-in for the Google Mobile Ads SDK's banner AdView (not served by any registry): an ad service
// is not rebuilt here. It is an empty view that takes its unit id and size and never fills an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Extends View, not ViewGroup as the SDK's AdView does, so it can hold no child views.
 */
public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    /** The empty banner keeps the slot of its size's height, and none before a size is set. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = adSize == null ? 0 : Math.round(adSize.getHeight() * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /** No ad is served here, so the banner stays empty. */
    public void loadAd(AdRequest request) {
    }
}
