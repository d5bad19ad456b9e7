/*
 * Makes real video, audio and image files with ffmpeg, reads them back with ffprobe and feeds the
 * results to Robolectric's media shadows and the test media store. Every external command goes
 * through run, which fails the test with the command line and its output when the command errors
 * or hangs. registerWithPlayers and addToMediaStore both probe the file, so a file must be fully
 * written before either is called. waitUntil pumps the main looper while ffmpeg work finishes in
 * the background.
 */
package com.caldarel.xillivideoeditor

import android.content.ContentValues
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.util.concurrent.TimeUnit

/** Real media for tests, made and read with Debian's ffmpeg and ffprobe. */
object TestMedia {
    fun run(vararg cmd: String): String {
        // Standard error is merged into the output, so ffmpeg's messages end up in the failure
        // text.
        val p = ProcessBuilder(*cmd).redirectErrorStream(true).start()
        // Output is read to the end before waiting, so a process that prints a lot cannot stall on
        // a full pipe.
        val out = p.inputStream.bufferedReader().readText()
        // Fails with IllegalStateException when the process runs past 120 s or exits non-zero, for
        // example ffprobe on a missing file.
        check(p.waitFor(120, TimeUnit.SECONDS) && p.exitValue() == 0) { cmd.joinToString(" ") + "\n" + out }
        return out
    }

    /** A test video of [seconds] seconds, [w]x[h], with a sine audio track when [audio]. */
    fun video(dir: File, name: String, seconds: Int, audio: Boolean = true, w: Int = 320, h: Int = 240): File {
        val f = File(dir.apply { mkdirs() }, name)
        // testsrc draws a moving test pattern at 25 frames a second for the given length and size.
        val args = mutableListOf("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=${w}x$h:rate=25:duration=$seconds")
        if (audio) args += listOf("-f", "lavfi", "-i", "sine=frequency=440:duration=$seconds")
        args += listOf("-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p")
        // -shortest ends the file with the shorter of the two inputs, so audio and video have the
        // same length.
        if (audio) args += listOf("-c:a", "aac", "-shortest")
        run(*(args + f.absolutePath).toTypedArray())
        return f
    }

    fun audio(dir: File, name: String, seconds: Int, frequency: Int = 440): File {
        val f = File(dir.apply { mkdirs() }, name)
        // The container follows the file name's extension, for example song.m4a.
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=$frequency:duration=$seconds", f.absolutePath)
        return f
    }

    fun image(dir: File, name: String, color: String, w: Int = 320, h: Int = 240): File {
        val f = File(dir.apply { mkdirs() }, name)
        // Writes one frame of a flat colour; the extension picks the image format, for example
        // red.png.
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "color=c=$color:size=${w}x$h", "-frames:v", "1", f.absolutePath)
        return f
    }

    /** ffprobe's value of [entry] (e.g. "format=duration", "stream=codec_type") for [file], one per line. */
    fun probe(file: File, entry: String, streams: String? = null): List<String> {
        val args = mutableListOf("ffprobe", "-v", "error")
        if (streams != null) args += listOf("-select_streams", streams)
        // nw=1:nk=1 drops section wrappers and key names, so ffprobe prints bare values such as
        // 15.000000.
        args += listOf("-show_entries", entry, "-of", "default=nw=1:nk=1", file.absolutePath)
        // Blank lines and padding are dropped; a query over two streams yields two lines.
        return run(*args.toTypedArray()).lines().map { it.trim() }.filter { it.isNotEmpty() }
    }

    /**
     * Seconds as a Double from the container, for example 6.0 for a six-second clip; first()
     * throws if ffprobe prints nothing.
     */
    fun duration(file: File): Double = probe(file, "format=duration").first().toDouble()
    fun hasAudio(file: File): Boolean = probe(file, "stream=codec_type").contains("audio")

    /** What a device's MediaMetadataRetriever and MediaPlayer report for [file] (Robolectric answers only for these). */
    fun registerWithPlayers(file: File) {
        // A 6.0 s clip becomes 6000 ms, the unit both shadows use.
        val ms = (duration(file) * 1000).toLong()
        val audio = hasAudio(file)
        val hasVideo = probe(file, "stream=codec_type").contains("video")
        // Absent streams map to null and are skipped below, so no negative answer is stored.
        val keys = mutableMapOf(
            MediaMetadataRetriever.METADATA_KEY_DURATION to ms.toString(),
            MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO to if (audio) "yes" else null,
            MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO to if (hasVideo) "yes" else null,
            MediaMetadataRetriever.METADATA_KEY_MIMETYPE to if (hasVideo) "video/mp4" else "audio/mpeg"
        )
        if (hasVideo) {
            val wh = probe(file, "stream=width,height", "v:0")
            keys[MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH] = wh[0]
            // Width and height come back in that order, one per line, from the first video stream.
            keys[MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT] = wh[1]
        }
        val context = RuntimeEnvironment.getApplication()
        // The app may open the file by plain path, by file Uri or by a Uri parsed from the bare
        // path; each is a separate key to the shadows, so all three get the same answers.
        val sources = listOf(
            DataSource.toDataSource(file.absolutePath),
            DataSource.toDataSource(context, Uri.fromFile(file)),
            DataSource.toDataSource(context, Uri.parse(file.absolutePath))
        )
        for (ds in sources) {
            for ((k, v) in keys) if (v != null) ShadowMediaMetadataRetriever.addMetadata(ds, k, v)
            if (hasVideo) ShadowMediaMetadataRetriever.addFrame(ds, -1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
            ShadowMediaPlayer.addMediaInfo(ds, ShadowMediaPlayer.MediaInfo(ms.toInt(), 0))
        }
    }

    /** Puts [file] in the test media store under "video", "audio" or "images"; returns its content Uri. */
    fun addToMediaStore(file: File, kind: String, extra: ContentValues = ContentValues()): Uri {
        // Values in extra are kept unless a key set below overwrites them.
        val v = ContentValues(extra)
        v.put("_data", file.absolutePath)
        v.put("title", file.nameWithoutExtension)
        v.put("_display_name", file.name)
        v.put("_size", file.length())
        // MediaStore dates are in seconds, so the millisecond timestamp is divided by 1000.
        v.put("date_added", file.lastModified() / 1000)
        v.put("date_modified", file.lastModified() / 1000)
        v.put("bucket_display_name", file.parentFile?.name)
        // The folder id comes from the hash of the parent path, so files in one folder share a
        // bucket.
        v.put("bucket_id", file.parentFile?.absolutePath?.hashCode()?.toString())
        // Images carry no duration; video and audio get milliseconds from ffprobe.
        if (kind != "images") v.put("duration", (duration(file) * 1000).toLong())
        val base = when (kind) {
            "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            else -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        }
        // The provider from TestMediaStore.install answers this insert with the new row's Uri; !!
        // fails if the insert returns null.
        return RuntimeEnvironment.getApplication().contentResolver.insert(base, v)!!
    }

    /** Runs the main looper until [done] holds (ffmpeg runs in the background and answers on the main thread). */
    fun waitUntil(timeoutMs: Long = 60000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            // Throws IllegalStateException once the deadline passes and done is still false.
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            // The pause gives background threads time to post their results.
            Thread.sleep(50)
        }
        // One last idle runs whatever was posted as done became true.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
