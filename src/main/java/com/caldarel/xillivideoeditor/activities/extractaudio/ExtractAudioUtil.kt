package com.caldarel.xillivideoeditor.activities.extractaudio

import android.content.Context
import android.net.Uri
import com.caldarel.xillivideoeditor.activities.interfaces.FFmpegStartListener
import com.caldarel.xillivideoeditor.utils.Constants
import com.caldarel.xillivideoeditor.utils.FFmpegFeature

object ExtractAudioUtil {

    // Writes the video's audio track as an MP3 (called only for videos that have audio).
    fun extractaudio(context: Context, uri: Uri, path: String?, listener: FFmpegStartListener?) {
        val input = path!!
        val output = FFmpegFeature.newOutput("mp3")
        FFmpegFeature.run(Constants.EXTRACT_AUDIO, arrayOf("-y", "-i", input, "-vn", "-acodec", "libmp3lame", "-q:a", "2", output),
            output, FFmpegFeature.duration(input), listener)
    }
}
