/*
 * Re-encodes a video through an FFmpeg video filter picked from the rotate name, copying the audio
 * unchanged. FFmpegFeature runs the command and uses the input's duration to report progress.
 */
package com.caldarel.xillivideoeditor.activities.rotate

import android.content.Context
import android.net.Uri
import com.caldarel.xillivideoeditor.activities.interfaces.FFmpegStartListener
import com.caldarel.xillivideoeditor.utils.Constants
import com.caldarel.xillivideoeditor.utils.FFmpegFeature

object VideoRotateUtil {

    // rotateType is one of the names set by RotateTypeSeekBarListener.
    fun rotate(context: Context, uri: Uri, rotateType: String?, listener: FFmpegStartListener?) {
        val input = uri.path!!
        val output = FFmpegFeature.newOutput("mp4")
        // transpose=1 turns the frames 90 degrees clockwise and transpose=2 counterclockwise; 180
        // degrees is both flips together. "null" is FFmpeg's pass-through filter, so any name not
        // listed still re-encodes, but unrotated.
        val filter = when (rotateType) {
            "90 Degrees" -> "transpose=1"
            "180 Degrees" -> "hflip,vflip"
            "270 Degrees" -> "transpose=2"
            "Flip Horizontal" -> "hflip"
            "Flip Vertical" -> "vflip"
            else -> "null" // "360 Degrees": a full turn leaves the frames as they are
        }
        FFmpegFeature.run(Constants.ROTATE, arrayOf("-y", "-i", input, "-vf", filter, "-vcodec", "libx264", "-preset", "ultrafast",
            "-c:a", "copy", output), output, FFmpegFeature.duration(input), listener)
    }
}
