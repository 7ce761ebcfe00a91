// Stand-in for Google Mobile Ads (play-services-ads), not the library: the members this app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad. The stand-in serves no ad: it never loads ({@link #isLoaded()} is false), each
 * {@link #loadAd(AdRequest)} reports {@link AdListener#onAdFailedToLoad(int)} on the main thread,
 * and {@link #show()} shows nothing.
 */
public final class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        // No ad to serve: the listener (the one set when the report runs) hears of it on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    /** Shows the ad when one is loaded; none ever is. */
    public void show() {
    }
}
