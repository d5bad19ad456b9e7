package com.caldarel.xillivideoeditor.activities

import android.content.DialogInterface
import android.os.Bundle
import com.google.android.gms.ads.FullScreenContentCallback
import com.caldarel.xillivideoeditor.utils.AdUtils

class EditorUneditedSaveAdCallback(private val editorActivity: EditorActivity, private val dialog: DialogInterface) : FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        // Code to be executed when the ad is dismissed.
        AdUtils.onFullScreenAdDismissed()
        AdUtils.mInterstitialAd = null
        AdUtils.loadInterstitialAd(editorActivity)
        editorActivity.saveOriginalVideo()

        val bundle = Bundle()
        bundle.putString("save_video", "Save Btn clicked in Editor Activity")
        editorActivity.fbAnalytics.logEvent("SaveButtonClick", bundle)

        dialog.dismiss()
    }
    override fun onAdImpression() {
        super.onAdImpression()
        // Code to be executed when the ad impression is detected.
        AdUtils.onFullScreenAdImpression()
    }
}
