// Stand-in for Google Mobile Ads (play-services-ads), not the library: the members this app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.ViewGroup;

/**
 * A banner ad view. The stand-in serves no ad: the view stays empty and takes no room (it measures
 * 0x0 unless its layout fixes a size), and {@link #loadAd(AdRequest)} loads nothing.
 */
public final class AdView extends ViewGroup {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
