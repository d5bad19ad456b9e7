/*
 * Checks the video-to-GIF screen from end to end: a real six-second clip is opened in the editor,
 * the GIF feature is tapped, and saving, cancelling, deleting and a failed save are driven by taps
 * while ffmpeg really runs. The output is read back with ffprobe and through the test media store,
 * where imagesRows counts the rows for a GIF path. The tests wait with TestMedia.waitUntil, which
 * keeps the main looper turning while the conversion runs in the background.
 */
package com.caldarel.xillivideoeditor.trimgif

import android.app.ProgressDialog
import android.content.ContentUris
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.caldarel.xillivideoeditor.R
import com.caldarel.xillivideoeditor.TestMedia
import com.caldarel.xillivideoeditor.TestMediaStore
import com.caldarel.xillivideoeditor.activities.GifPlayingActivity
import com.caldarel.xillivideoeditor.activities.videotogif.VideoToGifActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VideoToGifTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private fun openGifScreen(): VideoToGifActivity {
        // openEditor also installs the test media store and registers the clip with the player
        // shadows.
        val editor = TrimGifSteps.openEditor(TestMedia.video(tmp.root, "clip.mp4", 6, w = 160, h = 120))
        // Feature 7 is the GIF entry; !! fails if the editor started nothing.
        val intent = TrimGifSteps.tapFeature(editor, 7)!!
        return Robolectric.buildActivity(VideoToGifActivity::class.java, intent).setup().get()
    }

    private fun imagesRows(path: String): Int =
        RuntimeEnvironment.getApplication().contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            arrayOf("mime_type"), "_data=?", arrayOf(path), null)!!.use { c -> if (c.moveToFirst()) assertEquals("image/gif", c.getString(0)); c.count }

    @Test
    fun saveMakesAGifOfTheRangeSavesItOnceAndOpensIt() {
        val screen = openGifScreen()
        val bar = TrimGifSteps.rangeBar(screen.findViewById(R.id.trimmer_view_gif))
        // A 1000 to 4000 ms range selects three seconds of the six-second clip.
        bar.selectedMinValue = 1000L
        bar.selectedMaxValue = 4000L
        screen.findViewById<View>(R.id.btnSaveGif).performClick()
        // Waits for the activity that opens the finished GIF, which starts only after conversion
        // and copy are done.
        TestMedia.waitUntil { shadowOf(screen).peekNextStartedActivity() != null }

        val opened = shadowOf(screen).nextStartedActivity
        assertEquals(GifPlayingActivity::class.java.name, opened.component!!.className)
        val gif = File(opened.getStringExtra("videoPath")!!)
        val gifsDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "XilliGifs")
        // Canonical paths keep symbolic links or relative parts from failing the comparison.
        assertEquals(gifsDir.canonicalPath, gif.parentFile!!.canonicalPath)
        assertEquals(listOf("gif"), TestMedia.probe(gif, "stream=codec_name"))
        // -count_frames decodes the whole file and counts its frames instead of relying on the
        // header.
        val frames = TestMedia.run("ffprobe", "-v", "error", "-count_frames", "-show_entries", "stream=nb_read_frames",
            "-of", "default=nw=1:nk=1", gif.path).trim().toDouble()
        assertEquals(30.0, frames, 2.0) // 3 s at 10 frames a second
        // The save must add exactly one media-store row for the GIF.
        assertEquals(1, imagesRows(gif.path))
        // The player must start on the saved GIF without throwing.
        Robolectric.buildActivity(GifPlayingActivity::class.java, opened).setup()

        // the same range again: the copy is there already
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // past the double-tap guard
        screen.findViewById<View>(R.id.btnSaveGif).performClick()
        // A showing AlertDialog marks the end of the second attempt.
        TestMedia.waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)!!
        assertEquals(screen.getString(R.string.alreadyexist), message.text.toString())
        // The first player intent was already taken, so null here means this tap started nothing.
        assertNull(shadowOf(screen).nextStartedActivity)
        assertEquals(1, imagesRows(gif.path))
    }

    @Test
    fun cancellingTheConversionShowsTheCancelledToastAndSavesNothing() {
        val screen = openGifScreen()
        screen.findViewById<View>(R.id.btnSaveGif).performClick()
        TestMedia.waitUntil {
            // Waits until an ffmpeg child process exists, so the cancel reaches a conversion that
            // is really running.
            ProcessHandle.current().descendants().anyMatch { it.info().command().orElse("").endsWith("ffmpeg") }
        }
        Thread.sleep(100)
        (ShadowDialog.getLatestDialog() as ProgressDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        TestMedia.waitUntil { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.concanceled) }
        assertNull(shadowOf(screen).nextStartedActivity)
        // The output folder was never created, so nothing was copied.
        assertFalse(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "XilliGifs").exists())
    }

    @Test
    fun deleteRemovesTheGifAndItsImagesRowByIdOrByPath() {
        TestMediaStore.install()
        val app = RuntimeEnvironment.getApplication()
        // Runs the delete path twice, once with the row id and the tab's cameFrom value and once
        // with the path alone.
        for (fromStudio in listOf(true, false)) {
            val gif = File(tmp.root, "saved$fromStudio.gif")
            // The .gif extension makes ffmpeg write a GIF of one second at 5 frames a second.
            TestMedia.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=5:duration=1", gif.path)
            val row = TestMedia.addToMediaStore(gif, "images")
            val intent = Intent(app, GifPlayingActivity::class.java).putExtra("videoPath", gif.path)
            if (fromStudio) { // as the studio's GIF tab opens it
                // The cast selects the Serializable overload of putExtra.
                intent.putExtra("videoID", ContentUris.parseId(row).toInt() as java.io.Serializable)
                intent.putExtra("cameFrom", "SavedGifFragWBanner")
            }
            val activity = Robolectric.buildActivity(GifPlayingActivity::class.java, intent).setup().get()
            activity.findViewById<View>(R.id.btndeletegif).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // Runs the deletion work posted after the confirm tap.
            shadowOf(Looper.getMainLooper()).idle()
            assertFalse(gif.exists())
            // The media-store row must be gone in both cases, found by id in the first and by path
            // in the second.
            assertEquals(0, imagesRows(gif.path))
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun aGifThatCannotBeSavedSaysSoAndOpensNothing() {
        val screen = openGifScreen()
        // a file stands where the XilliGifs folder should be made, so the copy fails
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).apply { mkdirs() }, "XilliGifs").writeText("")
        screen.findViewById<View>(R.id.btnSaveGif).performClick()
        // The generic failure toast shows that the failed copy was reported.
        TestMedia.waitUntil { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.sww) }
        assertNull(shadowOf(screen).nextStartedActivity)
    }
}
