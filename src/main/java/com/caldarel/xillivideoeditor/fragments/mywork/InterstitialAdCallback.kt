/*
 * Handles a full-screen ad's lifecycle: when the ad closes, it clears and reloads the shared
 * interstitial, then opens a single-video picker whose result goes back to the given fragment.
 * Impressions are passed on to AdUtils.
 */
package com.caldarel.xillivideoeditor.fragments.mywork

import android.content.Context
import android.content.pm.ActivityInfo
import com.google.android.gms.ads.FullScreenContentCallback
import com.caldarel.xillivideoeditor.R
import com.caldarel.xillivideoeditor.utils.AdUtils
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine

class InterstitialAdCallback(
    private val context: Context,
    private val fragment: SavedGifFragWBanner
) : FullScreenContentCallback() {

    override fun onAdDismissedFullScreenContent() {
        AdUtils.onFullScreenAdDismissed()
        // The shown ad is dropped before a new load starts.
        AdUtils.mInterstitialAd = null
        AdUtils.loadInterstitialAd(context)

            // The picker allows one video only, with no counter or preview. The fragment gets the
            // choice under request code 1010.
            Matisse.from(fragment)
                .choose(MimeType.ofVideo())
                .showSingleMediaType(true)
                .theme(R.style.Matisse_Yellow)
                .countable(false)
                .maxSelectable(1)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .imageEngine(GlideEngine())
                .showPreview(false)
                .forResult(1010)

    }

    override fun onAdImpression() {
        super.onAdImpression()
        AdUtils.onFullScreenAdImpression()
    }
}
