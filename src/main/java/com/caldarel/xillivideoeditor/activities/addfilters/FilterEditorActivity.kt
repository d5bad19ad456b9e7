/*
 * Plays a chosen video through a GPU filter preview, lets the user pick and tune a filter, and
 * exports the filtered video to a cache file. The chosen path arrives in the intent extras, and
 * the preview player and GL view are rebuilt in every onResume and torn down in every onPause.
 * Tapping a filter item builds a GlFilter and an optional FilterAdjuster, which both the preview
 * and the export use. Apply stops the preview and runs GPUMp4Composer behind a progress dialog
 * whose cancel button recreates the activity. A 100 ms handler loop keeps the time labels and
 * playback seekbar in step with the player.
 */
package com.caldarel.xillivideoeditor.activities.addfilters

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.daasuu.gpuv.composer.GPUMp4Composer
import com.daasuu.gpuv.egl.filter.GlFilter
import com.daasuu.gpuv.player.GPUPlayerView
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.caldarel.xillivideoeditor.R
import com.caldarel.xillivideoeditor.activities.addfilters.widget.MovieWrapperViewPortrait
import com.caldarel.xillivideoeditor.adsFragments.OurAdsModel as NameModel
import com.caldarel.xillivideoeditor.utils.AdUtils
import com.caldarel.xillivideoeditor.utils.SettingsSharedPref
import com.caldarel.xillivideoeditor.utils.StorageUtil
import java.io.File
import java.util.Formatter
import java.util.Locale

class FilterEditorActivity : AppCompatActivity(), FilterSelectionAdapter.ItemClickListener {


    /**
     * Built once in onCreate. It is indexed by the same adapter position as arraylistNames, so the
     * two lists must keep the same order and length.
     */
    private lateinit var filterTypes: List<FilterType>
    private var gpuComposer: GPUMp4Composer? = null
    private var gpuPlayerView: GPUPlayerView? = null
    /**
     * Export target, built in onCreate from the cache directory and fileorignalname.
     */
    internal var destFinalPath: String? = null
    private var layoutMovieWrapper: MovieWrapperViewPortrait? = null
    private var player: SimpleExoPlayer? = null
    private var rlVideoContainer: RelativeLayout?=null
    private var filterSeekBar: SeekBar?=null
    internal var progressDialog: ProgressDialog?=null
    /**
     * Both stay null until a filter item is tapped. The same filter object goes to the preview
     * view and to the composer on Apply.
     */
    private var filter: GlFilter? = null
    private var adjuster: FilterAdjuster? = null
    private var btnApply:Button?=null
    private var filterLayout: LinearLayout?=null
    private var backimg:ImageView?=null
    private var pause: ImageView? = null
    private var prev: ImageView? = null
    private var current: TextView? = null
    private var seekbar: SeekBar? = null
    private var total: TextView? = null
    /**
     * Playback position and duration in milliseconds, stored as doubles. The seekbar and the
     * rewind button use them after converting to Int.
     */
    var current_pos: Double = 0.toDouble()
    var total_duration: Double = 0.toDouble()
    private var filtersRecycler:RecyclerView?=null

    /**
     * Shared by the back and Apply buttons, so a tap on either one blocks both for a second.
     */
    private var mLastClickTime: Long = 0
    private val arraylistNames = ArrayList<NameModel>()
    private lateinit var pref: SettingsSharedPref

    private var pathOfVideo: String? = null
    /**
     * Evaluated when the instance is created, giving a name like XilliEditor_<millis>.mp4. A
     * recreated activity therefore exports to a new file.
     */
    var fileorignalname = String.format("XilliEditor_%d.mp4", System.currentTimeMillis())
    val TAG = "FilterEditorActvity: "

    companion object{
        const val VIDEO_PATH_KEY = "video-file-path"
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter_screen_new)
        pref = SettingsSharedPref(this)

        val bundle = intent.extras
        // With no extras the path becomes an empty string. The orientation check and Uri.parse
        // then run on that empty value.
        pathOfVideo = if (bundle != null) bundle.getString(VIDEO_PATH_KEY) else ""
        destFinalPath = StorageUtil.getCacheDir() + File.separator + fileorignalname

