/*
 * Tests the filter screen as reached from the editor under Robolectric. filterScreen() opens the
 * editor on a generated clip, taps its filter entry, checks the Intent this starts and builds
 * FilterEditorActivity from it. pick() taps a filter by label. After Apply, exported() waits for
 * the screen to finish, passes its result back to the editor as Android would, and returns the
 * file the editor then holds. The editor and the opening Intent are kept in fields between these
 * steps, so filterScreen() must run before exported(). Output is judged by ffmpeg's signalstats
 * averages, duration and audio presence.
 */
package com.caldarel.xillivideoeditor.slidefilter

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import com.caldarel.xillivideoeditor.R
import com.caldarel.xillivideoeditor.TestMedia
import com.caldarel.xillivideoeditor.activities.EditorActivity
import com.caldarel.xillivideoeditor.activities.addfilters.FilterEditorActivity
import com.caldarel.xillivideoeditor.activities.addfilters.FilterSelectionAdapter
import com.caldarel.xillivideoeditor.adapters.SelectionAdapter
import com.caldarel.xillivideoeditor.utils.StorageUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Issue 10: the filter screen, opened from the editor, exports the filtered video back to it. */
@RunWith(RobolectricTestRunner::class)
class FilterEditorTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Both fields are set by filterScreen() and read by exported().
     */
    private lateinit var editor: EditorActivity
    private lateinit var opened: Intent

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Opens the editor on a test video and taps its Filters entry; returns the filter screen it starts. */
    private fun filterScreen(seconds: Int = 2): ActivityController<FilterEditorActivity> {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // The clip defaults to 2 s. The cancel test asks for 6 s.
        val video = TestMedia.video(File(app.filesDir, "in"), "clip.mp4", seconds, w = 160, h = 120)
        TestMedia.registerWithPlayers(video)
        val view = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(video), "video/mp4")
        editor = Robolectric.buildActivity(EditorActivity::class.java, view).setup().get()
        later(1000)
        val features = editor.findViewById<RecyclerView>(R.id.nearby_recycler)!!
        val adapter = features.adapter as SelectionAdapter
        // The filter entry is found by comparing each adapter item with the addfilter label.
        // first() throws if there is none.
        val position = (0 until adapter.itemCount).first { adapter.getItem(it) == editor.getString(R.string.addfilter) }
        features.scrollToPosition(position)
        idle()
        features.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // The Intent is consumed here and kept in opened, because receiveResult later needs the
        // same Intent.
        opened = shadowOf(editor).nextStartedActivity
        assertEquals(FilterEditorActivity::class.java.name, opened.component!!.className)
        assertEquals(video.path, opened.getStringExtra("video-file-path"))
        // The controller is returned rather than the activity, so a test can see when the screen
        // is recreated.
        val screen = Robolectric.buildActivity(FilterEditorActivity::class.java, opened).setup()
        later(1000) // past the Apply button's one-second debounce
        return screen
    }

    /** Taps the picker entry with this label. */
    private fun pick(screen: FilterEditorActivity, label: Int) {
        val picker = screen.findViewById<RecyclerView>(R.id.filters_recycler)!!
        val adapter = picker.adapter as FilterSelectionAdapter
        // Entries are matched by their categoryName text against the given label string.
        val position = (0 until adapter.itemCount).first { adapter.getItem(it).categoryName == screen.getString(label) }
        picker.scrollToPosition(position)
        idle()
        picker.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    /**
     * Returns the visibility of the strength row, which shows whether the picked filter is
     * adjustable.
     */
    private fun strengthRow(screen: FilterEditorActivity) = screen.findViewById<View>(R.id.filterSeekBarLayout)!!.visibility

    /** ffmpeg's signalstats average of [key] (YAVG, SATAVG) over the video's frames. */
    private fun average(file: File, key: String): Double {
        val log = TestMedia.run("ffmpeg", "-i", file.path, "-vf", "signalstats,metadata=print:key=lavfi.signalstats.$key", "-f", "null", "-")
        // Every per-frame value printed for the key is collected. If none are found, average() of
        // the empty list gives NaN, and any comparison with it fails.
        val values = Regex("$key=([0-9.]+)").findAll(log).map { it.groupValues[1].toDouble() }.toList()
        return values.average()
    }

    /** Waits for the export and hands its result back to the editor, as Android does; returns the file. */
    private fun exported(screen: FilterEditorActivity): File {
        // The screen finishing marks the end of the export. Its result code must be RESULT_OK.
        TestMedia.waitUntil { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // receiveResult delivers the screen's result Intent to the editor as the answer to the
        // opened Intent.
        shadowOf(editor).receiveResult(opened, Activity.RESULT_OK, shadowOf(screen).resultIntent)
        val out = File(editor.pathinString!!)
        // The editor's new file must sit directly in the app cache dir, and the filterdone toast
        // must have been shown.
        assertEquals(File(StorageUtil.getCacheDir()), out.parentFile)
        assertEquals(ShadowToast.getTextOfLatestToast(), screen.getString(R.string.filterdone))
        return out
    }

    @Test
    fun grayscalePickedInTheEditorComesBackAsAGreyVideo() {
        val screen = filterScreen().get()
        val input = File(screen.intent.getStringExtra("video-file-path")!!)
        pick(screen, R.string.fil_grayscale)
        // Grayscale has no strength to set, so the row stays hidden. Apply shows a ProgressDialog
        // while exporting.
        assertEquals(View.GONE, strengthRow(screen))
        screen.findViewById<View>(R.id.btnApply)!!.performClick()
        assertTrue(ShadowDialog.getLatestDialog() is ProgressDialog)

        val out = exported(screen)
        // The export keeps the input's length within 0.2 s and keeps its audio.
        assertEquals(TestMedia.duration(input), TestMedia.duration(out), 0.2)
        assertTrue(TestMedia.hasAudio(out))
        // The input is clearly coloured, with a saturation average above 20. The output's average
        // must be 0 within 1, meaning grey.
        assertTrue(average(input, "SATAVG") > 20)
        assertEquals(0.0, average(out, "SATAVG"), 1.0)
    }

    @Test
    fun strengthBarShowsOnlyForAdjustableFiltersAndSetsTheExportedStrength() {
        val screen = filterScreen().get()
        pick(screen, R.string.fil_brightness)
        // Switching filters shows and hides the row: visible for brightness, hidden for sepia,
        // visible again for brightness.
        assertEquals(View.VISIBLE, strengthRow(screen))
        pick(screen, R.string.fil_sepia)
        assertEquals(View.GONE, strengthRow(screen))
        pick(screen, R.string.fil_brightness)
        assertEquals(View.VISIBLE, strengthRow(screen))
        // Progress 100 is the bar's top. The exported video's mean luma must then exceed 220.
        screen.findViewById<SeekBar>(R.id.filterSeekBar)!!.progress = 100 // brightest
        screen.findViewById<View>(R.id.btnApply)!!.performClick()

        val out = exported(screen)
        assertTrue(average(out, "YAVG") > 220)
    }

    @Test
    fun cancellingTheExportRecreatesTheScreenWithNoResult() {
        // The controller is kept so the test can see that the activity was replaced.
        val controller = filterScreen(seconds = 6)
        val screen = controller.get()
        pick(screen, R.string.fil_invert)
        screen.findViewById<View>(R.id.btnApply)!!.performClick()
        val dialog = ShadowDialog.getLatestDialog() as ProgressDialog
        // The negative button of the progress dialog cancels the export. The cancelled toast marks
        // the end of that handling.
        dialog.getButton(ProgressDialog.BUTTON_NEGATIVE).performClick()
        TestMedia.waitUntil { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.filtercancelled) }

        assertFalse(dialog.isShowing)
        // controller.get() now returns a different instance, so the screen was recreated. The old
        // one did not finish and left RESULT_CANCELED.
        assertNotSame(screen, controller.get())
        assertFalse(screen.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).resultCode)
        // The recreated screen starts with no adjustable filter chosen, so its strength row is
        // hidden.
        assertEquals(View.GONE, strengthRow(controller.get()))
    }
}
