/*
 * Shows a full-height bottom sheet where the user picks an audio track from a two-tab pager,
 * previews it, selects a range on a RangeSeekBar, and sends that range to VideoAddMusicUtil for
 * trimming. The child list pages call onGetAudio with a path. It checks that the track is at least
 * as long as videoDuration, and doThingsWithAudio then shrinks the sheet, builds a MediaPlayer
 * and, once the player is prepared, a seek bar whose thumbs set leftProgress and rightProgress.
 * The add button starts the trim with this fragment as MusicCutListener. The trim callbacks lock
 * the sheet, then pass the result on and remove the fragment.
 */
package com.caldarel.xillivideoeditor.fragments.addmusic

import android.animation.ValueAnimator
import android.app.Dialog
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar
import com.dueeeke.tablayout.SegmentTabLayout
import com.dueeeke.tablayout.listener.OnTabSelectListener
import com.github.scrobot.audiovisualizer.SoundVisualizerBarView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.caldarel.xillivideoeditor.R
import com.caldarel.xillivideoeditor.activities.addmusic.VideoAddMusicUtil
import com.caldarel.xillivideoeditor.activities.interfaces.FFmpegStartListener
import com.caldarel.xillivideoeditor.activities.interfaces.MusicCutListener
import com.caldarel.xillivideoeditor.activities.slideshow.GetSlideShowAudioListener
import com.caldarel.xillivideoeditor.activities.slideshow.SlideShowActivity
import com.caldarel.xillivideoeditor.adapters.VPAdapterMusicFrag
import com.caldarel.xillivideoeditor.utils.RangeSeekBar

import iknow.android.utils.DateUtil
import iknow.android.utils.thread.BackgroundExecutor
import iknow.android.utils.thread.UiThreadExecutor

import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

import org.apache.commons.lang3.time.DurationFormatUtils

