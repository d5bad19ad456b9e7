/*
 * Plays one video file named by the launching intent, with play/pause, 10-second skips, a seek bar
 * refreshed once a second, and buttons to share, delete or go home. onCreate reads the extras
 * "videoPath", "videoID" and "fromVidSave", wires every listener and starts playback. Once the
 * player reports it is prepared, setVideoProgress starts a repeating handler that polls the
 * position. The poller, the seek bar and the skip buttons all share current_pos. When opened with
 * "fromVidSave", both back paths return the path as the result extra "pathfromVP". A rate-us
 * dialog appears on some launches, and a banner ad loads unless the preference turns it off.
 */
package com.caldarel.xillivideoeditor.activities

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdView
import com.google.firebase.analytics.FirebaseAnalytics
import com.snatik.storage.Storage
import com.caldarel.xillivideoeditor.R
import com.caldarel.xillivideoeditor.utils.AdUtils
import com.caldarel.xillivideoeditor.utils.AppController
import com.caldarel.xillivideoeditor.utils.SettingsSharedPref
import com.caldarel.xillivideoeditor.utils.longpressmenuoptions.LongPressOptions
import com.caldarel.xillivideoeditor.widget.ZVideoView

import java.util.Formatter
import java.util.Locale

class VideoPlayingActivity : AppCompatActivity() {
    private lateinit var mBackButton: ImageView
    /**
     * One timestamp is shared by the home, share and delete buttons. A click on any of them blocks
     * all three for 1000 ms.
     */
    private var lastClickTime = 0L


    private var videoPath: String? = null
    private var videoID: Int = 0
    /**
     * Set from the "fromVidSave" extra. It decides whether leaving sets a result, and it is passed
     * on to deleteFileMenu.
     */
    private var isVideoSavedOriginal = false


    private lateinit var prev: ImageView
    private lateinit var next: ImageView
    private lateinit var pause: ImageView
    private lateinit var seekBar: SeekBar
    private lateinit var current: TextView
    private lateinit var total: TextView

    private lateinit var btnShare: ImageView
    private lateinit var btnHome: ImageView
    private lateinit var btnDelete: ImageView

    /**
     * Playback position in milliseconds. The poller and the seek bar release update it. The skip
     * buttons read it, so a skip counts from the last poll, which can be up to about a second old.
     */
    private var current_pos = 0.0
    private var total_duration = 0.0
    private lateinit var videoView: ZVideoView


