package com.caldarel.xillivideoeditor.activities.compress

import android.content.Context
import android.net.Uri
import com.caldarel.xillivideoeditor.activities.interfaces.FFmpegStartListener
import com.caldarel.xillivideoeditor.utils.Constants
import com.caldarel.xillivideoeditor.utils.FFmpegFeature

object VideoCompressUtil {

    // quality is one of the names set by CompressQualitySeekBarListener; a lower
    // quality re-encodes with a higher x264 CRF, which gives a smaller file.
    fun compress(context: Context, path: String?, uri: Uri, mode: Int, quality: String?, listener: FFmpegStartListener?) {
        val input = path!!
        val output = FFmpegFeature.newOutput("mp4")
        val crf = when (quality) {
            "Lowest" -> 40
            "Low" -> 34
            "High" -> 23
            "Highest" -> 18
            else -> 28 // "Medium"
        }
        FFmpegFeature.run(Constants.COMPRESS, arrayOf("-y", "-i", input, "-vcodec", "libx264", "-crf", crf.toString(),
            "-c:a", "copy", output), output, FFmpegFeature.duration(input), listener)
    }
}
