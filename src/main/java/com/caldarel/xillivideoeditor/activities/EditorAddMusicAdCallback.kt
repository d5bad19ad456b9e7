/*
 * Runs once a full-screen ad is closed in the editor: it drops the spent ad, starts loading
 * another, pauses the video, opens the music bottom sheet and then logs an analytics event. The
 * sheet gets the video path and its duration in milliseconds, read through MediaMetadataRetriever;
 * if reading fails, the sheet still opens, with no arguments.
 */
package com.caldarel.xillivideoeditor.activities

import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import com.google.android.gms.ads.FullScreenContentCallback
import com.caldarel.xillivideoeditor.R
import com.caldarel.xillivideoeditor.fragments.addmusic.MusicFeatureFragment
import com.caldarel.xillivideoeditor.utils.AdUtils

class EditorAddMusicAdCallback(private val editorActivity: EditorActivity) : FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        // Code to be executed when the ad is dismissed.
        AdUtils.onFullScreenAdDismissed()

        AdUtils.mInterstitialAd = null
        AdUtils.loadInterstitialAd(editorActivity)

        // The video is paused only when it is playing, and the icon then changes to the play image
        // so it matches the stopped video under the sheet.
        if (editorActivity.videoView.isPlaying) {
            editorActivity.videoView.pause()
            editorActivity.pause?.setImageResource(R.drawable.playmain)
        }

        val bundle = Bundle()
        try {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(editorActivity, Uri.parse(editorActivity.pathinString))
                val stringDuration =
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                        .toString()
                // A missing duration comes back null, becomes the text "null" and fails to parse;
                // the catch then leaves the bundle empty.
                val videoDuration = stringDuration.toLong()
                bundle.putString("videoPath", editorActivity.pathinString)
                bundle.putLong("videoDuration", videoDuration)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                retriever.release()
            }
            val musicFragment = MusicFeatureFragment()
            musicFragment.arguments = bundle
            musicFragment.show(editorActivity.supportFragmentManager, "BOTTOM_SHEET")
        } catch (ex: IllegalStateException) {
            ex.printStackTrace()
        }
        val analyticsBundle = Bundle()
        analyticsBundle.putString("addMusic", "Add Music clicked in Editor Activity")
        editorActivity.fbAnalytics.logEvent("AddMusicBtnEditor", analyticsBundle)
    }
    override fun onAdImpression() {
        super.onAdImpression()
        // Code to be executed when the ad impression is detected.
        AdUtils.onFullScreenAdImpression()
    }
}
