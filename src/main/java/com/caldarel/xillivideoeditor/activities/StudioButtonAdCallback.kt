/*
 * Follows the same dismissal order as the other button callbacks: it clears the shown
 * interstitial, requests a new one, opens MyStudio and logs "StudioMain".
 */
package com.caldarel.xillivideoeditor.activities

import android.content.Intent
import android.os.Bundle

import com.google.android.gms.ads.FullScreenContentCallback
import com.caldarel.xillivideoeditor.utils.AdUtils

class StudioButtonAdCallback(private var activity: MainActivity) : FullScreenContentCallback() {

    override fun onAdDismissedFullScreenContent() {
        AdUtils.onFullScreenAdDismissed()

        AdUtils.mInterstitialAd = null
        AdUtils.loadInterstitialAd(activity)

        val intent = Intent(activity, MyStudio::class.java)
        activity.startActivity(intent)

        val params = Bundle()
        params.putString("oncreate", "Studio button is clicked in main activity")
        // Relies on fbAnalytics having been set in MainActivity.onCreate.
        activity.fbAnalytics!!.logEvent("StudioMain", params)
    }

    override fun onAdImpression() {
        // Called when an impression is recorded for an ad.
        AdUtils.onFullScreenAdImpression()

        super.onAdImpression()

    }
}
