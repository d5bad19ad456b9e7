/*
 * When its interstitial is dismissed, this callback clears and reloads the ad. It then shows
 * OurAdsFragment inside MainActivity through addFragmentTwo and logs a "SettingMain" event.
 */
package com.caldarel.xillivideoeditor.activities

import android.os.Bundle

import com.google.android.gms.ads.FullScreenContentCallback
import com.caldarel.xillivideoeditor.adsFragments.OurAdsFragment
import com.caldarel.xillivideoeditor.utils.AdUtils

class SettingsButtonAdCallback(private var activity: MainActivity) : FullScreenContentCallback() {

    override fun onAdDismissedFullScreenContent() {
        // Called when fullscreen content is dismissed.
        AdUtils.onFullScreenAdDismissed()

        AdUtils.mInterstitialAd = null
        AdUtils.loadInterstitialAd(activity)

        // The fragment goes on the back stack, so the next back press in MainActivity pops it
        // instead of offering to exit.
        activity.addFragmentTwo(OurAdsFragment())

        val params = Bundle()
        params.putString("oncreate", "Setting btn is clicked in main activity")
        activity.fbAnalytics!!.logEvent("SettingMain", params)

    }

    override fun onAdImpression() {
        // Called when an impression is recorded for an ad.
        AdUtils.onFullScreenAdImpression()

        super.onAdImpression()

    }
}
