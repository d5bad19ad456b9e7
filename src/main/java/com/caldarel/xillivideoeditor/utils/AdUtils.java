/*
 * Ads shared by every screen: one interstitial held statically, shown by the callers once
 * actionCounter reaches fullScreenAdIntervalCount; banners; and the binding of a native ad to
 * R.layout.native_ad. Nothing is loaded once the remove-ads purchase is recorded.
 */
package com.caldarel.xillivideoeditor.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.caldarel.xillivideoeditor.R;

public class AdUtils {

    /** The loaded interstitial, or null; callers show it and null it once it is dismissed. */
    public static InterstitialAd mInterstitialAd;
    /** Actions since the last dismissed interstitial. */
    public static int actionCounter = 0;
    /** An interstitial is shown on every such number of actions. */
    public static int fullScreenAdIntervalCount = 3;
    private static boolean isLoading = false;

    /** Loads one interstitial, unless one is held or loading, or ads are removed. */
    public static void loadInterstitialAd(Context context) {
        if (mInterstitialAd != null || isLoading || new SettingsSharedPref(context).getRemoveAdsDialog()) {
            return;
        }
        isLoading = true;
        InterstitialAd.load(context, context.getString(R.string.interstitial_id), new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        isLoading = false;
                        mInterstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        isLoading = false;
                        mInterstitialAd = null;
                    }
                });
    }

    public static void setActionCounter() {
        actionCounter++;
    }

    public static void onFullScreenAdDismissed() {
        actionCounter = 0;
    }

    /** A shown interstitial cannot be shown again. */
    public static void onFullScreenAdImpression() {
        mInterstitialAd = null;
    }

    public static void loadBannerAd(AdView adView) {
        if (!new SettingsSharedPref(adView.getContext()).getRemoveAdsDialog()) {
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    /** Hands the views of R.layout.native_ad to the ad view, fills them and binds the ad. */
    public static void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        setOrHide(adView.getBodyView(), nativeAd.getBody());
        setOrHide(adView.getCallToActionView(), nativeAd.getCallToAction());
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAd);
    }

    private static void setOrHide(View view, String text) {
        view.setVisibility(text == null ? View.INVISIBLE : View.VISIBLE);
        ((TextView) view).setText(text);
    }
}
