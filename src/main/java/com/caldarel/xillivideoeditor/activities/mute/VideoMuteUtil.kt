package com.caldarel.xillivideoeditor.activities.mute

import android.content.Context
import android.net.Uri
import com.caldarel.xillivideoeditor.activities.interfaces.FFmpegStartListener
import com.caldarel.xillivideoeditor.utils.Constants
import com.caldarel.xillivideoeditor.utils.FFmpegFeature

object VideoMuteUtil {

    // Copies the video stream and drops the audio (called only for videos that have audio).
    fun mute(context: Context, uri: Uri, listener: FFmpegStartListener?) {
        val input = uri.path!!
        val output = FFmpegFeature.newOutput("mp4")
        FFmpegFeature.run(Constants.MUTE, arrayOf("-y", "-i", input, "-c", "copy", "-an", output), output,
            FFmpegFeature.duration(input), listener)
    }
}
