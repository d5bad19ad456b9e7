package com.caldarel.xillivideoeditor.activities.extractaudio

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

object ExtractAudioUtil {

    // Writes the video's audio track as an MP3 (called only for videos that have audio).
    fun extractaudio(context: Context, uri: Uri, path: String?, listener: FFmpegStartListener?) {
        val input = path!!
        val output = StorageUtil.getCacheDir() + File.separator + "XilliEditor_${System.currentTimeMillis()}.mp3"
        val duration = FFprobe.getMediaInformation(input)?.duration?.toDoubleOrNull() ?: 0.0

        listener?.onFFmpegStart(Constants.EXTRACT_AUDIO)
        Config.enableStatisticsCallback {
            listener?.onFFmpegProgress(Constants.EXTRACT_AUDIO, (it.time / (duration * 10)).toInt(), duration.toInt())
        }
        FFmpeg.executeAsync(arrayOf("-y", "-i", input, "-vn", "-acodec", "libmp3lame", "-q:a", "2", output)) { _, returnCode ->
            if (returnCode == RETURN_CODE_SUCCESS) {
                listener?.onFFmpegFinish(Constants.EXTRACT_AUDIO, output)
            } else { // failed or cancelled
                listener?.onFFmpegFailure(Constants.EXTRACT_AUDIO, Config.getLastCommandOutput())
            }
        }
    }
}