    private lateinit var pref: SettingsSharedPref
    private lateinit var fbAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_playing)

        fbAnalytics = FirebaseAnalytics.getInstance(this)
        pref = SettingsSharedPref(this)

        isVideoSavedOriginal = intent.getBooleanExtra("fromVidSave", false)

        // The caller must supply "videoPath". It is dereferenced with !! when the URI is built and
        // when sharing.
        videoPath = intent!!.getStringExtra("videoPath")
        videoID = intent!!.getIntExtra("videoID", 0)

        mBackButton = findViewById(R.id.backimg)

        // Matches onBackPressed: only when opened from a save does it hand the path back with
        // RESULT_OK before finishing.
        mBackButton.setOnClickListener {
            if (isVideoSavedOriginal) {
                intent.putExtra("pathfromVP", videoPath)
                setResult(RESULT_OK, intent)
                finish()
            } else {
                finish()
            }
        }
        prev = findViewById(R.id.prev)
        next = findViewById(R.id.next)
        pause = findViewById(R.id.pause)
        seekBar = findViewById(R.id.seekbar)
        current = findViewById(R.id.current)
        total = findViewById(R.id.total)
        videoView = findViewById(R.id.VideoVView)
        btnHome = findViewById(R.id.btnhomevp)
        btnShare = findViewById(R.id.btnShareVp)
        btnDelete = findViewById(R.id.btndeletevp)
        btnHome.setOnClickListener {
            // Debounce: a second tap within 1000 ms of the last accepted tap is ignored.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                return@setOnClickListener
            lastClickTime = SystemClock.elapsedRealtime()
            // Pausing first keeps the play/pause icon in step with the player before the screen is
            // left.
            if (videoView.isPlaying) {
                videoView.pause()
                pause.setImageResource(R.drawable.playmain)
            }


            // Start MainActivity in a fresh task
            val intent = Intent(this, MainActivity::class.java)
            // NEW_TASK together with CLEAR_TASK makes MainActivity the root of a fresh task.
            // finishAffinity then closes this activity and the others in its affinity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)

            // To clear the activities stack
            try {
                finishAffinity()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Slide transition
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)


        }

        btnShare.setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                return@setOnClickListener
            lastClickTime = SystemClock.elapsedRealtime()
            if (videoView.isPlaying) {
                videoView.pause()
                pause.setImageResource(R.drawable.playmain)
            }

            // To share the file
            LongPressOptions.shareFile(
                this,
                videoPath!!
            )

            // The analytics event is logged after the share has been handed off, whatever its
            // outcome.
            val bundle = Bundle()
            bundle.putString("share", "Share clicked from Video Playing Actvity")
            fbAnalytics.logEvent("SharebtnVPA", bundle)
        }

        btnDelete.setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                return@setOnClickListener
            lastClickTime = SystemClock.elapsedRealtime()
            if (videoView.isPlaying) {
                videoView.pause()
                pause.setImageResource(R.drawable.playmain)
            }

            // To delete the selected video
            LongPressOptions.deleteFileMenu(
                isVideoSavedOriginal,
                videoPath,
                videoID,
                this
            )
        }

        // The progress setup waits for the prepared callback, so the duration is read after the
        // player has prepared.
        videoView.setOnPreparedListener { setVideoProgress() }
        // Completion only swaps the icon back to play. The position and the seek bar are left as
        // they are.
        videoView.setOnCompletionListener {
            pause.setImageResource(R.drawable.playmain)
        }
        val uri = Uri.parse(videoPath!!)
        playVideo(uri)
        revVideo()
        fastfVideo()
        setPause()

        // The counter is bumped on every launch. A value of 1 or 5 shows the dialog, and 8 resets
        // it to 0, so the next launch reaches 1 again. The dialog therefore shows on launches 1,
        // 5, 9, 13 and so on.
        AppController.rateusDialogCheck = AppController.rateusDialogCheck + 1
        when (AppController.rateusDialogCheck) {
            1, 5 -> showRateUsDialog()
            8 -> AppController.rateusDialogCheck = 0
        }

        // The banner is loaded only while removeAdsDialog is false.
        if (!pref.removeAdsDialog) {
            AdUtils.loadBannerAd(findViewById<AdView>(R.id.adView))

        }

    }

    override fun onBackPressed() {

        // Same result rule as the back image: the path is returned only when opened from a save.
        if (isVideoSavedOriginal) {
            intent.putExtra("pathfromVP", videoPath)
            setResult(RESULT_OK, intent)
            super.onBackPressed()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Shows a yes/no confirmation. selectedVideoDelete appears only in the message. Yes deletes
     * the file at videoPath through Storage, then closes the dialog and finishes the activity.
     */
    fun deleteFile(context: Context, selectedVideoDelete: String) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(context.resources.getString(R.string.confirm_delete))
        builder.setMessage(context.resources.getString(R.string.are_you_sure_to_delete) + selectedVideoDelete)

        builder.setNegativeButton(context.resources.getString(R.string.no)) { dialog, _ -> dialog.cancel() }

        builder.setPositiveButton(context.resources.getString(R.string.yes)) { dialog, _ ->
            val storage = Storage(applicationContext)

            storage.deleteFile(videoPath!!)
            dialog.cancel()
            finish()
        }

        builder.show()
    }

    /**
     * Any exception from setting the URI or starting is printed. The pause icon is set only when
     * both calls return normally.
     */
    private fun playVideo(videouri: Uri?) {
        try {
            videoView.setVideoURI(videouri)
            videoView.start()
            pause.setImageResource(R.drawable.pausemain)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setVideoProgress() {
        //get the video duration

        current_pos = videoView.currentPosition.toDouble()
        total_duration = videoView.duration.toDouble()

        //display video duration

        total.text = stringForTime(total_duration.toLong())
        current.text = stringForTime(current_pos.toLong())

        // The maximum is the duration in milliseconds, so seek bar progress maps one to one onto
        // the playback position.
        seekBar.max = total_duration.toInt()
        val handler = Handler()
        // The first tick runs after 100 ms, then every 1000 ms. Rescheduling stops once the
        // activity is destroyed, and an IllegalStateException from the player ends the loop.
        handler.postDelayed(object : Runnable {
            override fun run() {
                try {
                    current_pos = videoView.currentPosition.toDouble()
                    current.text = stringForTime(current_pos.toLong())
                    seekBar.progress = current_pos.toInt()
                    if (!isDestroyed) handler.postDelayed(this, 1000)
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                }
            }
        }, 100)

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            // The player seeks only when the thumb is released, not on every drag step.
            // current_pos is updated at once so the skip buttons start from the new spot.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                current_pos = seekBar.progress.toDouble()
                videoView.seekTo(current_pos.toInt())
            }

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            }
        })
    }

    private fun revVideo() {
        // Rewinds 10 s from current_pos with no clamping here. At 4000 ms it passes -6000 to
        // seekTo.
        prev.setOnClickListener { videoView.seekTo((current_pos - 10000).toInt()) }
    }

    private fun fastfVideo() {
        // Skips ahead 10 s with no clamping here. At 58000 ms in a 60000 ms clip it passes 68000.
        next.setOnClickListener { videoView.seekTo((current_pos + 10000).toInt()) }
    }

    private fun setPause() {
        // Toggles on the player's live state, so the icon always reflects what the tap just did.
        pause.setOnClickListener {
            if (videoView.isPlaying) {
                videoView.pause()
                pause.setImageResource(R.drawable.playmain)
            } else {
                videoView.start()
                pause.setImageResource(R.drawable.pausemain)
            }
        }
    }

    /**
     * Formats milliseconds as MM:SS, or H:MM:SS when an hour or more. For example, 3725000 ms is
     * 3725 s, which gives 1:02:05. 65000 ms gives 01:05. Zero, negative values and values of 24
     * hours or more all give "00:00". Digits follow the default locale.
     */
    fun stringForTime(timeMs: Long): String {
        if (timeMs <= 0 || timeMs >= 24 * 60 * 60 * 1000) {
            return "00:00"
        }
        val totalSeconds = timeMs / 1000
        val seconds = (totalSeconds % 60).toInt()
        val minutes = (totalSeconds / 60 % 60).toInt()
        val hours = (totalSeconds / 3600).toInt()
        val mFormatBuilder = StringBuilder()
        val mFormatter = Formatter(mFormatBuilder, Locale.getDefault())
        return if (hours > 0) {
            mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
        } else {
            mFormatter.format("%02d:%02d", minutes, seconds).toString()
        }
    }

    /**
     * Shows a rating dialog that the back key cannot close. Later and the close icon dismiss it.
     * The stars animate until the user changes the rating, and a rating change sets up the Rate
     * Now button.
     */
    fun showRateUsDialog() {


        val builder = AlertDialog.Builder(this, R.style.PauseDialog)
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.dialogbgrateus, null)
        builder.setView(view)
        builder.setCancelable(false)
        val dialog = builder.create()

        // The dialog is shown first so that dialog.findViewById can find the inflated views.
        dialog.show()
        val closeDialogBox = dialog.findViewById<ImageView>(R.id.closedialog)
        val btnRateNow: Button? = dialog.findViewById(R.id.btnNow)
        val btnLater: Button? = dialog.findViewById(R.id.btnLater)
        btnLater?.setOnClickListener {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }
        val ratingbar: RatingBar = dialog.findViewById<RatingBar>(R.id.ratingbar_default)!!

        // Layers 1 and 2 get the filled colour and layer 0 the empty colour. This needs the
        // progress drawable to be a LayerDrawable with at least three layers, or the cast or the
        // getDrawable call throws.
        val stars = ratingbar.progressDrawable as LayerDrawable
        stars.getDrawable(2).setColorFilter(
            resources.getColor(R.color.handlecolor),
            PorterDuff.Mode.SRC_ATOP)
        stars.getDrawable(1).setColorFilter(
            resources.getColor(R.color.handlecolor),
            PorterDuff.Mode.SRC_ATOP)
        stars.getDrawable(0).setColorFilter(
            resources.getColor(R.color.starcolorempty),
            PorterDuff.Mode.SRC_ATOP)

        dialog.show()

        closeDialogBox?.setOnClickListener { dialog.dismiss() }

        @Suppress("deprecation") val handler = Handler()
        val anim = VideoPlayingActivityRatingStarsRunnable(ratingbar, handler)
        // The star runnable is posted after 100 ms on this handler. It is removed from the handler
        // as soon as the rating changes.
        handler.postDelayed(anim, 100)
        // Each touch installs a new change listener in place of the previous one. Returning false
        // lets the rating bar handle the touch itself.
        ratingbar.setOnTouchListener { v: View?, event: MotionEvent? ->
            ratingbar.onRatingBarChangeListener =
                RatingBar.OnRatingBarChangeListener { ratingBar, rating, fromUser ->
                    handler.removeCallbacks(anim)
                    ratingbar.rating = rating
                    // Ratings of 3 or less label the button OK, and the click then does nothing
                    // more than dismiss. For example, 3.5 labels it Rate Us and opens the store
                    // page.
                    if (rating <= 3) {
                        btnRateNow?.setText(getString(R.string.ok))
                    } else {
                        btnRateNow?.setText(getString(R.string.rate_us))
                    }

                    // The button has no click listener until the first rating change, so tapping
                    // it before touching the stars does nothing.
                    btnRateNow!!.setOnClickListener {

                        dialog.dismiss()
                        rateUsRateNowClick(rating, dialog)
                    }
                }
            false
        }
        val imageView = view.findViewById<View>(R.id.thumbImage)
        val frameAnimation = imageView.background as AnimationDrawable
        frameAnimation.start()
    }

    /**
     * Ratings of 3 or less return at once. Higher ratings open the store page with ACTION_VIEW and
     * log an analytics event. If no app can open it, a toast is shown instead. Any other exception
     * is swallowed.
     */
    private fun rateUsRateNowClick(ratingGot: Float, dialog: AlertDialog) {
        if(ratingGot <= 3) {
            return
        }

        if(ratingGot > 3 && ratingGot <= 5) {
            try {
                try {
                    this.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + this.packageName)
                        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )

                    val bundle = Bundle()
                    bundle.putString("ratenowDialog", "Rate now dialog btn in VideoPlayingActivity")
                    fbAnalytics.logEvent("RateNowBtnDialogVPA", bundle)

                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(this, resources.getString(R.string.playstore_not_found), Toast.LENGTH_SHORT).show()
                }
                dialog.dismiss()
            } catch (e: Exception) {
            }
        }

    }

}
