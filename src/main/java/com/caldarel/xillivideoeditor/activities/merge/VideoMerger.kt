/*
 * Merges a list of video files into one MP4 with mobile-ffmpeg. Callers chain with, setVideoFiles
 * and setCallback, then call merge. merge checks each clip for an audio stream with
 * MediaMetadataRetriever and adds up their FFprobe durations. If every clip has audio,
 * performMergeCommand builds a command that scales and pads each input to a 720x1280 frame and
 * joins their video and audio. It runs the command asynchronously and reports start, progress,
 * finish or failure through the FFmpegStartListener, keeping the execution id in the shared
 * companion field fFtask.
 */
package com.caldarel.xillivideoeditor.activities.merge

import android.app.ProgressDialog
import android.content.Context
import android.media.MediaMetadataRetriever
import android.media.MediaScannerConnection
import android.util.Log
import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.Config.RETURN_CODE_CANCEL
import com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS
import com.arthenica.mobileffmpeg.FFmpeg
import com.arthenica.mobileffmpeg.FFprobe
import com.caldarel.xillivideoeditor.activities.emptyaudio.EmptyAudioListener
import com.caldarel.xillivideoeditor.activities.interfaces.FFmpegStartListener
import com.caldarel.xillivideoeditor.utils.StorageUtil
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.util.Collections
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

class VideoMerger {

    private var callback: FFmpegStartListener? = null
    private var progrDialogMutedAudio: ProgressDialog? = null
    private var context: Context? = null
    // videos need to combine
    private val videosAll: ArrayList<String> = ArrayList()

    var timePattern: Pattern
    private var mOnEmptyAudioListener: EmptyAudioListener? = null
    /**
     * Sum of clip durations from FFprobe, filled by merge and used as the divisor for progress;
     * each finished, cancelled or failed run resets it to 0.0.
     */
    private var duration = 0.0
    /**
     * Paths given by setVideoFiles; merge dereferences this with !!, so setVideoFiles must be
     * called first.
     */
    private var videosMixed: ArrayList<String>? = null
    private var videoLengthInMillis: Long = 0
    var durationPattern: Pattern
    /**
     * Set once any clip lacks an audio stream and never cleared, so that instance reports missing
     * audio on later merge calls too.
     */
    private var checkmuteProcess = false

    fun with(context: Context): VideoMerger {
        this.context = context
        return this
    }

    init {
        // Both patterns capture eight digits, word characters or colons, then one word character
        // or dot, then digits, such as 00:01:02.50 after "Duration: " or "time=".
        this.durationPattern = Pattern.compile("Duration: ([\\d\\w:]{8}[\\w.][\\d]+)")
        this.timePattern = Pattern.compile("time=([\\d\\w:]{8}[\\w.][\\d]+)")
    }

    fun setVideoFiles(originalFiles: ArrayList<String>): VideoMerger {
        this.videosMixed = originalFiles
        return this
    }
    fun setCallback(callback: FFmpegStartListener): VideoMerger {
        this.callback = callback
        return this
    }

    private fun setOnEmptyAudioListener(mOnEmptyAudioListener: EmptyAudioListener?) {
        this.mOnEmptyAudioListener = mOnEmptyAudioListener
    }

