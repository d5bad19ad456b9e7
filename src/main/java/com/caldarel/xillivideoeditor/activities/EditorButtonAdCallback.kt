/*
 * Runs after the interstitial shown with this callback is dismissed. It drops the used ad, starts
 * loading the next one, opens the Matisse single-video picker and logs an analytics event. The
 * pick returns to MainActivity.onActivityResult, which forwards it to EditorActivity.
 */
package com.caldarel.xillivideoeditor.activities

import android.content.pm.ActivityInfo
import android.os.Bundle

import com.google.android.gms.ads.FullScreenContentCallback
import com.caldarel.xillivideoeditor.R
import com.caldarel.xillivideoeditor.utils.AdUtils
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine

class EditorButtonAdCallback(private var activity: MainActivity) : FullScreenContentCallback() {

    override fun onAdDismissedFullScreenContent() {
        // Called when fullscreen content is dismissed.
        AdUtils.onFullScreenAdDismissed()

        // Nulling the static reference keeps the dismissed ad from being shown again. A fresh one
        // is loaded for the next press.
        AdUtils.mInterstitialAd = null
        AdUtils.loadInterstitialAd(activity)

        // Videos only, no preview and no count badges. maxSelectable(1) caps the result at one
        // Uri.
        Matisse.from(activity)
            .choose(MimeType.ofVideo())
            .showSingleMediaType(true)
            .theme(R.style.Matisse_Yellow)
            .countable(false)
            .maxSelectable(1)
            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            .thumbnailScale(0.85f)
            .imageEngine(GlideEngine())
            .showPreview(false)
            // request code handled in MainActivity.onActivityResult
            .forResult(MainActivity.codefor_singlevideo)

        val params = Bundle()
        params.putString("oncreate", "Editor button is clicked in Main activity")
        // fbAnalytics is assigned in MainActivity.onCreate, so the !! holds once that has run.
        activity.fbAnalytics!!.logEvent("EditorMainButton", params)


    }

    override fun onAdImpression() {
        // Called when an impression is recorded for an ad.
        AdUtils.onFullScreenAdImpression()

        super.onAdImpression()

    }
}
