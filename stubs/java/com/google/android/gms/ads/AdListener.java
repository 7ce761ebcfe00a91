// Stand-in for Google Mobile Ads (play-services-ads), not the library: the members this app calls.
package com.google.android.gms.ads;

/**
 * Receives the events of an ad. The stand-in serves no ad, so it reports no event.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }
}