    fun merge() {
        // videosAll is appended to here and not cleared, so calling merge twice on one instance
        // puts the earlier clips in the command again.
        for (videoAllClip in this.videosMixed!!) {
            // A clip whose metadata cannot be read counts as having no audio.
            if (!isVideoHaveAudioTrack(videoAllClip)) {
                checkmuteProcess = true
            }
            try {
                val mediaInformation = FFprobe.getMediaInformation(videoAllClip)
                if (mediaInformation.duration != null) {
                    duration += mediaInformation.duration.toDouble()
                } else {
                    // When FFprobe reports no duration a fixed 50.0 is added instead; if
                    // getMediaInformation throws, nothing is added but the clip is still merged.
                    duration += 50.0
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            videosAll.add(videoAllClip)
        }

        // The filter graph takes an [n:a] stream from every input, so the command runs only when
        // every clip has audio; otherwise only the listener is told.
        if (!checkmuteProcess) {
            performMergeCommand(checkmuteProcess)
        } else {
            callback!!.onFFmpegVideoNoAudio("merge", "Video Without Audio Stream found")
        }

    }

    private fun performMergeCommand(muteprocess: Boolean) {
        if (!muteprocess) {
            val command = ArrayList<String>()

            // add videos need to combines
            for (videoClip in videosAll) {
                // Each clip becomes an input numbered by its position, which the [n:v] and [n:a]
                // labels below refer to.
                command.add("-i")
                command.add(videoClip)
            }

            command.add("-filter_complex")
            val widthList = ArrayList<Int>()
            val heightList = ArrayList<Int>()
            for (i in videosAll.indices) {
                widthList.add(getVideoWidthOrHeight(videosAll[i], "width"))
                heightList.add(getVideoWidthOrHeight(videosAll[i], "height"))
            }

            // Collections.max throws NoSuchElementException when no clips were given; a clip whose
            // frame could not be read contributes 0.
            val maxWidth = Collections.max(widthList)
            val maxHeight = Collections.max(heightList)

            val complexCommandRaw = StringBuilder()

            // scale and pad every input into a 720x1280 portrait frame before concatenating
            for (inputNum in videosAll.indices) {

                // Scales by the smaller of 720/iw and 1280/ih to fit inside 720x1280, then centres
                // with padding: for 1920x1080 the factor is 0.375, giving 720x405 with
                // (1280-405)/2 = 437.5 above. Escaped commas keep min's arguments from splitting
                // the filter chain, and resetting PTS makes each clip start at zero.
                complexCommandRaw.append("[$inputNum:v]setpts=PTS-STARTPTS," +
                        "scale=iw*min(720/iw\\,1280/ih):" +
                        "ih*min(720/iw\\,1280/ih)," +
                        " pad=720:1280:(720-iw*" +
                        "min(720/iw\\,1280/ih))/2:(1280-ih*" +
                        "min(720/iw\\,1280/ih))/2,crop=720:1280,setsar=1," +
                        "setdar=9/16[v$inputNum]; [$inputNum:a]asetpts=PTS-STARTPTS[a$inputNum];")
            }


            // concat takes its inputs as video and audio pairs in input order, so each [vN][aN]
            // pair is appended before the concat filter.
            for (inputNum in videosAll.indices) {
                complexCommandRaw.append("[v$inputNum][a$inputNum]")
            }

            val fileNameFormat = "XilliEditor_%d.mp4"

            // The current time in milliseconds names the output, so merges started in different
            // milliseconds write distinct files in the cache directory.
            val outputFileName =
                String.format(fileNameFormat, System.currentTimeMillis())

            complexCommandRaw.append(
                "concat=n=${videosAll.size}:v=1:a=1[v][a]"
            )


            val endCommand: Array<String> = arrayOf(
                    "-map", "[v]",
                    "-map", "[a]",
                    "-vcodec", "libx264",
                    "-vsync", "2",
                    "-threads", "4",
                    "-preset", "ultrafast",
                    "${StorageUtil.getCacheDir()}${File.separator}${outputFileName}",
                    "-y"
                )


            command.add(complexCommandRaw.toString())
            command.addAll(endCommand)


            val commandArray = command.toTypedArray()

            // The execution id goes into fFtask, shared by all instances; the lambda runs when
            // ffmpeg ends.
            fFtask = FFmpeg.executeAsync(commandArray) { executionId, returnCode ->
                if (returnCode == RETURN_CODE_SUCCESS) {
                    // The output is handed to the media scanner, whose callback only logs.
                    MediaScannerConnection.scanFile(context, arrayOf(StorageUtil.getCacheDir() + File.separator + outputFileName),
                        null) { path, uri ->
                        Log.i("ExternalStorage", "Scanned $path:")
                        Log.i("ExternalStorage", "-> uri=$uri")
                    }
                    // The progress dialog is dismissed only if it exists and is showing.
                    if (progrDialogMutedAudio != null) {
                        if (progrDialogMutedAudio!!.isShowing) {
                            progrDialogMutedAudio!!.dismiss()
                        }
                    }
                    callback!!.onFFmpegFinish(
                        "merge",
                        StorageUtil.getCacheDir() + File.separator + outputFileName
                    )
                    duration = 0.0
                    Log.i(Config.TAG, "Async command execution completed successfully.")
                } else if (returnCode == RETURN_CODE_CANCEL) {

                    duration = 0.0
                    Log.i(Config.TAG, "Async command execution cancelled by user.")
                    callback!!.onFFmpegFailure("merge", "Async command execution cancelled by user.")
                } else {
                    if (progrDialogMutedAudio != null) {
                        if (progrDialogMutedAudio!!.isShowing) {
                            progrDialogMutedAudio!!.dismiss()
                        }
                    }
                    callback!!.onFFmpegFailure(
                        "merge",
                        String.format(
                            "Async command execution failed with rc=%d.",
                            returnCode
                        )
                    )
                    duration = 0.0
                }
            }

            // Sent after the asynchronous run has been started, so ffmpeg may already be running
            // when onFFmpegStart arrives.
            callback!!.onFFmpegStart("merge")

            // it.time is divided by the summed duration and multiplied by 100, then divided by
            // 1000 in the call: time 5000 with duration 10.0 gives 50000, then 50. The callback is
            // set on Config, not on this one execution.
            Config.enableStatisticsCallback {
                val currentDuration = ((it.time / duration) * 100).toInt()

                callback!!.onFFmpegProgress(
                    "merge",
                    (currentDuration / 1000),
                    duration.toInt()
                )
            }
            Config.enableLogCallback { message ->
                Log.e("onProgress", "" + message)
            }
        }


    }

    private fun isFileExtMp4(fileName: String): Boolean {
        // Takes the text after the last dot, or the whole name when there is no dot.
        val ext = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length)

        return if (ext == ".mp4") {
            true
        } else {
            false
        }
    }


    private fun isVideoHaveAudioTrack(path: String): Boolean {
        var ret = false
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(path)
            // The key yields "yes" when an audio track exists; any exception leaves ret false, and
            // release still runs.
            val hasAudioStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO)
            if (hasAudioStr != null && hasAudioStr == "yes") ret = true
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            retriever.release()
        }
        return ret
    }

    /**
     * matcher.group throws IllegalStateException when find matched nothing. The time is split on
     * colons and dots, so 00:01:02.50 gives 0 + 60000 + 2000 + 50 = 62050, with the fractional
     * digits added as raw milliseconds.
     */
    private fun getTimeInMillis(message: String, timePattern: Pattern): Long {
        val matcher = timePattern.matcher(message)
        matcher.find()
        val time = matcher.group(1).toString()
        val splitTime = time.split("[:.]".toRegex()).toTypedArray()
        Log.d("timeinMilli ", "time -> $time")
        return TimeUnit.HOURS.toMillis(splitTime[0].toLong())+TimeUnit.MINUTES.toMillis(splitTime[1].toLong())+(TimeUnit.SECONDS.toMillis(splitTime[2].toLong())+(splitTime[3].toLong()))
    }


    /**
     * Euclid's algorithm: gcd(1920, 1080) recurses through (1080, 840), (840, 240), (240, 120) and
     * (120, 0), returning 120.
     */
    fun gcd(a: Int, b: Int): Int = if (b == 0) a else gcd(b, a % b)

    companion object {
        // @JvmField exposes the last started execution id as a plain static field to Java code.
        @JvmField
        var fFtask : Long? = 0L
    }

    /**
     * Decodes a frame and reads its bitmap size. Any argument other than "width" returns the
     * height. A missing file, an I/O or runtime error, or a null frame yields 0. The finally block
     * releases the retriever and closes the stream even on the early returns.
     */
    fun getVideoWidthOrHeight(path: String, widthOrHeight: String): Int {
        var resVal = 0
        var retriever: MediaMetadataRetriever? = null
        var inputStream: FileInputStream? = null
        try {
            retriever = MediaMetadataRetriever()
            inputStream = FileInputStream(path)
            retriever.setDataSource(inputStream.getFD())

            val bmp = retriever.frameAtTime
            if (bmp != null) {
                resVal = when (widthOrHeight) {
                    "width" -> bmp.width
                    else -> bmp.height
                }
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return resVal
        } catch (e: IOException) {
            e.printStackTrace()
            return resVal
        } catch (e: RuntimeException) {
            e.printStackTrace()
            return resVal
        } finally {
            retriever?.release()
            inputStream?.close()
        }
        return resVal
    }

}
