/*
 * Hosts VideoToGifView in trim mode: Save calls saveRange(false), and the view's callbacks drive a
 * progress dialog here. When the mp4 is done it opens in VideoPlayingActivity for a result. If
 * that returns RESULT_OK, the data goes to this activity's caller and the screen closes; otherwise
 * the user stays and can trim again.
 */
package com.caldarel.xillivideoeditor.activities.trim

import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import com.arthenica.mobileffmpeg.FFmpeg
import com.caldarel.xillivideoeditor.R
import com.caldarel.xillivideoeditor.activities.VideoPlayingActivity
import com.caldarel.xillivideoeditor.activities.videotogif.VideoGifListener
import com.caldarel.xillivideoeditor.activities.videotogif.VideoToGifView

/**
 * Trims the range chosen on the video given under "video-file-path" (the GIF screen's layout and
 * view, saving an mp4), shows the result in VideoPlayingActivity and passes on its "pathfromVP".
 */
@Suppress("DEPRECATION")
class VideoTrimmerActivity : AppCompatActivity(), VideoGifListener {

    private var trimmerView: VideoToGifView? = null
    private var progressDialog: ProgressDialog? = null

    companion object {
        /**
         * Request code that marks the VideoPlayingActivity launch in onActivityResult.
         */
        const val trimCodeToVPA = 23
        const val VIDEO_PATH_KEY = "video-file-path"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_to_gif)

        trimmerView = findViewById(R.id.trimmer_view_gif)
        trimmerView?.setOnGifVideoListener(this)
        // The view reads the duration through this Uri and gives its path to ffmpeg as the input.
        trimmerView?.initVideoByURI(Uri.parse(intent.getStringExtra(VIDEO_PATH_KEY)))

        findViewById<View>(R.id.backimg)?.setOnClickListener { finish() }
        findViewById<View>(R.id.btnSaveGif)?.setOnClickListener { trimmerView?.saveRange(false) }
    }

    override fun onPause() {
        super.onPause()
        trimmerView?.onVideoPause()
        // With restoreState set, the video is prepared again after the pause, seeks to the range
        // start and waits instead of playing.
        trimmerView?.setRestoreState(true)
    }

    override fun onStartGif() {
        progressDialog = ProgressDialog(ContextThemeWrapper(this, R.style.AlertDialogCustom))
        progressDialog?.setCancelable(false)
        progressDialog?.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        progressDialog?.setIcon(R.mipmap.ic_launcher)
        progressDialog?.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel)) { dialog, _ ->
            FFmpeg.cancel()
            dialog.dismiss()
        }
        progressDialog?.setTitle(getString(R.string.trimming))
        progressDialog?.show()
    }

    override fun onProgressGif(message: Int, duration: Int) {
        // Values of 100 or more are not shown; the dialog closes in onFinishGif instead.
        if (message < 100) progressDialog?.progress = message
    }

    override fun onFinishGif(path: String) {
        progressDialog?.dismiss()
        val intent = Intent(this, VideoPlayingActivity::class.java)
        intent.putExtra("videoPath", path)
        intent.putExtra("fromVidSave", true)
        startActivityForResult(intent, trimCodeToVPA)
    }

    override fun onFailure(message: String) {
        // A failure only closes the dialog; FFmpeg's message is not shown to the user.
        progressDialog?.dismiss()
    }

    override fun onCancelBtn() {
        Toast.makeText(this, getString(R.string.trimcanceled), Toast.LENGTH_SHORT).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == trimCodeToVPA && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data)
            finish()
        }
    }
}
