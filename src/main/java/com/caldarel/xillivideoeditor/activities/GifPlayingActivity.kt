/*
 * Takes a GIF file path and an optional media-store id from the launching intent, renders the GIF
 * with Glide and wires up the screen's buttons; a banner ad loads unless the removeAdsDialog
 * setting is set. Every action reads gifPath with !!, so starting the screen without the path
 * extra crashes in onCreate. Deleting removes both the file and the matching media-store row, then
 * closes the screen.
 */
package com.caldarel.xillivideoeditor.activities

import android.content.ContentUris
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdView
import com.caldarel.xillivideoeditor.R
import com.caldarel.xillivideoeditor.utils.AdUtils
import com.caldarel.xillivideoeditor.utils.SettingsSharedPref
import com.caldarel.xillivideoeditor.utils.longpressmenuoptions.LongPressOptions
import java.io.File

/** Shows a saved GIF ("videoPath", and its MediaStore Images id "videoID" from the studio) with home, share and delete. */
class GifPlayingActivity : AppCompatActivity() {

    private var gifPath: String? = null
    /**
     * Zero stands for no id; deleteGif then finds the row by its file path.
     */
    private var gifID: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gif_playing)

        gifPath = intent.getStringExtra("videoPath")
        gifID = intent.getIntExtra("videoID", 0)

        // The GIF loads through File, so the extra must be a filesystem path rather than a content
        // URI.
        Glide.with(this).asGif().load(File(gifPath!!)).into(findViewById<ImageView>(R.id.gifView)!!)

        findViewById<View>(R.id.backimg)?.setOnClickListener { finish() }

        findViewById<View>(R.id.btnhomegif)?.setOnClickListener {
            // Start MainActivity in a fresh task
            val intent = Intent(this, MainActivity::class.java)
            // NEW_TASK with CLEAR_TASK empties the task before MainActivity starts, and
            // finishAffinity also closes this task's activities, so Back does not return here.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finishAffinity()
        }

        findViewById<View>(R.id.btnSharegif)?.setOnClickListener {
            LongPressOptions.shareFileGif(this, gifPath!!)
        }

        findViewById<View>(R.id.btndeletegif)?.setOnClickListener { deleteGif() }

        if (!SettingsSharedPref(this).removeAdsDialog) {
            AdUtils.loadBannerAd(findViewById<AdView>(R.id.adView))
        }
    }

    private fun deleteGif() {
        val dialog = AlertDialog.Builder(this)
        dialog.setTitle(getString(R.string.confirm_delete))
        dialog.setMessage(getString(R.string.are_you_sure_to_delete) + File(gifPath!!).name)
        dialog.setNegativeButton(getString(R.string.no)) { d, _ -> d.cancel() }
        dialog.setPositiveButton(getString(R.string.yes)) { d, _ ->
            File(gifPath!!).delete()
            // With a known id, the row is deleted by its URI; otherwise the DATA column must match
            // the exact path string.
            if (gifID != 0) {
                contentResolver.delete(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gifID.toLong()), null, null)
            } else {
                contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", arrayOf(gifPath))
            }
            d.cancel()
            finish()
        }
        dialog.show()
    }
}
