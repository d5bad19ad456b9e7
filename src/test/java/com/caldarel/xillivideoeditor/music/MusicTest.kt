/*
 * Tests the add-music bottom sheet under Robolectric, reached from the editor's feature list and
 * from the slideshow screen, along with the song list read from the media store. Before each test
 * the store is installed, storage permissions are granted and two real tone files are added.
 * editorSheet() then opens the editor on a 4 s clip and opens the sheet through openSheet().
 * pick(), drag() and addNow() drive the sheet in that order: choose a song, move a range thumb,
 * then add and wait for the success toast. Results are judged on the output files with ffmpeg:
 * streams, duration, and the tone measured by tone(). The main looper is stepped by idle() and
 * later().
 */
package com.caldarel.xillivideoeditor.music

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.caldarel.xillivideoeditor.R
import com.caldarel.xillivideoeditor.TestMedia
import com.caldarel.xillivideoeditor.TestMediaStore
import com.caldarel.xillivideoeditor.activities.EditorActivity
import com.caldarel.xillivideoeditor.activities.slideshow.SlideShowActivity
import com.caldarel.xillivideoeditor.adapters.SelectionAdapter
import com.caldarel.xillivideoeditor.fragments.addmusic.MusicFeatureFragment
import com.caldarel.xillivideoeditor.fragments.addmusic.MusicListFragment
import com.caldarel.xillivideoeditor.utils.MusicUtils
import com.caldarel.xillivideoeditor.utils.RangeSeekBar
import com.caldarel.xillivideoeditor.utils.StorageUtil
import com.zhihu.matisse.ui.MatisseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Issue 9: add music to a video from the editor, and music for a slideshow. */
@RunWith(RobolectricTestRunner::class)
class MusicTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, so the input folder is found under each test's own application files directory.
     */
    private val dir get() = File(app.filesDir, "in")

    /**
     * idle() runs every task already due on the main looper. later() also moves the clock forward
     * by ms and runs whatever becomes due.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The device's songs: a 6 s tone of 1000 Hz, and a 2 s one. */
    private lateinit var rain: File

    @Before
    fun songs() {
        TestMediaStore.install()
        // Both read and write storage permissions are granted before any screen opens, so checks
        // for them pass.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // Rain_song is 6 s long and is kept in a field so tests can read its length or delete it.
        // Short_tune is 2 s, shorter than the 4 s clip.
        rain = song("Rain_song.mp3", 6, "Nimbus")
        song("Short_tune.mp3", 2, "Brevis")
    }

    /**
     * The fourth argument is the tone's frequency. Every song here is a 1000 Hz tone, which tone()
     * later recognises in the output.
     */
    private fun song(name: String, seconds: Int, artist: String) = TestMedia.audio(dir, name, seconds, 1000).also {
        TestMedia.registerWithPlayers(it)
        // Each song gets an "audio" store row with its artist and a title_key set to the file
        // name.
        TestMedia.addToMediaStore(it, "audio", ContentValues().apply { put("artist", artist); put("title_key", it.name) })
    }

    /** The editor opened on a 4 s video (440 Hz audio), with its add-music sheet open. */
    private fun editorSheet(): Pair<EditorActivity, MusicFeatureFragment> {
        // The clip has the TestMedia default audio, which the doc comment above gives as 440 Hz.
        // This is the sound that must be replaced.
        val video = TestMedia.video(dir, "clip.mp4", 4, w = 160, h = 120).also { TestMedia.registerWithPlayers(it) }
        val open = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(video), "video/mp4")
        val editor = Robolectric.buildActivity(EditorActivity::class.java, open).setup().get()
        // The looper is advanced one second after setup before the feature list is read.
        later(1000)
        return editor to openSheet(editor)
    }

    private fun openSheet(editor: EditorActivity): MusicFeatureFragment {
        val list = editor.findViewById<RecyclerView>(R.id.nearby_recycler)!!
        val adapter = list.adapter as SelectionAdapter
        // first() finds the add-music entry by its label and throws if the adapter has no such
        // entry.
        val position = (0 until adapter.itemCount).first { adapter.getItem(it) == editor.getString(R.string.addmusic) }
        // Scrolling and then idling binds the row, so a holder exists for the click.
        list.scrollToPosition(position)
        idle()
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
        later(1000)
        // The sheet is looked up by the "BOTTOM_SHEET" tag. If nothing is found, the cast fails.
        return editor.supportFragmentManager.findFragmentByTag("BOTTOM_SHEET") as MusicFeatureFragment
    }

    /**
     * single() makes the test fail unless the sheet holds exactly one MusicListFragment.
     */
    private fun MusicFeatureFragment.songList() =
        childFragmentManager.fragments.filterIsInstance<MusicListFragment>().single().requireView()
            .findViewById<RecyclerView>(R.id.recycler_view)!!

    /**
     * Each position is scrolled into view and bound before its title is read. The result follows
     * adapter order.
     */
    private fun RecyclerView.titles() = (0 until adapter!!.itemCount).map {
        scrollToPosition(it); idle()
        findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.song_name)!!.text.toString()
    }

    /** Taps the row of the song, then its "use" button. */
    private fun MusicFeatureFragment.pick(title: String) {
        val list = songList()
        // If the title is missing, indexOf gives -1, no holder is found and the !! fails.
        val position = list.titles().indexOf(title)
        // The first tap selects the row. After idle the holder is looked up again, and the use
        // button on it must be visible before it is tapped.
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
        val use = list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.btnUse)!!
        assertEquals(View.VISIBLE, use.visibility)
        use.performClick()
        idle()
    }

    private fun MusicFeatureFragment.seekBar() =
        requireView().findViewById<LinearLayout>(R.id.seekBarLayout)!!.getChildAt(0) as RangeSeekBar

    /** Drags the thumb at [fromMs] to [toMs] on the trim panel's range bar of a song [songMs] long. */
    private fun MusicFeatureFragment.drag(fromMs: Long, toMs: Long, songMs: Long) {
        val bar = seekBar()
        // r is taken as the inset at each end of the bar. Time maps linearly onto the span between
        // the insets. For example, with a width of 1000 px, a density of 1 and a 6000 ms song,
        // 1500 ms lands at x = 12 + 976 × 0.25 = 256.
        val r = 12 * bar.resources.displayMetrics.density
        val x = { ms: Long -> r + (bar.width - 2 * r) * ms / songMs }
        // All three events share one down time t. Together they form a single press, move and
        // release.
        val t = SystemClock.uptimeMillis()
        for ((action, ms) in listOf(MotionEvent.ACTION_DOWN to fromMs, MotionEvent.ACTION_MOVE to toMs, MotionEvent.ACTION_UP to toMs)) {
            // Each event is placed at the bar's vertical middle, with no meta state.
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x(ms), bar.height / 2f, 0))
        }
        idle()
    }

    private fun MusicFeatureFragment.text(id: Int) = requireView().findViewById<TextView>(id)!!.text.toString()

    /** Taps "add now" and waits for the editor to play the result; returns the file it plays. */
    private fun addNow(editor: EditorActivity, sheet: MusicFeatureFragment): File {
        // The toast record is cleared so the wait below cannot match a success toast from an
        // earlier round.
        ShadowToast.reset()
        sheet.requireView().findViewById<View>(R.id.btnAddNowAudio)!!.performClick()
        TestMedia.waitUntil { ShadowToast.getTextOfLatestToast() == editor.getString(R.string.audioaddedsucces) }
        // After success, pathinString names the output, and the editor's VideoView must be playing
        // exactly that file's URI.
        val out = File(editor.pathinString!!)
        assertEquals(Uri.fromFile(out).toString(), shadowOf(editor.findViewById<VideoView>(R.id.VideoVView)!!).videoURIString)
        return out
    }

    /** The tone of [file]'s audio from [from] s for [seconds] s, in Hz (0 for silence), counted from zero crossings. */
    private fun tone(file: File, from: Double, seconds: Double): Int {
        // ffmpeg decodes the chosen window of the first audio stream to mono 16 kHz signed 16-bit
        // little-endian samples on stdout.
        val p = ProcessBuilder("ffmpeg", "-v", "error", "-i", file.path, "-ss", "$from", "-t", "$seconds", "-map", "0:a:0",
            "-ac", "1", "-ar", "16000", "-f", "s16le", "-").start()
        // The output is read fully before waitFor, so ffmpeg is never blocked writing into a full
        // pipe.
        val b = p.inputStream.readBytes()
        p.waitFor()
        // Each sample is the signed high byte shifted left 8, OR the unsigned low byte. For
        // example, bytes 0x18 then 0xFC give -1024 + 24 = -1000.
        val s = IntArray(b.size / 2) { (b[2 * it + 1].toInt() shl 8) or (b[2 * it].toInt() and 0xff) }
        // A crossing is counted whenever neighbouring samples fall on different sides of -300. A
        // cycle gives two crossings, so 1000 Hz over 3 s gives 6000 crossings, 6000 / 2 / 3 =
        // 1000. All-zero samples never fall below -300, so silence returns 0.
        return ((1 until s.size).count { (s[it - 1] < -300) != (s[it] < -300) } / 2 / seconds).toInt()
    }

    /**
     * The allowed error is a tenth of the expected value plus 5. For 1000 Hz, anything from 895 to
     * 1105 passes.
     */
    private fun near(expected: Int, actual: Int) = assertTrue("$actual Hz, not $expected", Math.abs(actual - expected) <= expected / 10 + 5)

    @Test
    fun theSheetListsTheDevicesSongsSearchesThemAndRefusesASongShorterThanTheVideo() {
        val (editor, sheet) = editorSheet()
        val list = sheet.songList()
        // Titles show without their ".mp3" extension, in the order asserted. The first row carries
        // its artist, Nimbus.
        assertEquals(listOf("Rain_song", "Short_tune"), list.titles())
        assertEquals("Nimbus", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.artist_name)!!.text)

        val search = sheet.childFragmentManager.fragments.filterIsInstance<MusicListFragment>().single().requireView()
            .findViewById<SearchView>(R.id.searchViewMf)!!
        // The query is not submitted, so the list narrows as it is typed. Only "Short_tune"
        // contains "tune".
        search.setQuery("tune", false)
        idle()
        assertEquals(listOf("Short_tune"), list.titles())

        sheet.pick("Short_tune")
        // A 2 s song is shorter than the 4 s video, so it is refused. The trim panel stays hidden,
        // the list stays visible and the editor keeps its original clip.
        assertEquals("Selected Audio must have duration more or equal to 4 seconds", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, sheet.requireView().findViewById<View>(R.id.constAddtoVideo)!!.visibility)
        assertEquals(View.VISIBLE, list.visibility)
        assertTrue(editor.pathinString!!.endsWith("clip.mp4"))
    }

    @Test
    fun aLongSongIsTrimmedToTheVideoAndReplacesTheVideosOwnSound() {
        val (editor, sheet) = editorSheet()
        sheet.pick("Rain_song")
        // Picking a long enough song opens the trim panel. Its range starts by covering the whole
        // 6 s song.
        assertEquals(View.VISIBLE, sheet.requireView().findViewById<View>(R.id.constAddtoVideo)!!.visibility)
        assertEquals("00:00", sheet.text(R.id.actvStartTime))
        assertEquals("00:06", sheet.text(R.id.actvEndTime))

        val out = addNow(editor, sheet)
        // After the add, the sheet is gone.
        assertNull(editor.supportFragmentManager.findFragmentByTag("BOTTOM_SHEET"))
        assertEquals(listOf("video", "audio"), TestMedia.probe(out, "stream=codec_type"))
        // The output keeps one video and one audio stream and lasts the video's 4 s, within 0.15
        // s, rather than the song's 6 s.
        assertEquals(4.0, TestMedia.duration(out), 0.15)
        near(1000, tone(out, 0.5, 3.0)) // the song's tone, not the video's 440 Hz
    }

    @Test
    fun theChosenRangeIsWhatPlays() {
        // A start inside the song: the music still lasts to the video's end.
        val (editor, sheet) = editorSheet()
        sheet.pick("Rain_song")
        // Rain_song's measured length in milliseconds is the full range that drag() maps onto the
        // bar.
        val songMs = (TestMedia.duration(rain) * 1000).toLong()
        // The start thumb is dragged from 0 to 1500 ms, which is shown as 00:01.
        sheet.drag(0, 1500, songMs)
        assertEquals("00:01", sheet.text(R.id.actvStartTime))
        val first = addNow(editor, sheet)
        // Starting at 1.5 s leaves 4.5 s of song, enough to cover the 4 s clip, so the window at
        // 3.2–3.8 s still carries the tone.
        near(1000, tone(first, 3.2, 0.6))

        // A range shorter than the video: only the chosen seconds play, then silence.
        TestMedia.registerWithPlayers(first)
        val again = openSheet(editor)
        again.pick("Rain_song")
        // This time the end thumb is dragged from the song's end to 3500 ms, which is shown as
        // 00:03.
        again.drag(songMs, 3500, songMs)
        assertEquals("00:03", again.text(R.id.actvEndTime))
        val second = addNow(editor, again)
        near(1000, tone(second, 0.5, 1.0))
        // The window from 3.3 s must hold no tone, while the file still lasts the video's 4 s.
        assertEquals(0, tone(second, 3.3, 0.6))
        assertEquals(4.0, TestMedia.duration(second), 0.15)
    }

    @Test
    fun aFailedTrimGivesTheButtonBackAndCloseLeadsBackToTheList() {
        val (editor, sheet) = editorSheet()
        sheet.pick("Rain_song")
        // The song file is deleted after it is picked, so the trim started by the add button
        // cannot read it.
        rain.delete()
        val add = sheet.requireView().findViewById<View>(R.id.btnAddNowAudio)!!
        add.performClick()
        // The button coming back is the sign that the failure was handled. The progress view must
        // then be hidden and the editor must still hold the clip.
        TestMedia.waitUntil { add.visibility == View.VISIBLE }
        assertEquals(View.INVISIBLE, sheet.requireView().findViewById<View>(R.id.progProcesing)!!.visibility)
        assertTrue(editor.pathinString!!.endsWith("clip.mp4"))

        // The first close goes from the trim panel back to the song pager. The second close
        // dismisses the whole sheet.
        sheet.requireView().findViewById<View>(R.id.iv_close)!!.performClick()
        idle()
        assertEquals(View.GONE, sheet.requireView().findViewById<View>(R.id.constAddtoVideo)!!.visibility)
        assertEquals(View.VISIBLE, sheet.requireView().findViewById<View>(R.id.viewpagerMusiclist)!!.visibility)
        sheet.requireView().findViewById<View>(R.id.iv_close)!!.performClick()
        idle()
        assertNull(editor.supportFragmentManager.findFragmentByTag("BOTTOM_SHEET"))
    }

    @Test
    fun theSlideshowGetsTheSongTrimmedToItsLength() {
        // A 12 s song is added on top of the two from the setup, long enough for the slideshow.
        song("Long_song.mp3", 12, "Longus")
        val controller = Robolectric.buildActivity(SlideShowActivity::class.java).setup()
        controller.get().findViewById<View>(R.id.btnOpenimageGallery)!!.performClick()
        idle()
        val show = controller.get() // the activity recreates itself after starting the picker
        // The picker is started for a result, and its Intent is used to send the chosen images
        // back.
        val picker = shadowOf(show).nextStartedActivityForResult
        assertEquals(MatisseActivity::class.java.name, picker.intent.component!!.className)
        // Two images are added to the store. The values addToMediaStore returns are sent back as
        // the picker's selection.
        val images = listOf("red", "blue").map { TestMedia.addToMediaStore(TestMedia.image(dir, "$it.png", it), "images") }
        shadowOf(show).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION, ArrayList(images)))
        idle()
        // Audio is switched on before the audio button is tapped, and that tap opens the sheet.
        show.findViewById<View>(R.id.switchEnableAudio)!!.performClick()
        show.findViewById<View>(R.id.btnOpenAudioGallery)!!.performClick()
        idle()
        val sheet = show.supportFragmentManager.findFragmentByTag("BOTTOM_SHEET") as MusicFeatureFragment
        // When opened from the slideshow, the sheet's add button carries the slideshow label.
        assertEquals(show.getString(R.string.addtoslideshow), sheet.text(R.id.btnAddNowAudio))

        sheet.pick("Long_song")
        assertEquals("00:10", sheet.text(R.id.actvEndTime)) // two images of 5 s each
        sheet.requireView().findViewById<View>(R.id.btnAddNowAudio)!!.performClick()
        val label = show.findViewById<TextView>(R.id.tvaudioFromgallery)!!
        // The label is filled once the trimmed file exists, so the test waits for its ".m4a" name.
        // The file lives in the cache dir.
        TestMedia.waitUntil { label.text.endsWith(".m4a") }
        val trimmed = File(StorageUtil.getCacheDir(), label.text.toString())
        assertEquals(10.0, TestMedia.duration(trimmed), 0.15)
    }

    /** The song's player in the trim panel, after "use" on Rain_song. */
    private fun MusicFeatureFragment.songPlayer(): MediaPlayer {
        // Every MediaPlayer created while picking is collected. single() then requires that
        // picking created exactly one.
        val made = mutableListOf<MediaPlayer>()
        ShadowMediaPlayer.setCreateListener { player, _ -> made += player }
        pick("Rain_song")
        return made.single()
    }

    @Test
    fun playPausedAndResumedGoesOnAndAPausedPlayerIsReleasedWithTheSheet() {
        val (_, sheet) = editorSheet()
        val player = sheet.songPlayer()
        val playPause = sheet.requireView().findViewById<View>(R.id.imgPlayPuase)!!
        // Two taps start and then pause playback, then the looper runs 1.2 s.
        playPause.performClick()
        playPause.performClick()
        later(1200)
        assertTrue("at ${player.currentPosition} ms", player.currentPosition >= 1000) // not sent back to the start

        // This tap pauses again. Cancelling the dialog closes the sheet, and the player must then
        // be released, shown by the END state.
        playPause.performClick()
        sheet.requireDialog().cancel() // Back on the paused panel
        idle()
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
    }

    @Test
    fun theDevicesOwnSoundsAreReadWithTheirTrackAndArtist() {
        val values = ContentValues().apply {
            put("title", "Chime"); put("title_key", "Chime"); put("artist", "System"); put("artist_id", 7L)
            put("album", "Ringtones"); put("album_id", 3L); put("track", 2); put("duration", 1500L)
            // An is_music value of 0 marks a device sound rather than music. The row goes into the
            // internal audio table.
            put("_data", "/system/media/audio/Chime.ogg"); put("is_music", 0)
        }
        app.contentResolver.insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, values)
        // With true as the second argument, the internal row is returned. Its track, artist id and
        // duration are read from the columns set above.
        val songs = MusicUtils.getSongList(app, true, null)
        assertEquals(listOf("Chime"), songs.map { it._title })
        assertEquals("track 2, artist 7, 1500 ms", songs.single().run { "track $_trackNumber, artist $_artistId, $_duration ms" })
    }
}
