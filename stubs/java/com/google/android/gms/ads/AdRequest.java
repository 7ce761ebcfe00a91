// Stand-in for Google Mobile Ads (play-services-ads), not the library: the members this app calls.
package com.google.android.gms.ads;

/** An ad request, made with its {@link Builder}. The stand-in serves no ad for any request. */
public final class AdRequest {
    /** The test device id that stands for any emulator. */
    public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";

    private AdRequest() {
    }

    public static final class Builder {
        /** Marks a device as a test device; the stand-in serves neither test nor live ads. */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
