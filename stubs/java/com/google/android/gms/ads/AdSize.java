// Stand-in for Google Mobile Ads (play-services-ads), not the library: the members this app calls.
package com.google.android.gms.ads;

/** The size of a banner ad. */
public final class AdSize {
    /** A banner as wide as the screen (-1) and of automatic height (-2). */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);
    /** The 300x250 dp medium rectangle. */
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private AdSize(int width, int height) {
    }
}
