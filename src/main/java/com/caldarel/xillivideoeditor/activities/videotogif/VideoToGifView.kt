/*
 * Lays out a ZVideoView above a line of text showing the selected range and, once a video is set,
 * a RangeSeekBar for picking start and end. Dragging a thumb updates the text and seeks the video
 * to that thumb. saveRange runs ffmpeg asynchronously on the range and reports start, progress and
 * the result to the VideoGifListener. VideoToGifActivity reaches saveRange(true) through
 * GifClickInterface after gifActivityobj registers this view. initVideoByURI must run before
 * showRange or saveRange, since both read the seek bar.
 */
package com.caldarel.xillivideoeditor.activities.videotogif

import android.app.Activity
import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.widget.LinearLayout
import android.widget.TextView
import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.FFmpeg
import com.caldarel.xillivideoeditor.utils.RangeSeekBar
import com.caldarel.xillivideoeditor.utils.StorageUtil
import com.caldarel.xillivideoeditor.widget.ZVideoView
import iknow.android.utils.DateUtil
import java.io.File

/**
 * The video with a start/end range under it (at least 3 s apart). Save converts the range with
 * ffmpeg into the cache: a GIF for VideoToGifActivity, an mp4 for VideoTrimmerActivity.
 */
class VideoToGifView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs),
    VideoToGifActivity.GifClickInterface {

    private val videoView = ZVideoView(context)
    private val rangeText = TextView(context)
    private var rangeSeekBar: RangeSeekBar? = null
    private var listener: VideoGifListener? = null
    private var videoPath: String? = null
    private var restoreState = false

    init {
        orientation = VERTICAL
        rangeText.gravity = Gravity.CENTER
        // A height of 0 with weight 1 gives the video all the height left over by the text and
        // bar.
        addView(videoView, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        addView(rangeText)
    }

    fun gifActivityobj(activity: VideoToGifActivity) {
        activity.setGifMenuItemClickListener(this)
    }

    fun setOnGifVideoListener(listener: VideoGifListener) {
        this.listener = listener
    }

    fun initVideoByURI(uri: Uri) {
        videoPath = uri.path
        val retriever = MediaMetadataRetriever()
        retriever.setDataSource(context, uri)
        // The duration in milliseconds becomes the bar's maximum, so all bar values are
        // milliseconds.
        val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!.toLong()
        retriever.release()

        val bar = RangeSeekBar(context, 0L, duration)
        bar.min_cut_time = 3000L
        bar.isNotifyWhileDragging = true
        bar.setOnRangeSeekBarChangeListener { _, minValue, maxValue, action, _, pressedThumb ->
            showRange()
            // Seeking waits until the thumb moves or is released, so a touch alone does not jump
            // the video.
            if (action != MotionEvent.ACTION_DOWN) {
                videoView.seekTo((if (pressedThumb == RangeSeekBar.Thumb.MIN) minValue else maxValue).toInt())
            }
        }
        addView(bar)
        rangeSeekBar = bar
        showRange()

        // back from a pause the video waits at the start of the range
        videoView.setOnPreparedListener {
            videoView.seekTo(bar.selectedMinValue.toInt())
            // restoreState is cleared on its first use, so only the first prepare after a pause
            // stays still.
            if (restoreState) restoreState = false else videoView.start()
        }
        videoView.setVideoURI(uri)
    }

    private fun showRange() {
        // Milliseconds are cut down to whole seconds before formatting; for example 65400 becomes
        // 65.
        rangeText.text = DateUtil.convertSecondsToTime(rangeSeekBar!!.selectedMinValue / 1000) + " - " +
                DateUtil.convertSecondsToTime(rangeSeekBar!!.selectedMaxValue / 1000)
    }

    fun onVideoPause() {
        if (videoView.isPlaying) videoView.pause()
    }

    fun setRestoreState(restore: Boolean) {
        restoreState = restore
    }

    override fun gifMenuButtonClickedListener(trimmenubtntapped: Boolean, activityGif: Activity?) {
        if (trimmenubtntapped) saveRange(true)
    }

    fun saveRange(toGif: Boolean) {
        onVideoPause()
        val start = rangeSeekBar!!.selectedMinValue
        val length = rangeSeekBar!!.selectedMaxValue - start
        // a GIF is named after its video and range, so saving the same GIF twice finds the first copy
        val name = if (toGif) "XilliGif_${File(videoPath!!).nameWithoutExtension}_${start}_${start + length}.gif"
        else "XilliEditor_${System.currentTimeMillis()}.mp4"
        val output = StorageUtil.getCacheDir() + File.separator + name
        // The GIF is drawn at 10 fps and 320 px wide with the height kept to scale, using a
        // palette made from the same frames. A loop value of 0 makes it repeat forever.
        val encode = if (toGif) arrayOf("-vf", "fps=10,scale=320:-1:flags=lanczos,split[a][b];[a]palettegen[p];[b][p]paletteuse", "-loop", "0")
        else arrayOf("-c:v", "libx264", "-preset", "ultrafast", "-c:a", "aac")

        listener?.onStartGif()
        Config.enableStatisticsCallback {
            // it.time is the output time encoded so far, in milliseconds. For example, 2500 of a
            // 5000 range gives 50. The callback is global to Config, so each save replaces the
            // last one.
            listener?.onProgressGif((it.time * 100 / length).toInt(), (length / 1000).toInt())
        }
        // -ss placed before -i seeks in the input, and the times go in as decimal seconds; for
        // example 2000 becomes "2.0".
        FFmpeg.executeAsync(arrayOf("-y", "-ss", "${start / 1000.0}", "-t", "${length / 1000.0}", "-i", videoPath!!) + encode + output) { _, returnCode ->
            when (returnCode) {
                Config.RETURN_CODE_SUCCESS -> listener?.onFinishGif(output)
                Config.RETURN_CODE_CANCEL -> listener?.onCancelBtn()
                else -> listener?.onFailure(Config.getLastCommandOutput())
            }
        }
    }
}
