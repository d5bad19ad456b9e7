/*
 * Robolectric tests that drive EditorActivity through its own views and dialogs. Each test opens
 * the editor with an ACTION_VIEW intent for a clip that TestMedia generates, taps a feature strip
 * entry or a button, answers the dialog or picker that follows, and checks the toast and the file
 * the editor then plays. All steps share the paused main looper: idle runs the tasks that are due
 * now, while later moves the clock forward so delayed tasks run too. Feature work finishes off the
 * main thread, so results are polled with TestMedia.waitUntil and not taken straight after the
 * tap. Tests that resolve media store or document Uris, or that save, call TestMediaStore.install
 * first.
 */
package com.caldarel.xillivideoeditor.editor

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.ContentUris
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.caldarel.xillivideoeditor.R
import com.caldarel.xillivideoeditor.TestMedia
import com.caldarel.xillivideoeditor.TestMediaStore
import com.caldarel.xillivideoeditor.activities.AudioPlayingActivity
import com.caldarel.xillivideoeditor.activities.EditorActivity
import com.caldarel.xillivideoeditor.activities.VideoPlayingActivity
import com.caldarel.xillivideoeditor.adapters.SelectionAdapter
import com.caldarel.xillivideoeditor.utils.StorageUtil
import com.jaygoo.widget.RangeSeekBar
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.internal.entity.BottomModel
import com.zhihu.matisse.internal.entity.SelectionSpec
import com.zhihu.matisse.internal.ui.adapter.BottomAdapter
import com.zhihu.matisse.ui.MatisseActivity
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

/** Issue 6: the editor's playback, its FFmpeg features, merge, save, replace, back and cancel. */
@RunWith(RobolectricTestRunner::class)
class EditorTest {
    /**
     * A getter, so each use reads the application Robolectric set up for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs only the main looper tasks that are already due; the clock does not move.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Advances the main looper clock by ms and runs every task that falls due on the way.
     */
    private fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Writes the clip under filesDir/in and passes it to TestMedia.registerWithPlayers before
     * returning it; the defaults give a 2 s, 160x120 clip with audio, which the rotate test's
     * 120/160 swap relies on.
     */
    private fun clip(name: String, seconds: Int = 2, audio: Boolean = true, w: Int = 160, h: Int = 120): File =
        TestMedia.video(File(app.filesDir, "in"), name, seconds, audio, w, h).also { TestMedia.registerWithPlayers(it) }

    /** The editor opened by an ACTION_VIEW of a video Uri; the clock is moved past its one-second debounce. */
    private fun open(uri: Uri): ActivityController<EditorActivity> {
        // Granted before the activity is built, so both permissions are already held when its
        // onCreate runs during setup().
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // setDataAndType sets both fields at once; calling setType after setData would clear the
        // Uri.
        val open = Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/mp4")
        // setup() takes the activity through create, start, resume and visible before the clock is
        // advanced.
        val editor = Robolectric.buildActivity(EditorActivity::class.java, open).setup()
        later(1000)
        return editor
    }

    /**
     * For tests that need only the activity and not its lifecycle controller.
     */
    private fun editor(file: File): EditorActivity = open(Uri.fromFile(file)).get()

