package com.home.qori.business;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.home.qori.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The ads helper of every screen: banners with the ids from the app's settings (JsonUtils) and an
 * interstitial in front of the list taps. Without an id in the settings nothing is requested.
 */
public class IklanClass {
    private final Context context;
    private final List<AdView> banners = new ArrayList<AdView>();
    private InterstitialAd interstitial;

    public IklanClass(Context context) {
        this.context = context;
        // The settings are read through JsonUtils' static context.
        new JsonUtils(context);
        String interstitialId = JsonUtils.getData_interestial_id();
        if (interstitialId != null) {
            interstitial = new InterstitialAd(context);
            interstitial.setAdUnitId(interstitialId);
            requestInterstitial();
        }
    }

    private AdRequest newRequest() {
        return new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
    }

    private void requestInterstitial() {
        interstitial.loadAd(newRequest());
    }

    /**
     * Makes a banner of the given size and unit id, or null when there is no id.
     */
    private AdView newBanner(String unitId, AdSize adSize) {
        if (unitId == null || unitId.length() == 0) {
            return null;
        }
        AdView adView = new AdView(context);
        adView.setAdSize(adSize);
        adView.setAdUnitId(unitId);
        banners.add(adView);
        return adView;
    }

    public void createBanner(RelativeLayout layout, AdSize adSize) {
        if (layout == null) {
            return;
        }
        AdView adView = newBanner(JsonUtils.getData_banner_id(), adSize);
        if (adView == null) {
            return;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.addView(adView, params);
        adView.loadAd(newRequest());
    }

    public void createBannerMedium(RelativeLayout layout) {
        createBanner(layout, AdSize.MEDIUM_RECTANGLE);
    }

    /**
     * Fills a list row's ad slot with a banner of the settings' banner_list id. A row that
     * already holds its banner (a recycled row) is left as it is.
     */
    public void bannerList(LinearLayout bannerads, RelativeLayout startLay, ImageView image,
                           TextView title, TextView subtitle) {
        if (bannerads == null) {
            return;
        }
        for (int i = 0; i < bannerads.getChildCount(); i++) {
            if (bannerads.getChildAt(i) instanceof AdView) {
                return;
            }
        }
        AdView adView = newBanner(JsonUtils.getData_banner_list(), AdSize.SMART_BANNER);
        if (adView == null) {
            return;
        }
        bannerads.addView(adView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adView.loadAd(newRequest());
    }

    /**
     * Shows a loaded interstitial and starts the intent when it closes; with none loaded the
     * intent starts at once.
     */
    public void showInterstial(final Intent intent) {
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    context.startActivity(intent);
                    requestInterstitial();
                }
            });
            interstitial.show();
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * The flavour name that SoundCloudActivity compares with its package name.
     */
    public String getSplash2() {
        return context.getString(R.string.main_flavor_name);
    }

    public void setOnPause() {
        for (AdView adView : banners) {
            adView.pause();
        }
    }

    public void setOnResume() {
        for (AdView adView : banners) {
            adView.resume();
        }
    }

    public void setOnDestroy() {
        for (AdView adView : banners) {
            adView.destroy();
        }
        banners.clear();
    }
}
