package com.caldarel.xillivideoeditor.activities.emptyaudio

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

object AddDummyAudioUtil {

    // Adds a silent AAC track as long as the video (called only for videos without audio), so
    // that the clip can be merged afterwards.
    fun dummyAudio(context: Context, uri: Uri, listener: FFmpegStartListener?) {
        val input = uri.path!!
        val output = StorageUtil.getCacheDir() + File.separator + "XilliEditor_${System.currentTimeMillis()}.mp4"
        val duration = FFprobe.getMediaInformation(input)?.duration?.toDoubleOrNull() ?: 0.0

        listener?.onFFmpegStart(Constants.DUMMYAUDIO)
        Config.enableStatisticsCallback {
            listener?.onFFmpegProgress(Constants.DUMMYAUDIO, (it.time / (duration * 10)).toInt(), duration.toInt())
        }
        FFmpeg.executeAsync(arrayOf("-y", "-i", input, "-f", "lavfi", "-i", "anullsrc=channel_layout=stereo:sample_rate=44100",
            "-map", "0:v", "-map", "1:a", "-c:v", "copy", "-c:a", "aac", "-shortest", output)) { _, returnCode ->
            if (returnCode == RETURN_CODE_SUCCESS) {
                listener?.onFFmpegFinish(Constants.DUMMYAUDIO, output)
            } else { // failed or cancelled
                listener?.onFFmpegFailure(Constants.DUMMYAUDIO, Config.getLastCommandOutput())
            }
        }
    }
}
