package com.caldarel.xillivideoeditor.activities.mute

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

object VideoMuteUtil {

    // Copies the video stream and drops the audio (called only for videos that have audio).
    fun mute(context: Context, uri: Uri, listener: FFmpegStartListener?) {
        val input = uri.path!!
        val output = StorageUtil.getCacheDir() + File.separator + "XilliEditor_${System.currentTimeMillis()}.mp4"
        val duration = FFprobe.getMediaInformation(input)?.duration?.toDoubleOrNull() ?: 0.0

        listener?.onFFmpegStart(Constants.MUTE)
        Config.enableStatisticsCallback {
            listener?.onFFmpegProgress(Constants.MUTE, (it.time / (duration * 10)).toInt(), duration.toInt())
        }
        FFmpeg.executeAsync(arrayOf("-y", "-i", input, "-c", "copy", "-an", output)) { _, returnCode ->
            if (returnCode == RETURN_CODE_SUCCESS) {
                listener?.onFFmpegFinish(Constants.MUTE, output)
            } else { // failed or cancelled
                listener?.onFFmpegFailure(Constants.MUTE, Config.getLastCommandOutput())
            }
        }
    }
}
