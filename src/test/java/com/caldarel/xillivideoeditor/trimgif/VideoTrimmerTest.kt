/*
 * Holds the steps that the trimmer and GIF tests share, plus the trimmer's own tests. TrimGifSteps
 * opens the editor on a real clip registered with the player shadows and the test media store,
 * taps a feature in the editor's row, finds the range bar inside VideoToGifView and drags it with
 * synthetic touches. The tests trim a range and follow the result back through the player and the
 * trimmer into the editor, check that a three-second clip is refused, and check the range that
 * thumb drags leave.
 */
package com.caldarel.xillivideoeditor.trimgif

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import com.caldarel.xillivideoeditor.R
import com.caldarel.xillivideoeditor.TestMedia
import com.caldarel.xillivideoeditor.TestMediaStore
import com.caldarel.xillivideoeditor.activities.EditorActivity
import com.caldarel.xillivideoeditor.activities.VideoPlayingActivity
import com.caldarel.xillivideoeditor.activities.trim.VideoTrimmerActivity
import com.caldarel.xillivideoeditor.activities.videotogif.VideoToGifView
import com.caldarel.xillivideoeditor.utils.RangeSeekBar
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Steps shared by the trimmer and GIF tests: the editor on a test video, its feature row, the range bar. */
object TrimGifSteps {
    fun openEditor(video: File): EditorActivity {
        // Installing first matters, because addToMediaStore below inserts through the provider
        // this registers.
        TestMediaStore.install()
        // Robolectric's retriever and player answer only for sources registered here, so this must
        // come before the editor opens.
        TestMedia.registerWithPlayers(video)
        val uri = TestMedia.addToMediaStore(video, "video")
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // The editor gets the clip as a content Uri string in a one-item list.
        val intent = Intent(app, EditorActivity::class.java).putStringArrayListExtra("ArrListStringPath", arrayListOf(uri.toString()))
        return Robolectric.buildActivity(EditorActivity::class.java, intent).setup().get()
    }

    /** Taps the editor's feature at [position] (0 trim, 7 GIF); returns the intent it started, or null. */
    fun tapFeature(editor: EditorActivity, position: Int): Intent? {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // past the editor's double-tap guard
        val features = editor.findViewById<RecyclerView>(R.id.nearby_recycler)
        // The wanted item may only be laid out once it is scrolled to; the 100 ms idle lets the
        // scroll finish so its view holder exists.
        features.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        features.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Null when the tap started nothing, as with a clip the editor refuses.
        return shadowOf(editor).nextStartedActivity
    }

    fun rangeBar(view: VideoToGifView): RangeSeekBar =
        (0 until view.childCount).map { view.getChildAt(it) }.filterIsInstance<RangeSeekBar>().single()

