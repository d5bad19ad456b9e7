package com.caldarel.xillivideoeditor.activities.emptyaudio

import android.content.Context
import android.net.Uri
import com.caldarel.xillivideoeditor.activities.interfaces.FFmpegStartListener
import com.caldarel.xillivideoeditor.utils.Constants
import com.caldarel.xillivideoeditor.utils.FFmpegFeature

object AddDummyAudioUtil {

    // Adds a silent AAC track as long as the video (called only for videos without audio), so
    // that the clip can be merged afterwards.
    fun dummyAudio(context: Context, uri: Uri, listener: FFmpegStartListener?) {
        val input = uri.path!!
        val output = FFmpegFeature.newOutput("mp4")
        FFmpegFeature.run(Constants.DUMMYAUDIO, arrayOf("-y", "-i", input, "-f", "lavfi", "-i", "anullsrc=channel_layout=stereo:sample_rate=44100",
            "-map", "0:v", "-map", "1:a", "-c:v", "copy", "-c:a", "aac", "-shortest", output), output,
            FFmpegFeature.duration(input), listener)
    }
}