class MusicFeatureFragment : BottomSheetDialogFragment(),
    MusicListFragment.OnGetAudioListener, MusicCutListener {


    /**
     * Read from the "from" argument. The value "SlideShowActivity" changes the button label, sets
     * the initial range and minimum cut to videoDuration, and sends the trimmed file to
     * mOngetSlideshowAudio instead of merging it into a video.
     */
    private var cameFrom:String?=null

    private lateinit var mivClose: ImageView
    private lateinit var mConstAddtoVideo: ConstraintLayout
    private lateinit var mMainlayout: ConstraintLayout
    private lateinit var mTvTitleMusic: TextView
    private lateinit var mViewpagertab: SegmentTabLayout
    private lateinit var mViewpager: ViewPager
    private lateinit var mTvtrimtrack: TextView
    private lateinit var mActvEndTime: AppCompatTextView
    private lateinit var mActvStartTime: AppCompatTextView
    private lateinit var mTotalTrimTime: AppCompatTextView
    private lateinit var mRedProgressIcon: ImageView
    private lateinit var mSoundBarsView: SoundVisualizerBarView
    private lateinit var seekBarLayout: LinearLayout
    private lateinit var progressBarProcess: ProgressBar
    private lateinit var mPlayPause: ImageView
    private lateinit var mBtnAddNowAudio: Button
    private var mView: View? = null
    /**
     * True while the trim panel is showing, so the close icon goes back to the track list instead
     * of dismissing the sheet.
     */
    private var backpresscounter = false
    /**
     * Held in milliseconds and unwrapped with !! in several places. It is compared with the
     * retriever's millisecond duration and divided by 1000 for display.
     */
    private var videoDuration:Long?=0L
    private var pathfromMain:String?=null
    /**
     * Assigned in doThingsWithAudio before the player reads it. The add button only reads it once
     * seekBar exists, and seekBar is created later than this assignment.
     */
    private lateinit var globalSongPath: String

    private var mMediaPlayer: MediaPlayer? = null


    /**
     * Smallest range in milliseconds between the thumbs when the sheet is not used for a
     * slideshow.
     */
    private val MIN_CUT_DURATION = 3000L
    private val MAX_COUNT_RANGE = 10
    private lateinit var handler: Handler
    private var mAnimationHandler: Handler? = null
    private var mRedProgressAnimator: ValueAnimator? = null

    private var isSeeking: Boolean = false
    private var mAverageMsPx: Float = 0F
    private var averagePxMs: Float = 0F
    /**
     * mStartPosition and mEndPosition hold whole seconds, because setStartEndTime divides its
     * millisecond arguments by 1000.
     */
    private var mRedProgressBarPos: Long = 0
    private var mStartPosition: Long = 0
    private var mEndPosition: Long = 0
    private lateinit var seekBar: RangeSeekBar
    private var isPlaying: Boolean = false
    private var mSeekbarTrimAudio: CrystalRangeSeekbar? = null
    /**
     * leftProgress and rightProgress hold the selected range in milliseconds. They drive seeking
     * and looping, and are reset to 0 whenever the player is released.
     */
    private var leftProgress: Long = 0
    private var rightProgress: Long = 0
    private var mOnMusicCulistener: MusicCutListener? = null
    private var mOngetSlideshowAudio: GetSlideShowAudioListener? = null

    /**
     * Reposts itself every 500 ms on handler. Because the range end is only checked at that
     * interval, playback can run up to half a second past rightProgress before jumping back.
     * resumePlaying starts it, and pause, stop and release remove it.
     */
    private val run = object : Runnable {
        override fun run() {
            mediaProgressUpdate()
            handler.postDelayed(this, 500)
        }
    }
    private lateinit var tabTitles: Array<String>


    private lateinit var pagerAdapter: VPAdapterMusicFrag
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // Inflates with a null parent through the host activity's inflater, so the fragment must
        // be attached or the !! throws.
        val view = activity?.layoutInflater?.inflate(R.layout.fragment_music_feature, null, false)!!

        // The same array goes to both the pager adapter and the segment tab, so a tab index and a
        // page index refer to the same entry.
        tabTitles = Array(2) { "" }


        tabTitles[0] = resources.getString(R.string.music_in_device)
        tabTitles[1] = resources.getString(R.string.music_in_api)

        cameFrom=arguments?.getString("from")
        pathfromMain=arguments?.getString("videoPath")
        videoDuration=arguments?.getLong("videoDuration")
        initViews(view)

        initListeners()

        // ViewPager initialization
        pagerAdapter = VPAdapterMusicFrag(childFragmentManager, tabTitles)
        mViewpager.adapter = pagerAdapter
        mViewpagertab.setTabData(tabTitles)

        // Tab click listener
        mViewpagertab.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                mViewpager.currentItem = position
            }

            override fun onTabReselect(position: Int) {}
        })

        // Page change listener
        mViewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float,
                                        positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                mViewpagertab.currentTab = position
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        mViewpager.currentItem = 0

        // Registers this fragment as the listener that trimAudioForMusic receives, so the
        // onAudioTrim callbacks below return here.
        setOnMusicCutlisetner(this)

        // The slideshow listener is set only for that host. Otherwise it stays null and the safe
        // call in onAudioTrimFinish does nothing.
        if (activity is SlideShowActivity) {
            setOnAddSlideshowAudiolisetner(activity as GetSlideShowAudioListener)
        }


        return view
    }

    private fun setOnMusicCutlisetner(onMusiccut: MusicCutListener) {
        mOnMusicCulistener = onMusiccut
    }

    private fun setOnAddSlideshowAudiolisetner(listener: GetSlideShowAudioListener) {
        mOngetSlideshowAudio = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext(), theme)

        // The design_bottom_sheet view exists only after the dialog is shown, so sizing and
        // expansion happen in the show listener.
        dialog.setOnShowListener { dialogInterface ->
            val bottomSheetDialog = dialogInterface as BottomSheetDialog
            val bottomSheet =
                bottomSheetDialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)

            bottomSheet?.let { view ->
                val behavior = BottomSheetBehavior.from(view)

                // With dragging off, touch drags inside the sheet, such as on the seek bar, do not
                // move or collapse the sheet.
                behavior.isDraggable = false

                // Set height to full screen
                setupFullHeight(view)

                // Ensure full expansion
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }

        return dialog
    }

    private fun setupFullHeight(bottomSheet: View) {
        // Reassigning the changed layout params makes the view lay itself out again at the new
        // height.
        val layoutParams = bottomSheet.layoutParams
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
        bottomSheet.layoutParams = layoutParams
    }

    private fun setupHalfHeight(bottomSheet: View) {
        val layoutParams = bottomSheet.layoutParams
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        bottomSheet.layoutParams = layoutParams
    }

    private fun initListeners() {
        mivClose.setOnClickListener {

            if (backpresscounter) {

                backpresscounter = false

                val bottomSheetDialog = dialog as BottomSheetDialog
                val bottomSheet =
                    bottomSheetDialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)

                bottomSheet?.let { setupFullHeight(it) }
                mivClose.rotation = 0f

                mViewpager.visibility = View.VISIBLE
                mViewpagertab.visibility = View.VISIBLE
                mConstAddtoVideo.visibility = View.GONE
                // Releases the preview player in the order stop, reset, release, then nulls it so
                // later null checks skip it. Clearing seekBarLayout removes the old RangeSeekBar,
                // so the next track adds a fresh one.
                mMediaPlayer?.let { mediaPlayer ->
                    mediaPlayer.stop()
                    mediaPlayer.reset()
                    mediaPlayer.release()
                    isPlaying = !isPlaying
                    mMediaPlayer = null
                    leftProgress = 0
                    rightProgress = 0
                    handler.removeCallbacks(run)
                    seekBarLayout.removeAllViews()

                }

            } else {
                dismiss()
            }
        }
        mPlayPause.setOnClickListener {
            // onPlay chooses pause or resume from the player's own state. The field is only
            // flipped afterwards.
            onPlay(isPlaying)
            isPlaying = !isPlaying

        }
        mBtnAddNowAudio.setOnClickListener {

            // Pauses the preview so it stops while the trim runs.
            if (mMediaPlayer != null) {
                pausePlaying()
            }

            // seekBar exists only after a track has been prepared. Until then, pressing the button
            // starts no trim.
            if (::seekBar.isInitialized) {
                val SelectedMaxValue: Long = seekBar.selectedMaxValue ?: 0L
                val SelectedMinValue: Long = seekBar.selectedMinValue ?: 0L
                // Length in milliseconds. Example: a range of 10000–70000 with a 45000 ms video
                // gives 60000 ≥ 45000, so the end becomes 10000 + 45000 = 55000, sent as 55
                // seconds. The start always comes from the start label text.
                val lengthInTimeline = SelectedMaxValue - SelectedMinValue

                val videoDurationinMs = videoDuration!!

                if (lengthInTimeline >= videoDurationinMs) {

                    val getRightProgress = SelectedMinValue + videoDurationinMs

                    // Integer division drops the milliseconds, so every formatted time is in whole
                    // seconds.
                    val endTimerCutshow = DateUtil.convertSecondsToTime(getRightProgress / 1000)
                    val lengthshow = DateUtil.convertSecondsToTime(lengthInTimeline / 1000)
                    val enddurationshow = DateUtil.convertSecondsToTime(videoDurationinMs / 1000)


                    if (videoDurationinMs < seekBar.selectedMinValue) {
                        VideoAddMusicUtil.trimAudioForMusic(activity,
                            Uri.parse(globalSongPath),
                            mActvStartTime.text.toString(),
                            endTimerCutshow,
                            mOnMusicCulistener)
                    } else {
                        VideoAddMusicUtil.trimAudioForMusic(activity,
                            Uri.parse(globalSongPath),
                            mActvStartTime.text.toString(),
                            endTimerCutshow,
                            mOnMusicCulistener)

                    }

                    Toast.makeText(activity, "Trimming to video size!", Toast.LENGTH_SHORT)
                        .show()

                } else {
                    // A range shorter than the video is trimmed exactly as shown in the start and
                    // end labels.
                    VideoAddMusicUtil.trimAudioForMusic(activity,
                        Uri.parse(globalSongPath),
                        mActvStartTime.text.toString(),
                        mActvEndTime.text.toString(),
                        mOnMusicCulistener)
                }
            }

            val formattedTime = videoDuration?.let { (DurationFormatUtils.formatDuration(it, "HH:mm:ss")) }

        }

    }

    private fun initViews(mView: View) {
        mActvStartTime = mView.findViewById(R.id.actvStartTime)
        mActvEndTime = mView.findViewById(R.id.actvEndTime)
        mTotalTrimTime = mView.findViewById(R.id.trimtimemid)
        mRedProgressIcon = mView.findViewById(R.id.positionIcon)
        mSoundBarsView = mView.findViewById(R.id.vVisualizerView)
        seekBarLayout = mView.findViewById(R.id.seekBarLayout)
        progressBarProcess = mView.findViewById(R.id.progProcesing)
        mPlayPause = mView.findViewById(R.id.imgPlayPuase)
        mivClose = mView.findViewById(R.id.iv_close)
        mMainlayout = mView.findViewById(R.id.mainlayout)
        mTvTitleMusic = mView.findViewById(R.id.tvTitleMusic)
        mViewpagertab = mView.findViewById(R.id.viewpagertab)
        mViewpager = mView.findViewById(R.id.viewpagerMusiclist)
        mTvtrimtrack = mView.findViewById(R.id.tvtrimtrack)
        mBtnAddNowAudio = mView.findViewById(R.id.btnAddNowAudio)
        if(cameFrom=="SlideShowActivity"){
            mBtnAddNowAudio.text=getString(R.string.addtoslideshow)
        }
        mConstAddtoVideo = mView.findViewById(R.id.constAddtoVideo)


    }

    /**
     * Reads the track length in milliseconds from metadata. If reading fails, audioDuration stays
     * 0 and the track is rejected unless videoDuration is also 0.
     */
    override fun onGetAudio(path: String?) {
        backpresscounter = true
        var audioDuration = 0L

        val metadataRetriever = MediaMetadataRetriever()
        try {
            metadataRetriever.setDataSource(activity, Uri.parse(path))
            val duration =
                metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)

            audioDuration = duration.toString().toLong()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            metadataRetriever.release()
        }




        // Example: for a 30000 ms video and a 25000 ms track, the toast asks for at least 30
        // seconds.
        if (audioDuration >= videoDuration!!) {
            doThingsWithAudio(path)
        } else {
            Toast.makeText(activity,
                "Selected Audio must have duration more or equal to ${videoDuration!!.div(1000)} " + "seconds",
                Toast.LENGTH_SHORT).show()
        }

    }

    private fun doThingsWithAudio(path: String?) {

        val bottomSheetDialog = dialog as BottomSheetDialog
        val bottomSheet: View? =
            bottomSheetDialog.findViewById<View?>(com.google.android.material.R.id.design_bottom_sheet)

        bottomSheet?.let { view ->
            val behavior = BottomSheetBehavior.from(view)

            // Switches the sheet to wrap content and half expansion and replaces the list with the
            // trim panel. The close icon is turned 90 degrees while this panel is active.
            setupHalfHeight(view)
            behavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED

            mViewpager.visibility = View.GONE
            mViewpagertab.visibility = View.GONE
            mConstAddtoVideo.visibility = View.VISIBLE
            mTotalTrimTime.visibility = View.INVISIBLE
            if (mBtnAddNowAudio.visibility == View.INVISIBLE) {
                mBtnAddNowAudio.visibility = View.VISIBLE
            }

            mPlayPause.setImageResource(R.drawable.ic_pause_trim_music)

            mivClose.rotation = 90f
        }

        val audioUri = Uri.fromFile(File(path))

        // Visualizer errors, including OutOfMemoryError, are only logged, and the panel continues
        // without bars.
        try {
            mSoundBarsView.updateVisualizer(audioUri)
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
        }


        // Releases any earlier preview player first, so choosing another track does not leave two
        // players running.
        mMediaPlayer?.let { mediaPlayer ->
            mediaPlayer.stop()
            mediaPlayer.reset()
            mediaPlayer.release()
            isPlaying = !isPlaying
            mMediaPlayer = null
            leftProgress = 0
            rightProgress = 0
            handler.removeCallbacks(run)
            seekBarLayout.removeAllViews()

        }
        try {
            leftProgress = 0
            rightProgress = 0
            mMediaPlayer = MediaPlayer()
            // handler is first created here. pausePlaying, resumePlaying and stopPlaying all use
            // it, so they depend on a track having been loaded.
            handler = Handler()
            mAnimationHandler = Handler()

            path?.let {
                globalSongPath = "null"
                globalSongPath = it
            }
            // prepare() blocks until the file is ready. Everything that needs the duration is done
            // inside the prepared listener.
            mMediaPlayer?.setDataSource(globalSongPath)
            mMediaPlayer?.prepare()
            mMediaPlayer?.setOnPreparedListener(MediaPlayer.OnPreparedListener { mp ->

                seekBar = RangeSeekBar(activity,
                    0L,
                    mMediaPlayer?.duration?.toLong()!!)


                seekBar.selectedMinValue = 0L
                // For a slideshow, the initial range is 0 to the video length, for example 0–20000
                // for a 20 s video with a 90 s song. Otherwise the range covers the whole track.
                if (cameFrom == "SlideShowActivity") {
                    seekBar.selectedMaxValue = videoDuration!!

                } else {
                    seekBar.selectedMaxValue = mMediaPlayer?.duration?.toLong()!!

                }
                // Sets the loop end before the user touches the bar, so mediaProgressUpdate has a
                // bound from the start.
                rightProgress = seekBar.selectedMaxValue

                if (cameFrom == "SlideShowActivity") {
                    (setStartEndTime(0L, videoDuration!!))

                } else {
                    (setStartEndTime(0L, mMediaPlayer?.duration?.toLong()!!))

                }

                if (cameFrom == "SlideShowActivity") {
                    // For a slideshow, the video length is passed as min_cut_time. Otherwise the
                    // 3000 ms minimum is used.
                    seekBar.min_cut_time = videoDuration!!

                } else {
                    seekBar.min_cut_time = MIN_CUT_DURATION

                }
                // mStartPosition and mEndPosition are already in seconds, so no division is needed
                // here, unlike in the drag listener below.
                val timeString = DateUtil.convertSecondsToTime(mStartPosition)
                val endTimedisplay = DateUtil.convertSecondsToTime(mEndPosition)
                mActvStartTime.text = timeString
                mActvEndTime.text = endTimedisplay
                seekBar.isNotifyWhileDragging = true

                seekBar.setOnRangeSeekBarChangeListener(object : RangeSeekBar.OnRangeSeekBarChangeListener {
                    override fun onRangeSeekBarValuesChanged(bar: RangeSeekBar?,
                                                             minValue: Long,
                                                             maxValue: Long,
                                                             action: Int,
                                                             isMin: Boolean,
                                                             pressedThumb: RangeSeekBar.Thumb?) {

                        mTotalTrimTime.visibility = View.VISIBLE
                        leftProgress = minValue
                        rightProgress = maxValue
                        val timeString =
                            DateUtil.convertSecondsToTime(bar!!.selectedMinValue / 1000)
                        val endTimedisplay =
                            DateUtil.convertSecondsToTime(bar.selectedMaxValue / 1000)
                        mActvStartTime.text = timeString
                        mActvEndTime.text =
                            endTimedisplay
                        // The total is the difference of the truncated seconds. For example,
                        // 1500–4900 ms shows 4 − 1 = 3 seconds.
                        mTotalTrimTime.text = (DateUtil.convertSecondsToTime((bar.selectedMaxValue / 1000) - (bar.selectedMinValue / 1000))).toString()


                        // Pressing a thumb pauses playback. Dragging seeks to the dragged thumb
                        // for an audible preview. Releasing seeks to the range start and resumes,
                        // which restarts the polling loop.
                        when (action) {
                            MotionEvent.ACTION_DOWN -> {
                                Log.d("TAG", "-----ACTION_DOWN---->>>>>>")
                                isSeeking = false
                                pausePlaying()
                            }

                            MotionEvent.ACTION_MOVE -> {
                                Log.d("TAG", "-----ACTION_MOVE---->>>>>>")
                                isSeeking = true
                                mMediaPlayer?.seekTo(if (pressedThumb == RangeSeekBar.Thumb.MIN) (leftProgress).toInt() else (rightProgress).toInt())
                            }

                            MotionEvent.ACTION_UP -> {
                                Log.d("TAG", "-----ACTION_UP--leftProgress--->>>>>>$leftProgress")
                                isSeeking = false
                                mMediaPlayer?.seekTo((leftProgress).toInt())
                                resumePlaying()
                            }

                            else -> {}
                        }

                    }

                })

                // The bar is added only after preparation because its maximum depends on the
                // player duration. The close path removes it again.
                seekBarLayout.addView(seekBar)

                // start() here does not post run. Looping at the range end begins only after
                // resumePlaying has been called once.
                mMediaPlayer?.start()

            })
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // When the track reaches its end, stopPlaying switches the icon back to play.
        mMediaPlayer?.setOnCompletionListener {
            stopPlaying()
        }
    }

    /**
     * Example: with left 5000 and right 20000, a poll that reads 20100 seeks back to 5000, so the
     * selection repeats.
     */
    private fun mediaProgressUpdate() {
        if (mMediaPlayer != null) {
            val currentPosition: Long = mMediaPlayer?.currentPosition?.toLong()!!
            Log.d("Tag", "----onProgressUpdate-cp---->>>>>>>$currentPosition")
            // Loop playback back to the start of the selected range
            if (currentPosition >= rightProgress) {
                mMediaPlayer?.seekTo(leftProgress.toInt())
            }
        }
    }

    private fun onPlay(isPlaying: Boolean) {
        if (mMediaPlayer != null) {
            if (mMediaPlayer?.isPlaying!!) {
                pausePlaying()
            } else {
                resumePlaying()
            }
        }
    }

    /**
     * Integer division truncates, so 65500 ms becomes 65 s.
     */
    fun setStartEndTime(startTime: Long, endTime: Long) {
        mStartPosition = startTime / 1000
        mEndPosition = endTime / 1000
    }

    private fun pausePlaying() {
        mPlayPause.setImageResource(R.drawable.ic_play_trim_music)
        // Removing run before pausing stops the loop check from seeking while playback is paused.
        handler.removeCallbacks(run)
        mMediaPlayer?.pause()
    }

    private fun resumePlaying() {
        mPlayPause.setImageResource(R.drawable.ic_pause_trim_music)
        // Removing run before posting it again keeps only one polling chain, even if resume is
        // called twice in a row.
        handler.removeCallbacks(run)
        handler.post(run)
        mMediaPlayer?.start()
    }

    /**
     * The player is released only while it is playing. Otherwise only the icon changes.
     */
    private fun stopPlaying() {

        mPlayPause.setImageResource(R.drawable.ic_play_trim_music)

        if (mMediaPlayer != null) {
            if (mMediaPlayer!!.isPlaying) {
                mMediaPlayer!!.stop()
                mMediaPlayer!!.reset()
                mMediaPlayer!!.release()
                isPlaying = !isPlaying
                handler.removeCallbacks(run)
                mMediaPlayer = null
                leftProgress = 0
                rightProgress = 0
            }
        }
    }

    /**
     * Releases any remaining player and cancels the tasks pending in BackgroundExecutor and
     * UiThreadExecutor.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (mMediaPlayer != null) {
            stopPlaying()
            handler.removeCallbacks(run)
            mMediaPlayer?.release()
            mMediaPlayer = null
        }

        BackgroundExecutor.cancelAll("", true)
        UiThreadExecutor.cancelAll("")
    }

    override fun onPause() {
        super.onPause()

        // A non-null player means doThingsWithAudio has run, so handler is initialised when
        // pausePlaying uses it.
        if (mMediaPlayer != null) {
            pausePlaying()
        }
    }

    /**
     * Example: 125000 ms gives minutes 2 and seconds 5, returned as "2:5" without padding. 45000
     * ms gives "00:45", and 5000 ms gives "00:5".
     */
    fun convertDuration(duration: Long): String? {
        val minutes = TimeUnit.MILLISECONDS.toMinutes(duration)
        val seconds = TimeUnit.MILLISECONDS.toSeconds(duration) % 60

        Log.v("convertduration", "min: $minutes")

        return if (minutes > 0) {
            "$minutes:$seconds"
        } else {
            "00:" + (TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(
                TimeUnit.MILLISECONDS.toMinutes(
                    duration)))
        }
    }

    /**
     * Locks the sheet while trimming: the progress bar shows, the sheet cannot be cancelled, close
     * is disabled and the add button is hidden, so a second trim cannot start.
     */
    override fun onAudioTrimStart(featurename: String) {

        progressBarProcess.visibility = View.VISIBLE
        isCancelable = false
        mivClose.isEnabled = false
        mBtnAddNowAudio.visibility = View.INVISIBLE

    }

    /**
     * Applies the same locked state on each progress report, so the sheet stays locked throughout
     * the trim.
     */
    override fun onAudioTrimProgress(featurename: String, message: Int) {
        progressBarProcess.visibility = View.VISIBLE
        isCancelable = false
        mivClose.isEnabled = false
        mBtnAddNowAudio.visibility = View.INVISIBLE
    }

    /**
     * Unlocks the sheet, then hands the trimmed file to the slideshow listener or merges it into
     * pathfromMain. The latter casts the activity to FFmpegStartListener.
     */
    override fun onAudioTrimFinish(featurename: String, url: String?) {
        progressBarProcess.visibility = View.INVISIBLE
        isCancelable = true
        mivClose.isEnabled = true

        if(cameFrom == "SlideShowActivity"){
            mOngetSlideshowAudio?.TrimmedAudioPathForSlideshow(url)
        }else{
            VideoAddMusicUtil.addAudioToVideo(activity,
                Uri.parse(pathfromMain),
                Uri.parse(url),
                activity as FFmpegStartListener?)
        }

        // commitAllowingStateLoss removes the sheet even if the activity has already saved its
        // state.
        activity?.supportFragmentManager?.beginTransaction()?.remove(this)
            ?.commitAllowingStateLoss()


    }

    /**
     * Unlocks the sheet and shows the add button again, so the user can retry with the same track
     * and range.
     */
    override fun onAudioTrimFailure(featurename: String, message: String?) {
        progressBarProcess.visibility = View.INVISIBLE
        isCancelable = true
        mivClose.isEnabled = true
        mBtnAddNowAudio.visibility = View.VISIBLE
    }


}
