package com.caldarel.xillivideoeditor.activities.rotate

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

object VideoRotateUtil {

    // rotateType is one of the names set by EditorActivityShowRotateBottomDialogClosure.
    fun rotate(context: Context, uri: Uri, rotateType: String?, listener: FFmpegStartListener?) {
        val input = uri.path!!
        val output = StorageUtil.getCacheDir() + File.separator + "XilliEditor_${System.currentTimeMillis()}.mp4"
        val duration = FFprobe.getMediaInformation(input)?.duration?.toDoubleOrNull() ?: 0.0
        val filter = when (rotateType) {
            "90 Degrees" -> "transpose=1"
            "180 Degrees" -> "hflip,vflip"
            "270 Degrees" -> "transpose=2"
            "Flip Horizontal" -> "hflip"
            "Flip Vertical" -> "vflip"
            else -> "null" // "360 Degrees": a full turn leaves the frames as they are
        }

        listener?.onFFmpegStart(Constants.ROTATE)
        Config.enableStatisticsCallback {
            listener?.onFFmpegProgress(Constants.ROTATE, (it.time / (duration * 10)).toInt(), duration.toInt())
        }
        FFmpeg.executeAsync(arrayOf("-y", "-i", input, "-vf", filter, "-vcodec", "libx264", "-preset", "ultrafast",
            "-c:a", "copy", output)) { _, returnCode ->
            if (returnCode == RETURN_CODE_SUCCESS) {
                listener?.onFFmpegFinish(Constants.ROTATE, output)
            } else { // failed or cancelled
                listener?.onFFmpegFailure(Constants.ROTATE, Config.getLastCommandOutput())
            }
        }
    }
}