        // Must run after pathOfVideo is set, because initView reads it to choose the wrapper's
        // layout height.
        initView()
        val istrue = pref.getRemoveAdsDialog()
        if (!istrue) {
            // The banner is loaded only when the preference returns false.
            AdUtils.loadBannerAd(findViewById(R.id.adView))
        }
        initialzieFiltersList()
        // Filled in the same order as initialzieFiltersList, since onItemClick maps a tapped
        // position straight into this list.
        filterTypes = FilterType.createFilterList()
        val filtersAdapter = FilterSelectionAdapter(this, arraylistNames)
        filtersRecycler!!.adapter = filtersAdapter
        filtersAdapter.setClickListener(this)
        filtersRecycler!!.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        revVideo()
        setPause()
    }

    private fun initialzieFiltersList() {
        // Display entries for the horizontal picker, one per position. Adding, removing or
        // reordering an entry shifts which FilterType a tap selects.
        arraylistNames.add(NameModel(R.drawable.fil_default, getString(R.string.fil_default)))
        arraylistNames.add(NameModel(R.drawable.fil_bilateral, getString(R.string.fil_bilateral)))
        arraylistNames.add(NameModel(R.drawable.fil_boxblur, getString(R.string.fil_boxblur)))
        arraylistNames.add(NameModel(R.drawable.fil_brightness, getString(R.string.fil_brightness)))
        arraylistNames.add(NameModel(R.drawable.fil_burgedistortion, getString(R.string.fil_bulge)))
        arraylistNames.add(NameModel(R.drawable.fil_colorspace, getString(R.string.fil_colorspace)))
        arraylistNames.add(NameModel(R.drawable.fil_contrast, getString(R.string.fil_conrast)))
        arraylistNames.add(NameModel(R.drawable.fil_crosshatch, getString(R.string.fil_crosshatch)))
        arraylistNames.add(NameModel(R.drawable.fil_exposure, getString(R.string.fil_exposure)))
        arraylistNames.add(NameModel(R.drawable.fil_filtergs, getString(R.string.fil_filtergs)))
        arraylistNames.add(NameModel(R.drawable.fil_gamma, getString(R.string.fil_gamma)))
        arraylistNames.add(NameModel(R.drawable.fil_gaussian_blur, getString(R.string.fil_gaussianblur)))
        arraylistNames.add(NameModel(R.drawable.fil_grayscale, getString(R.string.fil_grayscale)))
        arraylistNames.add(NameModel(R.drawable.fil_halftone, getString(R.string.fil_halftone)))
        arraylistNames.add(NameModel(R.drawable.fil_haze, getString(R.string.fil_haze)))
        arraylistNames.add(NameModel(R.drawable.fil_highlight_shadow, getString(R.string.fil_highligh)))
        arraylistNames.add(NameModel(R.drawable.fil_haze, getString(R.string.fil_hue)))
        arraylistNames.add(NameModel(R.drawable.fil_invert, getString(R.string.fil_invert)))
        arraylistNames.add(NameModel(R.drawable.fil_lookupts, getString(R.string.fil_lookupts)))
        arraylistNames.add(NameModel(R.drawable.fil_limnance, getString(R.string.fil_luminance)))
        arraylistNames.add(NameModel(R.drawable.fil_luminance_t, getString(R.string.fil_luminancet)))
        arraylistNames.add(NameModel(R.drawable.fil_monochrome, getString(R.string.fil_monochrome)))
        arraylistNames.add(NameModel(R.drawable.fil_opacity, getString(R.string.fil_opacity)))
        arraylistNames.add(NameModel(R.drawable.fil_overlay, getString(R.string.fil_overlay)))
        arraylistNames.add(NameModel(R.drawable.fil_pixelated, getString(R.string.fil_pixelated)))
        arraylistNames.add(NameModel(R.drawable.fil_posterize, getString(R.string.fil_pasteurize)))
        arraylistNames.add(NameModel(R.drawable.fil_rgb, getString(R.string.fil_rgb)))
        arraylistNames.add(NameModel(R.drawable.fil_saturation, getString(R.string.fil_saturation)))
        arraylistNames.add(NameModel(R.drawable.fil_sepia, getString(R.string.fil_sepia)))
        arraylistNames.add(NameModel(R.drawable.fil_sharp, getString(R.string.fil_sharp)))
        arraylistNames.add(NameModel(R.drawable.fil_solarize, getString(R.string.fil_solarize)))
        arraylistNames.add(NameModel(R.drawable.fil_sphere, getString(R.string.fil_sphere)))
        arraylistNames.add(NameModel(R.drawable.fil_swirl, getString(R.string.fil_swirl)))
        arraylistNames.add(NameModel(R.drawable.fil_tonecurvesample, getString(R.string.fil_tone_curve_s)))
        arraylistNames.add(NameModel(R.drawable.fil_orangefilter, getString(R.string.fil_orange)))
        arraylistNames.add(NameModel(R.drawable.fil_tone, getString(R.string.fil_tone)))
        arraylistNames.add(NameModel(R.drawable.fil_vibrance, getString(R.string.fil_vibrance)))
        arraylistNames.add(NameModel(R.drawable.fil_vignette, getString(R.string.fil_vignette)))
        arraylistNames.add(NameModel(R.drawable.fil_weakpixel, getString(R.string.fil_weakpixel)))
        arraylistNames.add(NameModel(R.drawable.fil_zoomblur, getString(R.string.fil_zoomblur)))
    }

    private fun initView() {

        filterLayout = findViewById<View>(R.id.filterSeekBarLayout) as LinearLayout
        rlVideoContainer = findViewById<View>(R.id.rlsemivideoview) as RelativeLayout
        filterSeekBar = findViewById<View>(R.id.filterSeekBar) as SeekBar
        backimg = findViewById<View>(R.id.backimg) as ImageView

        btnApply = findViewById<View>(R.id.btnApply) as Button

        layoutMovieWrapper = MovieWrapperViewPortrait(this)
        // Portrait videos get a wrapper that fills the container height. Landscape videos, or any
        // path whose frame could not be read, get a wrap_content height, centred vertically.
        if (checkVideoOrientation(pathOfVideo)){
           val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
            params.gravity = Gravity.CENTER_VERTICAL
            layoutMovieWrapper!!.layoutParams = params
            rlVideoContainer!!.addView(layoutMovieWrapper)
        }else{

            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.gravity = Gravity.CENTER_VERTICAL
            layoutMovieWrapper!!.layoutParams = params
            rlVideoContainer!!.addView(layoutMovieWrapper)
        }


        current = findViewById<View>(R.id.current) as TextView
        seekbar = findViewById<View>(R.id.seekbar) as SeekBar
        total = findViewById<View>(R.id.total) as TextView
        prev = findViewById<View>(R.id.prev) as ImageView
        pause = findViewById<View>(R.id.pause) as ImageView
        filtersRecycler = findViewById<View>(R.id.filters_recycler) as RecyclerView


        initListeners()
    }
    private fun initListeners() {

        // Taps within 1000 ms of the last accepted tap are dropped. On an accepted tap the player
        // is released before finishing.
        backimg!!.setOnClickListener { v ->

            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return@setOnClickListener
            }

            mLastClickTime = SystemClock.elapsedRealtime()
           releasePlayer()
            finish()
        }


        btnApply!!.setOnClickListener { v ->
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return@setOnClickListener
            }
            mLastClickTime = SystemClock.elapsedRealtime()
            // Playback is stopped and rewound to 0 before export, and the GL view is paused, so
            // the preview does not run during composing.
            if (isPlaying()) {
                val player = player
                if (player != null) {
                    player.playWhenReady = false
                    player.stop()
                    player.seekTo(0)
                    pause?.setImageResource(R.drawable.playmain)
                    gpuPlayerView?.onPause()
                }
            }
            // The dialog is created before the composer starts, so the progress and completion
            // callbacks always find a dialog to update.
            showInitialDialog()
            try {
                if (pathOfVideo != null && destFinalPath != null) {
                    // Reads the source path, applies the current filter, and writes to
                    // destFinalPath. start() returns at once and reports through the listener
                    // below.
                    gpuComposer = GPUMp4Composer(pathOfVideo, destFinalPath)
                            .filter(filter)
                            .listener(FilterComposerListener(this))
                            .start()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }



        filterSeekBar!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Each seekbar change passes the raw progress to the adjuster for the current
                // filter. Before a filter with an adjuster is chosen, the call is skipped.
                adjuster?.adjust(filter, progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }

        })
    }

    private fun showInitialDialog() {
        // A new dialog replaces any earlier one on every Apply.
        progressDialog = ProgressDialog(ContextThemeWrapper(this, R.style.AlertDialogCustom))
        // The dialog cannot be dismissed with back or an outside tap. The negative button is the
        // only way out before completion.
        progressDialog?.setCancelable(false
        )
        progressDialog?.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        progressDialog?.setIcon(R.mipmap.ic_launcher)
        // Cancelling stops the composer, closes the dialog, and recreates the activity. Playback
        // and filter state start fresh, and the export gets a new file name.
        progressDialog?.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.cancel)) { dialog, which ->
            gpuComposer?.cancel()
            dialog.dismiss()
            restartThisActivity()

        }
        progressDialog?.setTitle(getString(R.string.applyingfilterstovideo))


        try {
            if (this@FilterEditorActivity.isFinishing) {

            } else {
                // The dialog is shown only when the activity is not finishing.
                progressDialog?.show()
            }
            if (progressDialog != null) {
                // getButton returns a button only after show has built the dialog, which is why it
                // is checked for null before colouring.
                val button = progressDialog!!.getButton(ProgressDialog.BUTTON_NEGATIVE)
                if (button != null) {
                    button.setTextColor(this@FilterEditorActivity.resources.getColor(R.color.handlecolor))
                }
            }
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    /**
     * recreate runs the whole lifecycle again with the same intent, so the same video is reloaded.
     */
    internal fun restartThisActivity() {
        this.recreate()

    }

    override fun onItemClick(view: View?, position: Int) {

        // Builds new filter and adjuster objects on every tap, so any adjustment made to the
        // previous filter is discarded.
        filter = FilterType.createGlFilter(filterTypes[position], applicationContext)
        adjuster = FilterType.createFilterAdjuster(filterTypes[position])
        // The strength seekbar row is visible only for filters that have an adjuster.
        filterLayout!!.visibility = if (adjuster != null) View.VISIBLE else View.GONE
        gpuPlayerView?.setGlFilter(filter)
    }



    private fun setUpGlPlayerView() {
        // Needs the player created by playVideo first, which is why onResume calls playVideo
        // before this method.
        gpuPlayerView = GPUPlayerView(this)
        gpuPlayerView!!.setSimpleExoPlayer(player)
        gpuPlayerView!!.layoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )

        layoutMovieWrapper!!.addView(gpuPlayerView)
        // Starts GL rendering. releasePlayer pauses the view and drops it.
        gpuPlayerView!!.onResume()
    }



    /**
     * Builds a new player for the local URI each time it is called and starts playback as soon as
     * it is prepared.
     */
    private fun playVideo(videouri: Uri) {
        val trackSelector = DefaultTrackSelector()
        val bandwidthMeter = DefaultBandwidthMeter()
        val dataSourceFactory = DefaultDataSourceFactory(this, Util.getUserAgent(this, "yourApplicationName"), bandwidthMeter)
        val videoSource = ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(videouri))

        player = SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).build()
        player?.prepare(videoSource)
        player?.playWhenReady = true
        // Reacts only to ENDED and READY. Every other playback state leaves the UI unchanged.
        player?.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {

                    // At the end of the video the player is stopped and rewound, and the icon
                    // shows play. The next pause-button tap must prepare the player again.
                    Player.STATE_ENDED -> {
                        pause?.setImageResource(R.drawable.playmain)
                        player?.stop()
                        player?.seekTo(0)
                    }
                    // READY can fire many times, for example after each seek or resume. Each time,
                    // the labels and seekbar are reset from the player.
                    Player.STATE_READY -> {
                        setVideoProgress()
                        pause?.setImageResource(R.drawable.pausemain)
                    }
                }
            }
        })

    }


    /**
     * Sets the seekbar range to the duration in milliseconds, so progress and seek positions share
     * one unit.
     */
    private fun setVideoProgress() {
        current_pos = player!!.currentPosition.toDouble()
        total_duration = player!!.duration.toDouble()
        total!!.text = stringForTime(total_duration.toLong())
        current!!.text = stringForTime(current_pos.toLong())
        seekbar!!.max = total_duration.toInt()

        val handler = Handler()
        // Refreshes the current-time label and seekbar every 100 ms. The loop reposts itself only
        // while player is non-null, so it ends on the first tick after releasePlayer.
        handler.postDelayed(object : Runnable {
            override fun run() {
                try {
                    if (player != null) {
                        current_pos = player!!.currentPosition.toDouble()
                        if (current != null) {
                            current!!.text = stringForTime(current_pos.toLong())
                        }
                        seekbar!!.progress = current_pos.toInt()
                        handler.postDelayed(this, 100)
                    }
                } catch (e: java.lang.IllegalStateException) {
                    e.printStackTrace()
                }

            }
        }, 100)
        seekbar!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            // Seeking happens only when the user lets go of the thumb, not on every progress
            // change.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                current_pos = seekBar.progress.toDouble()
                player?.seekTo(current_pos.toInt().toLong())
            }
        })
    }
    fun stringForTime(timeMs: Long): String {
        // Zero, negative, and 24-hour-or-longer values all show 00:00.
        if (timeMs <= 0 || timeMs >= 24 * 60 * 60 * 1000) {
            return "00:00"
        }
        // Example: 3,725,000 ms gives 3725 s, which is 1 hour, 2 minutes and 5 seconds, printed as
        // 1:02:05. 65,000 ms has no hours and prints as 01:05.
        val totalSeconds = timeMs / 1000
        val seconds = (totalSeconds % 60).toInt()
        val minutes = (totalSeconds / 60 % 60).toInt()
        val hours = (totalSeconds / 3600).toInt()
        val stringBuilder = StringBuilder()
        val mFormatter = Formatter(stringBuilder, Locale.getDefault())
        return if (hours > 0) {
            mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
        } else {
            mFormatter.format("%02d:%02d", minutes, seconds).toString()
        }
    }


    private fun revVideo() {
        // Jumps back 10 seconds from the last sampled position. For example, at 25,000 ms it seeks
        // to 15,000 ms.
        prev!!.setOnClickListener { player?.seekTo((current_pos.toInt() - 10000).toLong()) }
    }

    private fun setPause() {
        // The state is read from isPlaying, so a prepared player that is not set to play counts as
        // paused.
        pause!!.setOnClickListener {
            if (isPlaying()) {
                // Pausing calls stop, which returns the player to idle. The resume branch must
                // call prepare again before playing.
                player?.playWhenReady = false
                player?.stop()
                pause?.setImageResource(R.drawable.playmain)
            } else {
                player?.prepare()
                player?.playWhenReady = true
                player?.play()

                pause?.setImageResource(R.drawable.pausemain)
            }
        }
    }

    fun isPlaying(): Boolean {
        // True only when a player exists, is READY, and is set to play. Buffering or ended states
        // count as not playing.
        return player != null && player!!.playbackState == Player.STATE_READY && player!!.playWhenReady
    }

    override fun onResume() {
        super.onResume()
        // Every resume builds a new player and GL view. onPause releases them, so both are null
        // while the activity is in the background.
        val uri = Uri.parse(pathOfVideo)
        playVideo(uri)
        setUpGlPlayerView()

    }

    override fun onPause() {
        super.onPause()
        releasePlayer()
    }


    /**
     * The GL view is paused and removed from the wrapper before the player is released, and both
     * fields are set to null so later calls skip them.
     */
    private fun releasePlayer()
    {
        gpuPlayerView?.onPause()
        layoutMovieWrapper?.removeAllViews()
        gpuPlayerView = null
        player?.stop()
        player?.release()
        player = null
    }

    // Portrait when the first frame is taller than it is wide
    @SuppressLint("Recycle")
    private fun checkVideoOrientation(videoPath:String?):Boolean {
        // Any RuntimeException from the retriever, such as one caused by a null or unreadable
        // path, leaves the bitmap null.
        var bitmap: Bitmap? = null
        val retriever = MediaMetadataRetriever()
        try {
            // The path is treated as a local file.
            retriever.setDataSource(this@FilterEditorActivity, Uri.fromFile(File(videoPath)))
            bitmap = retriever.frameAtTime
        } catch (e: RuntimeException) {
            e.printStackTrace()
            Log.e("MediaMetadataRetriever", "- Failed to rotate the video")
        } finally {
            retriever.release()
        }

        // For example, a 1080×1920 frame is portrait. A frame that could not be read, or a square
        // frame, returns false.
        return bitmap != null && bitmap.width < bitmap.height
    }
}
