// Stand-in for Google Mobile Ads (play-services-ads), not the library: the members this app calls.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad. The stand-in serves no ad: it never loads ({@link #isLoaded()} is false), so
 * its listener hears nothing and {@link #show()} shows nothing.
 */
public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    /** Shows the ad when one is loaded; none ever is. */
    public void show() {
    }
}
