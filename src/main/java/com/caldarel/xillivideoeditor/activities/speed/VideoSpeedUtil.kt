package com.caldarel.xillivideoeditor.activities.speed

import android.content.Context
import android.net.Uri
import com.caldarel.xillivideoeditor.activities.interfaces.FFmpegStartListener
import com.caldarel.xillivideoeditor.utils.Constants
import com.caldarel.xillivideoeditor.utils.FFmpegFeature

object VideoSpeedUtil {

    // videoSpeed is the setpts factor (2.0 = half speed), audioSpeed the matching atempo. On a
    // video without audio FFmpeg fails with "Stream specifier ':a' in filtergraph description ...
    // matches no streams.", which reaches EditorActivity in the failure message.
    fun speedAudioVideo(context: Context, uri: Uri, videoSpeed: Double, audioSpeed: Double, listener: FFmpegStartListener?) {
        execute(Constants.SPEED, uri.path!!, videoSpeed, listener, "-filter_complex",
            "[0:v]setpts=$videoSpeed*PTS[v];[0:a]atempo=$audioSpeed[a]", "-map", "[v]", "-map", "[a]")
    }

    fun speedVideoOnly(context: Context, uri: Uri, videoSpeed: Double, listener: FFmpegStartListener?) {
        execute(Constants.SPEEDVIDONLY, uri.path!!, videoSpeed, listener, "-filter:v", "setpts=$videoSpeed*PTS", "-an")
    }

    private fun execute(feature: String, input: String, videoSpeed: Double, listener: FFmpegStartListener?, vararg filter: String) {
        val output = FFmpegFeature.newOutput("mp4")
        // the output lasts the input's duration times the setpts factor
        FFmpegFeature.run(feature, arrayOf("-y", "-i", input, *filter, "-vcodec", "libx264", "-preset", "ultrafast", output),
            output, FFmpegFeature.duration(input) * videoSpeed, listener)
    }
}