    fun drag(bar: RangeSeekBar, fromX: Float, toX: Float) {
        // The touches fall on the bar's vertical middle.
        val y = bar.height / 2f
        val t = SystemClock.uptimeMillis()
        // Down, one move and up share one timestamp, so the thumb jumps from fromX to toX in a
        // single step.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to fromX, MotionEvent.ACTION_MOVE to toX, MotionEvent.ACTION_UP to toX)) {
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class VideoTrimmerTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun trimmingARangeFromTheEditorGivesAFileOfThatLengthThatTheEditorPlays() {
        val editor = TrimGifSteps.openEditor(TestMedia.video(tmp.root, "clip.mp4", 6, w = 160, h = 120))
        val trimIntent = TrimGifSteps.tapFeature(editor, 0)!!
        // Feature 0 is the trimmer.
        assertEquals(VideoTrimmerActivity::class.java.name, trimIntent.component!!.className)

        val trimmer = Robolectric.buildActivity(VideoTrimmerActivity::class.java, trimIntent).setup().get()
        val bar = TrimGifSteps.rangeBar(trimmer.findViewById(R.id.trimmer_view_gif))
        // 1000 to 4000 ms selects three seconds of the six-second clip.
        bar.selectedMinValue = 1000L
        bar.selectedMaxValue = 4000L
        trimmer.findViewById<View>(R.id.btnSaveGif).performClick()
        // Waits for the player intent, which starts once the trimmed file is written.
        TestMedia.waitUntil { shadowOf(trimmer).peekNextStartedActivity() != null }

        // the trimmed file opens in the player, whose back button hands it on to the editor
        val toPlayer = shadowOf(trimmer).nextStartedActivity
        assertEquals(VideoPlayingActivity::class.java.name, toPlayer.component!!.className)
        val trimmed = File(toPlayer.getStringExtra("videoPath")!!)
        // The trimmed file must run 3 s, give or take 0.15 s.
        assertEquals(3.0, TestMedia.duration(trimmed), 0.15)
        // The new file must be registered before the player opens it, because the shadows know
        // only registered sources.
        TestMedia.registerWithPlayers(trimmed)
        val player = Robolectric.buildActivity(VideoPlayingActivity::class.java, toPlayer).setup().get()
        player.findViewById<View>(R.id.backimg).performClick()
        // Results are handed on by hand here: the player's result goes to the trimmer, and below
        // the trimmer's result goes to the editor.
        shadowOf(trimmer).receiveResult(toPlayer, shadowOf(player).resultCode, shadowOf(player).resultIntent)
        assertTrue(trimmer.isFinishing)

        shadowOf(editor).receiveResult(trimIntent, shadowOf(trimmer).resultCode, shadowOf(trimmer).resultIntent)
        val editorVideo = editor.findViewById<VideoView>(R.id.VideoVView)
        // The editor's VideoView now points at the trimmed file's path.
        assertEquals(trimmed.absolutePath, shadowOf(editorVideo).videoURIString)
    }

    @Test
    fun aVideoOfThreeSecondsGetsTheToastAndNoTrimmer() {
        val editor = TrimGifSteps.openEditor(TestMedia.video(tmp.root, "short.mp4", 3, w = 160, h = 120))
        // A 3 s clip is refused: the tap starts nothing and the notrimfour toast shows.
        assertNull(TrimGifSteps.tapFeature(editor, 0))
        assertEquals(editor.getString(R.string.notrimfour), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun draggingAThumbKeepsTheRangeThreeSecondsLongAndSeeksTheVideo() {
        val video = TestMedia.video(tmp.root, "clip.mp4", 6, w = 160, h = 120)
        // The clip is registered but not put in the media store, because this path skips the
        // editor and opens the trimmer with a file path.
        TestMedia.registerWithPlayers(video)
        // as VideosListActivity opens it
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoTrimmerActivity::class.java)
            .putExtra("video-file-path", video.absolutePath)
        val trimmer = Robolectric.buildActivity(VideoTrimmerActivity::class.java, intent).setup().get()
        val view = trimmer.findViewById<VideoToGifView>(R.id.trimmer_view_gif)
        val bar = TrimGifSteps.rangeBar(view)

        // The selection stays three seconds wide, pinned to the clip's end at 3000 to 6000 ms.
        TrimGifSteps.drag(bar, 0f, bar.width.toFloat()) // start thumb pushed to the end
        assertEquals(3000L, bar.selectedMinValue)
        assertEquals(6000L, bar.selectedMaxValue)
        // Dragging back from the full width to 0 must leave the same 3000 to 6000 ms selection.
        TrimGifSteps.drag(bar, bar.width.toFloat(), 0f) // end thumb pushed to the start
        assertEquals(3000L, bar.selectedMinValue)
        assertEquals(6000L, bar.selectedMaxValue)

        val videoView = (0 until view.childCount).map { view.getChildAt(it) }.filterIsInstance<VideoView>().single()
        // The drags must have moved the clip's view to 6000 ms.
        assertEquals(6000, videoView.currentPosition)
        val rangeText = (0 until view.childCount).map { view.getChildAt(it) }.filterIsInstance<TextView>().single()
        // The range label shows the selection in minutes and seconds.
        assertEquals("00:03 - 00:06", rangeText.text.toString())
    }
}
