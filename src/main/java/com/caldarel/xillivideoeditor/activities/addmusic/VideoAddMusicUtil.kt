package com.caldarel.xillivideoeditor.activities.addmusic

import android.content.Context
import android.net.Uri
import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS
import com.arthenica.mobileffmpeg.FFmpeg
import com.caldarel.xillivideoeditor.activities.interfaces.FFmpegStartListener
import com.caldarel.xillivideoeditor.activities.interfaces.MusicCutListener
import com.caldarel.xillivideoeditor.utils.Constants
import com.caldarel.xillivideoeditor.utils.FFmpegFeature

object VideoAddMusicUtil {

    // Cuts the song from start to end ("mm:ss" or "HH:mm:ss", positions in the song) into an AAC file.
    fun trimAudioForMusic(context: Context?, audio: Uri, start: String, end: String, listener: MusicCutListener?) {
        val output = FFmpegFeature.newOutput("m4a")
        val seconds = { time: String -> time.split(":").fold(0L) { acc, part -> acc * 60 + part.toLong() } }
        val length = seconds(end) - seconds(start)

        listener?.onAudioTrimStart(Constants.TRIM_AUDIO_FOR_MUSIC)
        Config.enableStatisticsCallback {
            if (length > 0) listener?.onAudioTrimProgress(Constants.TRIM_AUDIO_FOR_MUSIC, (it.time / (length * 10)).toInt())
        }
        FFmpeg.executeAsync(arrayOf("-y", "-i", audio.path!!, "-ss", start, "-to", end, "-vn", "-c:a", "aac", output)) { _, returnCode ->
            if (returnCode == RETURN_CODE_SUCCESS) {
                listener?.onAudioTrimFinish(Constants.TRIM_AUDIO_FOR_MUSIC, output)
            } else { // failed or cancelled
                listener?.onAudioTrimFailure(Constants.TRIM_AUDIO_FOR_MUSIC, Config.getLastCommandOutput())
            }
        }
    }

    // Replaces the video's own audio by the song; the song is padded with silence or cut to the video's length.
    fun addAudioToVideo(context: Context?, video: Uri, audio: Uri, listener: FFmpegStartListener?) {
        val input = video.path!!
        val output = FFmpegFeature.newOutput("mp4")
        FFmpegFeature.run(Constants.ADDMUSIC, arrayOf("-y", "-i", input, "-i", audio.path!!, "-map", "0:v:0", "-map", "1:a:0",
            "-c:v", "copy", "-c:a", "aac", "-af", "apad", "-shortest", output), output, FFmpegFeature.duration(input), listener)
    }
}
