package com.caldarel.xillivideoeditor.activities.slideshow

import android.content.Context
import com.caldarel.xillivideoeditor.activities.interfaces.FFmpegStartListener
import com.caldarel.xillivideoeditor.utils.Constants
import com.caldarel.xillivideoeditor.utils.FFmpegFeature

/**
 * Makes a slideshow video with FFmpeg: each image is shown for tduration seconds, scaled and padded
 * into the 720x1280 frame VideoMerger also uses, fading in at its start and out at its end, and the
 * images follow one another in list order. With audio enabled and set, the audio plays under it,
 * cut to the video's length. Reports to the callback as Constants.SLIDESHOW_AUDIO; the output goes
 * to StorageUtil's cache directory.
 */
class MovieMaker private constructor() {
    private var images: ArrayList<String> = ArrayList()
    private var audioEnabled = false
    private var audioPath: String? = null
    private var tduration = 5
    private var durationFadeT = 1
    private var callback: FFmpegStartListener? = null

    companion object {
        private const val WIDTH = 720
        private const val HEIGHT = 1280

        // The context is not needed: the video is written to StorageUtil's cache directory.
        fun with(context: Context): MovieMaker = MovieMaker()
    }

    fun setFile(paths: ArrayList<String>): MovieMaker { images = paths; return this }

    fun enableAudio(enable: Boolean): MovieMaker { audioEnabled = enable; return this }

    fun setAudio(path: String?): MovieMaker { audioPath = path; return this }

    /** Seconds each image is shown. */
    fun setTduration(seconds: Int): MovieMaker { tduration = seconds; return this }

    /** Seconds of each fade, at most half an image's time so the fade in and out both fit. */
    fun setDurationFadeT(seconds: Int): MovieMaker { durationFadeT = seconds; return this }

    fun setCallback(callback: FFmpegStartListener): MovieMaker { this.callback = callback; return this }

    fun convert() {
        val output = FFmpegFeature.newOutput("mp4")
        val totalSeconds = images.size * tduration
        val fade = minOf(durationFadeT.toDouble(), tduration / 2.0)
        val command = arrayListOf("-y")
        val graph = StringBuilder()
        for ((i, image) in images.withIndex()) {
            command.addAll(listOf("-loop", "1", "-framerate", "25", "-t", "$tduration", "-i", image))
            graph.append("[$i:v]scale=$WIDTH:$HEIGHT:force_original_aspect_ratio=decrease,")
                .append("pad=$WIDTH:$HEIGHT:(ow-iw)/2:(oh-ih)/2,setsar=1,format=yuv420p,")
                .append("fade=t=in:st=0:d=$fade,fade=t=out:st=${tduration - fade}:d=$fade[v$i];")
        }
        images.indices.forEach { graph.append("[v$it]") }
        graph.append("concat=n=${images.size}:v=1:a=0[v]")
        if (audioEnabled && audioPath != null) {
            command.addAll(listOf("-i", audioPath!!, "-map", "${images.size}:a", "-c:a", "aac", "-t", "$totalSeconds"))
        }
        command.addAll(listOf("-filter_complex", graph.toString(), "-map", "[v]"))
        command.addAll(listOf("-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", output))

        FFmpegFeature.run(Constants.SLIDESHOW_AUDIO, command.toTypedArray(), output, totalSeconds.toDouble(), callback)
    }
}
