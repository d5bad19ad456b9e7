/*
 * After its interstitial is dismissed, this callback clears and reloads the ad, opens
 * SlideShowActivity and logs a "SlideshowButton" event. Impressions are only reported to AdUtils.
 */
package com.caldarel.xillivideoeditor.activities

import android.content.Intent
import android.os.Bundle

import com.google.android.gms.ads.FullScreenContentCallback
import com.caldarel.xillivideoeditor.activities.slideshow.SlideShowActivity
import com.caldarel.xillivideoeditor.utils.AdUtils

class SlideshowButtonAdCallback(private var activity: MainActivity) : FullScreenContentCallback() {

    override fun onAdDismissedFullScreenContent() {
        // Called when fullscreen content is dismissed.
        AdUtils.onFullScreenAdDismissed()

        // The shown ad is cleared before reloading, so the static slot never holds an ad that has
        // already been displayed.
        AdUtils.mInterstitialAd = null
        AdUtils.loadInterstitialAd(activity)

        activity.startActivity(Intent(activity, SlideShowActivity::class.java))

        val params = Bundle()
        params.putString("oncreate", "Slideshow button is clicked in Main activity")
        activity.fbAnalytics!!.logEvent("SlideshowButton", params)
    }

    override fun onAdImpression() {
        // Called when an impression is recorded for an ad.
        AdUtils.onFullScreenAdImpression()

        super.onAdImpression()

    }
}