    /** A media store video row that holds no file path (as for a video kept elsewhere). */
    private fun pathless(): Uri = app.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
        ContentValues().apply { put("title", "elsewhere") })!!

    /**
     * R.id.VideoVView is the id the editor layout gives its player view; the !! fails the test if
     * the view is missing.
     */
    private fun EditorActivity.video() = findViewById<VideoView>(R.id.VideoVView)!!

    /** Taps the feature strip's entry with this label. */
    private fun feature(editor: EditorActivity, label: Int) {
        val list = editor.findViewById<RecyclerView>(R.id.nearby_recycler)!!
        val adapter = list.adapter as SelectionAdapter
        // first throws when no entry matches the label, so a renamed or missing feature fails
        // here.
        val position = (0 until adapter.itemCount).first { adapter.getItem(it) == editor.getString(label) }
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the row
        // is scrolled into view and the layout pass is run first.
        list.scrollToPosition(position)
        idle()
        val entry = list.findViewHolderForAdapterPosition(position)!!.itemView
        assertNotNull(entry.findViewById<ImageView>(R.id.img_features)!!.drawable) // each entry shows its icon
        entry.performClick()
        idle()
        // The extra second lets through any tap handling that is delayed by up to one second.
        later(1000)
    }

    /** In the open bottom sheet: drags the step slider to [percent], then taps done. */
    private fun sheet(percent: Int) {
        // The latest dialog is the bottom sheet that the preceding feature tap opened.
        val sheet = ShadowDialog.getLatestDialog()
        val bar = sheet.findViewById<RangeSeekBar>(R.id.sb_steps_5)!!
        val density = bar.resources.displayMetrics.density
        // The slider's track is taken as inset 12 dp from each padded edge.
        val left = bar.paddingLeft + 12 * density
        // Interpolates the touch x across the track. For example, with density 1, no padding and
        // width 224, the track runs from 12 to 212, so 50 percent gives x = 112. maxOf keeps the
        // span at least 1 px, so a bar that is narrower than its insets still gets a point at or
        // after the left end.
        val x = left + maxOf(1f, bar.width - bar.paddingRight - 12 * density - left) * percent / 100f
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val t = SystemClock.uptimeMillis()
            // Down and then up at the same point, halfway down the bar, with the same down time
            // and event time, which the bar treats as a tap at x.
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, bar.height / 2f, 0))
        }
        // Confirms that the tap landed on the wanted step before the sheet is applied.
        assertEquals(percent, bar.leftSeekBar.progress.toInt())
        sheet.findViewById<View>(R.id.iv_done)!!.performClick()
        idle()
    }

    /** Waits for the feature's toast; returns the file the editor now plays. */
    private fun result(editor: EditorActivity, toast: Int): File {
        // The wait ends once the editor's current path lies in the cache dir, that is, once the
        // feature's output has replaced the input.
        TestMedia.waitUntil { editor.pathinString!!.startsWith(StorageUtil.getCacheDir()) }
        // The latest toast must be this feature's success text and not a failure toast shown along
        // the way.
        assertEquals(editor.getString(toast), ShadowToast.getTextOfLatestToast())
        val out = File(editor.pathinString!!)
        assertEquals(Uri.fromFile(out).toString(), shadowOf(editor.video()).videoURIString)
        assertTrue(editor.video().isPlaying)
        return out
    }

    /**
     * android.R.id.message is the message view of the standard alert layouts.
     */
    private fun message(dialog: Dialog) = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()

    private fun button(dialog: Dialog, which: Int) {
        (dialog as? AlertDialog)?.getButton(which)?.performClick() ?: (dialog as android.app.AlertDialog).getButton(which).performClick()
        idle()
    }

    @Test
    fun playPauseSkipAndSeekDriveTheVideoAndItsTimeLabelsUntilTheEditorCloses() {
        val controller = open(Uri.fromFile(clip("clip.mp4", 3)))
        val editor = controller.get()
        val video = editor.video()
        // With 65000 ms, the total label reads 01:05 (65 s = 1 min 5 s).
        shadowOf(video).setDuration(65000) // as the device's player reports once prepared
        shadowOf(video).onPreparedListener.onPrepared(null)
        assertEquals("01:05", editor.findViewById<TextView>(R.id.total)!!.text.toString())
        assertTrue(video.isPlaying)

        editor.findViewById<View>(R.id.pause)!!.performClick()
        assertFalse(video.isPlaying)
        editor.findViewById<View>(R.id.pause)!!.performClick()
        assertTrue(video.isPlaying)

        val seek = editor.findViewById<SeekBar>(R.id.seekbar)!!
        // The seek bar range is the duration in milliseconds.
        assertEquals(65000, seek.max)
        seek.progress = 30000
        // Setting progress alone does not seek; the seek happens only when the listener's
        // stop-tracking callback runs.
        shadowOf(seek).onSeekBarChangeListener.onStopTrackingTouch(seek)
        assertEquals(30000, video.currentPosition)
        later(200)
        // After 200 ms the current label shows the new position: 30000 ms reads 00:30.
        assertEquals("00:30", editor.findViewById<TextView>(R.id.current)!!.text.toString())
        editor.findViewById<View>(R.id.next)!!.performClick()
        // Next skips 10000 ms ahead (30000 to 40000), and prev goes back by the same amount.
        assertEquals(40000, video.currentPosition)
        later(200)
        editor.findViewById<View>(R.id.prev)!!.performClick()
        assertEquals(30000, video.currentPosition)

        shadowOf(video).onPreparedListener.onPrepared(null) // a new video after an edit
        // Lifecycle calls in order: pause, stop and destroy. A second later the looper must be
        // empty, even though onPrepared ran twice.
        controller.pause().stop().destroy()
        later(1000)
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime) // no time label update left
    }

    @Test
    fun aVideoFromTheDocumentsProviderPlaysAndOneWithoutAPathNeitherCrashesNorClaimsASave() {
        TestMediaStore.install()
        val file = clip("clip.mp4", 2)
        val id = ContentUris.parseId(TestMedia.addToMediaStore(file, "video"))
        // A media documents Uri whose document id is "video:<id>" with the colon encoded as %3A;
        // the editor must resolve it to the clip's file path.
        val document = open(Uri.parse("content://com.android.providers.media.documents/document/video%3A$id")).get()
        assertEquals(file.path, document.pathinString)
        assertTrue(document.video().isPlaying)

        val editor = open(pathless()).get()
        assertEquals(null, editor.pathinString)
        val errors = mutableListOf<Throwable>()
        // Collects any RxJava error that has no subscriber to take it, so such an error fails the
        // assert below and does not crash the run; the finally block restores the default handler
        // for later tests.
        RxJavaPlugins.setErrorHandler { errors.add(it) }
        try {
            feature(editor, R.string.extractaudio)
        } finally {
            RxJavaPlugins.reset()
        }
        assertEquals(listOf<Throwable>(), errors)
        // A pathless video must not open the audio player.
        assertEquals(null, shadowOf(editor).nextStartedActivity)

        save(editor)
        button(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE)
        val toasts = listOf(R.string.sww, R.string.savedsuccess).map { editor.getString(it) }
        // The test waits for either outcome, so a wrongly reported success fails the assert and
        // does not just time out.
        TestMedia.waitUntil { ShadowToast.getTextOfLatestToast() in toasts }
        assertEquals(editor.getString(R.string.sww), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun speedSlowsVideoAndAudioByTheChosenStep() {
        val input = clip("clip.mp4", 2)
        val editor = editor(input)
        feature(editor, R.string.speed)
        sheet(0) // slowest: setpts 2.0, atempo 0.5
        val out = result(editor, R.string.speed_done)
        assertTrue(TestMedia.hasAudio(out))
        // The slowest step doubles the length: 2 s becomes about 4 s, within 0.3 s.
        assertEquals(4.0, TestMedia.duration(out), 0.3)
    }

    @Test
    fun speedOnAVideoWithoutAudioRetriesOnTheVideoAlone() {
        val editor = editor(clip("silent.mp4", 2, audio = false))
        feature(editor, R.string.speed)
        sheet(100) // fastest: setpts 0.5, atempo 2.0 — the atempo part finds no audio
        val out = result(editor, R.string.speed_done)
        // The failure toast is shown before the video-only retry; the success toast then follows
        // as the latest one.
        assertTrue(ShadowToast.showedToast(editor.getString(R.string.speed_failed_video)))
        assertFalse(TestMedia.hasAudio(out))
        // The fastest step halves the length: 2 s becomes about 1 s.
        assertEquals(1.0, TestMedia.duration(out), 0.3)
    }

    @Test
    fun compressAtALowerQualityGivesASmallerFile() {
        val input = clip("clip.mp4", 2, w = 320, h = 240)
        // A fresh editor is opened for each step, so both runs start from the same input.
        val sizes = listOf(0, 100).map { step ->
            val editor = editor(input)
            feature(editor, R.string.compress)
            sheet(step) // Lowest, then Highest
            result(editor, R.string.compress_done).length()
        }
        // The message prints both sizes if the lowest-quality file is not the smaller one.
        assertTrue("$sizes", sizes[0] < sizes[1])
    }

    @Test
    fun rotateBy90DegreesSwapsWidthAndHeight() {
        val editor = editor(clip("clip.mp4", 2))
        feature(editor, R.string.rotate)
        sheet(0) // "90 Degrees"
        val out = result(editor, R.string.rotate_done)
        // The probe gives the first video stream's width and height; 160x120 comes out as 120x160.
        assertEquals(listOf("120", "160"), TestMedia.probe(out, "stream=width,height", "v:0"))
    }

    @Test
    fun muteDropsTheAudioAndAVideoWithoutAudioIsAlreadyMuted() {
        val editor = editor(clip("clip.mp4", 2))
        feature(editor, R.string.mute)
        val out = result(editor, R.string.mute_done)
        assertFalse(TestMedia.hasAudio(out))
        // Muting keeps the length: 2 s, within 0.2 s.
        assertEquals(2.0, TestMedia.duration(out), 0.2)

        val silent = editor(clip("silent.mp4", 2, audio = false))
        feature(silent, R.string.mute)
        // A clip without audio produces no output file; only the dialog appears.
        assertEquals(silent.getString(R.string.vidalreadymuted), message(ShadowDialog.getLatestDialog()))
    }

    @Test
    fun extractAudioOpensTheAudioPlayerAndAVideoWithoutAudioOnlyToasts() {
        val editor = editor(clip("clip.mp4", 2))
        feature(editor, R.string.extractaudio)
        TestMedia.waitUntil { ShadowToast.getTextOfLatestToast() == editor.getString(R.string.audioextractiondone) }
        val player = shadowOf(editor).nextStartedActivity
        assertEquals(AudioPlayingActivity::class.java.name, player.component!!.className)
        val audio = File(player.getStringExtra("audioPath")!!)
        // The extracted file has just one stream, and it is audio.
        assertEquals(listOf("audio"), TestMedia.probe(audio, "stream=codec_type"))
        assertEquals(2.0, TestMedia.duration(audio), 0.2)

        val silent = editor(clip("silent.mp4", 2, audio = false))
        feature(silent, R.string.extractaudio)
        assertEquals("Cant extract audio from Video as it has no audio!", ShadowToast.getTextOfLatestToast())
        // A toast only; the player is not started.
        assertEquals(null, shadowOf(silent).nextStartedActivity)
    }

    @Test
    fun dummyAudioAddsASilentTrackAndAVideoWithAudioGetsTheDialog() {
        val editor = editor(clip("silent.mp4", 2, audio = false))
        feature(editor, R.string.dummyaudio)
        val out = result(editor, R.string.dummy_audio_done)
        assertTrue(TestMedia.hasAudio(out))
        assertEquals(2.0, TestMedia.duration(out), 0.2)

        val withAudio = editor(clip("clip.mp4", 2))
        feature(withAudio, R.string.dummyaudio)
        // A clip that already has audio gets only this dialog.
        assertEquals(withAudio.getString(R.string.vidhasaudiostream), message(ShadowDialog.getLatestDialog()))
    }

    /** Taps merge, answers the picker with [second] and confirms. */
    private fun merge(editor: EditorActivity, second: File) {
        feature(editor, R.string.merge)
        // Tapping merge must open the picker for a result.
        val picker = shadowOf(editor).nextStartedActivityForResult
        assertEquals(MatisseActivity::class.java.name, picker.intent.component!!.className)
        // Sends the picker's result back with the second clip's new media store Uri as the only
        // selection.
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra(
            MatisseActivity.EXTRA_RESULT_SELECTION, arrayListOf(TestMedia.addToMediaStore(second, "video"))))
        idle()
        // Confirms the merge in the dialog that opens after the pick.
        button(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE)
    }

    @Test
    fun mergeJoinsThePickedVideoAfterTheCurrentOne() {
        TestMediaStore.install()
        val editor = editor(clip("one.mp4", 2))
        merge(editor, clip("two.mp4", 3))
        val out = result(editor, R.string.mergeddone)
        assertTrue(TestMedia.hasAudio(out))
        // The merged length is the sum of the two clips: 2 s + 3 s = 5 s, within 0.3 s.
        assertEquals(5.0, TestMedia.duration(out), 0.3)
        // Both 160x120 inputs come out as one 720x1280 stream.
        assertEquals(listOf("720", "1280"), TestMedia.probe(out, "stream=width,height", "v:0"))
    }

    @Test
    fun mergeWithAClipWithoutAudioShowsTheMergeFailDialog() {
        TestMediaStore.install()
        val editor = editor(clip("one.mp4", 2))
        merge(editor, clip("silent.mp4", 2, audio = false))
        assertEquals(editor.getString(R.string.vidnothaveaudstream), message(ShadowDialog.getLatestDialog()))
        // After the failure the editor still holds the first clip.
        assertEquals(File(app.filesDir, "in/one.mp4").path, editor.pathinString)
    }

    /**
     * The save target: a XilliVideos folder in the public Documents directory.
     */
    private val savedDir get() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "XilliVideos")

    /** The saved copy's duration, as the device's retriever reads it once the copy exists. */
    private fun registerSaved(name: String, ms: Long) = ShadowMediaMetadataRetriever.addMetadata(
        DataSource.toDataSource(File(savedDir, name).path), MediaMetadataRetriever.METADATA_KEY_DURATION, ms.toString())

    private fun save(editor: EditorActivity) {
        // Save is only tapped; callers answer whatever dialog it shows.
        editor.findViewById<View>(R.id.btnSave)!!.performClick()
        idle()
        later(1000)
    }

    @Test
    fun saveOfAnUneditedVideoAsksFirstThenCopiesItAndASecondSaveFindsTheCopy() {
        TestMediaStore.install()
        val editor = editor(clip("clip.mp4", 2))
        // Registered before the save so the retriever reports 2000 ms once the copy exists.
        registerSaved("clip.mp4", 2000)
        save(editor)
        val ask = ShadowDialog.getLatestDialog()
        assertEquals(editor.getString(R.string.vidnoteditedtext), message(ask))
        button(ask, DialogInterface.BUTTON_POSITIVE)
        TestMedia.waitUntil { ShadowToast.getTextOfLatestToast() == editor.getString(R.string.savedsuccess) }
        assertTrue(File(savedDir, "clip.mp4").isFile)

        save(editor)
        button(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE)
        // A second save of the same file finds the copy and shows the already-exists dialog, which
        // appears only after background work, so it is polled for.
        TestMedia.waitUntil { ShadowDialog.getLatestDialog().let { it.isShowing && message(it) == editor.getString(R.string.alreadyexist) } }
    }

    @Test
    fun saveOfAnEditedVideoCopiesItToXilliVideosAndOpensThePlayer() {
        TestMediaStore.install()
        val editor = editor(clip("clip.mp4", 2))
        feature(editor, R.string.mute)
        val edited = result(editor, R.string.mute_done)
        registerSaved(edited.name, 2000)
        save(editor)
        // peek waits without taking the intent, so it can be read once the toast is checked.
        TestMedia.waitUntil { shadowOf(editor).peekNextStartedActivityForResult() != null }
        assertEquals(editor.getString(R.string.savedsuccess), ShadowToast.getTextOfLatestToast())
        val player = shadowOf(editor).nextStartedActivityForResult.intent
        assertEquals(VideoPlayingActivity::class.java.name, player.component!!.className)
        val saved = File(savedDir, edited.name)
        assertEquals(saved.path, player.getStringExtra("videoPath"))
        assertTrue(player.getBooleanExtra("fromVidSave", false))
        // the copy is entered in the media store, and the player gets its row
        val row = app.contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, arrayOf("_id"), "_data=?",
            arrayOf(saved.path), null)!!.use { assertTrue(it.moveToFirst()); it.getInt(0) }
        // The player's id extra must match the media store row entered for the saved path.
        assertEquals(row, player.getIntExtra("videoID", 0))
        assertFalse(TestMedia.hasAudio(saved))
        assertFalse(edited.exists()) // the cache is emptied once saved
    }

    @Test
    fun replaceConfirmsPicksAndPlaysTheNewVideoAndKeepsTheCurrentOneForAPickWithoutAPath() {
        TestMediaStore.install()
        val one = clip("one.mp4", 2)
        val editor = editor(one)
        val other = clip("two.mp4", 2)
        // Replace asks for confirmation first, then opens the picker and takes its single pick.
        fun replace(pick: Uri) {
            editor.findViewById<View>(R.id.btnaddvideo)!!.performClick()
            idle()
            button(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE)
            val picker = shadowOf(editor).nextStartedActivityForResult
            assertEquals(MatisseActivity::class.java.name, picker.intent.component!!.className)
            shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra(
                MatisseActivity.EXTRA_RESULT_SELECTION, arrayListOf(pick)))
            idle()
        }
        replace(pathless())
        // A pick with no file path leaves the current clip in place.
        assertEquals(one.path, editor.pathinString)
        replace(TestMedia.addToMediaStore(other, "video"))
        assertEquals(other.path, editor.pathinString)
        assertEquals(other.path, shadowOf(editor.video()).videoURIString)
        assertTrue(editor.video().isPlaying)
    }

    @Test
    fun backAsksBeforeLeaving() {
        val editor = editor(clip("clip.mp4", 2))
        editor.onBackPressed()
        idle()
        val ask = ShadowDialog.getLatestDialog()
        assertEquals(editor.getString(R.string.aysediting), message(ask))
        // The dialog alone does not close the editor; only its positive button does.
        assertFalse(editor.isFinishing)
        button(ask, DialogInterface.BUTTON_POSITIVE)
        assertTrue(editor.isFinishing)
    }

    @Test
    fun cancelOnTheProgressDialogStopsFFmpegAndToastsCancelled() {
        // A long, larger clip at the highest step, so the encode is still running when cancel is
        // tapped.
        val input = clip("big.mp4", 6, w = 640, h = 480)
        val editor = editor(input)
        feature(editor, R.string.compress)
        sheet(100) // Highest: the slowest encode
        val progress = ShadowDialog.getLatestDialog() as ProgressDialog
        assertTrue(progress.isShowing)
        // Cancel is pressed only after progress starts, so it stops a running job and not one that
        // has yet to start.
        TestMedia.waitUntil { progress.progress > 0 } // ffmpeg is running
        button(progress, DialogInterface.BUTTON_NEGATIVE)
        TestMedia.waitUntil { ShadowToast.getTextOfLatestToast() == editor.getString(R.string.compress_cancelled) }
        assertFalse(progress.isShowing)
        // A cancelled job leaves the input as the current file.
        assertEquals(input.path, editor.pathinString)
    }

    @Test
    fun cancelOnTheMergeDialogStopsTheMergeAndToastsCancelled() {
        TestMediaStore.install()
        val editor = editor(clip("one.mp4", 6, w = 640, h = 480))
        merge(editor, clip("two.mp4", 6, w = 640, h = 480))
        val dialog = ShadowDialog.getLatestDialog()
        TestMedia.waitUntil { dialog.findViewById<ProgressBar>(R.id.mergprog)!!.progress > 0 } // ffmpeg is running
        // The merge dialog's own cancel view, not a dialog button.
        dialog.findViewById<View>(R.id.cancelmerge)!!.performClick()
        TestMedia.waitUntil { ShadowToast.getTextOfLatestToast() == editor.getString(R.string.merge_canceled) }
        assertFalse(dialog.isShowing)
        assertEquals(File(app.filesDir, "in/one.mp4").path, editor.pathinString)
    }

    @Test
    fun thePickersStripOfChosenVideosCanBeShownBeforeAnyIsChosen() {
        // The adapter's image engine comes from a fresh SelectionSpec, so one is set before any
        // row binds.
        SelectionSpec.getCleanInstance().imageEngine = GlideEngine()
        val strip = RecyclerView(app).apply { layoutManager = LinearLayoutManager(app, LinearLayoutManager.HORIZONTAL, false) }
        // Setting the strip as an activity's content attaches it, so layout passes run.
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(strip)
        val adapter = BottomAdapter(app) { _, _ -> }
        strip.adapter = adapter
        idle()
        // An empty adapter shows no rows and raises no error.
        assertEquals(0, strip.childCount)
        adapter.updateData(arrayListOf(BottomModel(Uri.fromFile(clip("chosen.mp4")).toString(), "00:02")))
        idle()
        // The one chosen video shows its duration label as given.
        assertEquals("00:02", strip.getChildAt(0).findViewById<TextView>(R.id.tvDurationBtm)!!.text.toString())
    }
}
