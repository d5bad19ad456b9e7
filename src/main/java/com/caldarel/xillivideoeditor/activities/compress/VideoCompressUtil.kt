package com.caldarel.xillivideoeditor.activities.compress

import android.content.Context
import android.net.Uri
import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS
import com.arthenica.mobileffmpeg.FFmpeg
import com.arthenica.mobileffmpeg.FFprobe
import com.caldarel.xillivideoeditor.activities.interfaces.FFmpegStartListener
import com.caldarel.xillivideoeditor.utils.Constants
import com.caldarel.xillivideoeditor.utils.StorageUtil
import java.io.File

object VideoCompressUtil {

    // quality is one of the names set by EditorActivityShowCompressBottomDialogClosure; a lower
    // quality re-encodes with a higher x264 CRF, which gives a smaller file.
    fun compress(context: Context, path: String?, uri: Uri, mode: Int, quality: String?, listener: FFmpegStartListener?) {
        val input = path!!
        val output = StorageUtil.getCacheDir() + File.separator + "XilliEditor_${System.currentTimeMillis()}.mp4"
        val duration = FFprobe.getMediaInformation(input)?.duration?.toDoubleOrNull() ?: 0.0
        val crf = when (quality) {
            "Lowest" -> 40
            "Low" -> 34
            "High" -> 23
            "Highest" -> 18
            else -> 28 // "Medium"
        }

        listener?.onFFmpegStart(Constants.COMPRESS)
        Config.enableStatisticsCallback {
            listener?.onFFmpegProgress(Constants.COMPRESS, (it.time / (duration * 10)).toInt(), duration.toInt())
        }
        FFmpeg.executeAsync(arrayOf("-y", "-i", input, "-vcodec", "libx264", "-crf", crf.toString(),
            "-c:a", "copy", output)) { _, returnCode ->
            if (returnCode == RETURN_CODE_SUCCESS) {
                listener?.onFFmpegFinish(Constants.COMPRESS, output)
            } else { // failed or cancelled
                listener?.onFFmpegFailure(Constants.COMPRESS, Config.getLastCommandOutput())
            }
        }
    }
}
