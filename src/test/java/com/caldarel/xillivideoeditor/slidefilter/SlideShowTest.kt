/*
 * Drives the slideshow screen under Robolectric from picking pictures to the saved and played
 * video, and checks the output with real ffmpeg and ffprobe runs. Each test opens a fresh screen
 * through pick, which answers the picture picker with media-store or provider Uris. apply then
 * taps Apply, registers the made video's duration for its saved path, runs the queued save and
 * follows the player intent. The AsyncTask executor set in setUp holds every background save in
 * saves until the test runs it, so the video tests always call pick and then apply.
 */
package com.caldarel.xillivideoeditor.slidefilter

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.caldarel.xillivideoeditor.R
import com.caldarel.xillivideoeditor.TestMedia
import com.caldarel.xillivideoeditor.TestMediaStore
import com.caldarel.xillivideoeditor.activities.VideoPlayingActivity
import com.caldarel.xillivideoeditor.activities.slideshow.SlideShowActivity
import com.caldarel.xillivideoeditor.utils.StorageUtil
import com.kyleduo.switchbutton.SwitchButton
import com.zhihu.matisse.ui.MatisseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration

/** Issue 11: pictures picked on the slideshow screen become a video saved in XilliVideos and played. */
@RunWith(RobolectricTestRunner::class)
class SlideShowTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<SlideShowActivity>
    /**
     * Read through the controller each time, so it names the activity of the latest pick call.
     */
    private val screen get() = controller.get()
    /**
     * Background tasks the activity hands to AsyncTask land here instead of running; apply and the
     * failing-save test take index 0 and run it on the test thread.
     */
    private val saves = ArrayList<Runnable>()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Advances the paused main looper's clock by ms and runs whatever falls due, which passes the
     * one-second tap guards without real waiting.
     */
    private fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun grid() = screen.findViewById<RecyclerView>(R.id.recyclerImages)!!
    /**
     * Reads the activity's private picture list by reflection; if that field is renamed, the
     * lookup throws and these assertions fail.
     */
    private fun images() = ReflectionHelpers.getField<ArrayList<String>>(screen, "arrPathList")

    @Before
    fun setUp() {
        // Every pick inserts pictures into the media store, so the provider serving the media
        // authority must exist before the first pick.
        TestMediaStore.install()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // Holding the task lets apply register the saved copy's duration with the shadow retriever
        // before the save reads it.
        ShadowPausedAsyncTask.overrideExecutor { saves.add(it) } // the save to XilliVideos runs when the test says
    }

    /** A pictures app's provider that hands out the pictures of filesDir/pictures but no file path column. */
    class NoPathProvider : ContentProvider() {
        override fun onCreate() = true
        /**
         * Answers every query with one row holding only the display name, the Uri's last segment
         * such as red.png, so the app finds no path column and must read the bytes through
         * openFile.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(uri.lastPathSegment)) }
        /**
         * Maps that same last segment back to filesDir/pictures, where pick wrote the file; a name
         * with no file there makes open throw FileNotFoundException.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(context!!.filesDir, "pictures/${uri.lastPathSegment}"), ParcelFileDescriptor.MODE_READ_ONLY)
        override fun getType(uri: Uri) = "image/png"
        /**
         * Writes are not supported: inserts return null, and updates and deletes report zero rows.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    }

    /** Opens the slideshow screen as home does and picks one picture per colour in the picker. */
    private fun pick(vararg colours: String, withoutPaths: Boolean = false): List<File> {
        // Builds a new activity on every call, so a second pick in one test works on a fresh
        // screen; setup runs create, start and resume.
        controller = Robolectric.buildActivity(SlideShowActivity::class.java, Intent(app, SlideShowActivity::class.java)).setup()
        // Each colour becomes a 160x120 PNG named after it, made from ffmpeg's colour source.
        val files = colours.map { TestMedia.image(File(app.filesDir, "pictures"), "$it.png", it, 160, 120) }
        // Media-store Uris carry a _data path, while nopath Uris are served by a provider with no
        // path column, which forces the copy branch.
        val uris = files.map { if (withoutPaths) Uri.parse("content://pictures.nopath/${it.name}") else TestMedia.addToMediaStore(it, "images") }
        screen.findViewById<View>(R.id.btnOpenimageGallery)!!.performClick()
        // The gallery button must start the picker for a result; its request code is kept so the
        // answer below can use it.
        val request = shadowOf(screen).nextStartedActivityForResult
        assertEquals(MatisseActivity::class.java.name, request.intent.component!!.className)
        shadowOf(screen).nextStartedActivity // the picker: answered below
        idle() // the screen recreates itself under the picker; Android hands the result to the new one
        val result = Intent().putParcelableArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION, ArrayList<Uri>(uris))
        // Delivers the chosen Uris as the picker's OK result under the request code it was started
        // with.
        shadowOf(screen).callOnActivityResult(request.requestCode, Activity.RESULT_OK, result)
        idle()
        later(1000) // past the one-second tap debounce
        return files
    }

    /** Taps Apply and waits until the video is made, saved and opened; returns the saved file. */
    private fun apply(): File {
        screen.findViewById<View>(R.id.btnApply)!!.performClick()
        // The progress dialog must appear at once with the creating-slideshow title, before any
        // background work finishes.
        assertEquals(screen.getString(R.string.creatingslideshow), shadowOf(ShadowDialog.getLatestDialog() as ProgressDialog).title)
        // Rendering runs outside the looper; waitUntil keeps idling the main looper until the save
        // task is queued, and by then the video is made.
        TestMedia.waitUntil { saves.isNotEmpty() }
        // single fails unless exactly one .mp4 sits in the cache folder, so a leftover or missing
        // render stops the test here.
        val made = File(StorageUtil.getCacheDir()).listFiles()!!.single { it.name.endsWith(".mp4") }
        // The saved copy keeps the rendered file's name, under Documents/XilliVideos.
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "XilliVideos/${made.name}")
        // what the device's retriever reports for the copy the save reads
        val ms = (TestMedia.duration(made) * 1000).toLong().toString()
        // Robolectric's retriever knows only registered sources; a 15.0 s render becomes "15000"
        // under the saved path, and it must be in place before the save runs.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(saved.path), MediaMetadataRetriever.METADATA_KEY_DURATION, ms)
        // Runs the held save on the test thread; it reads the duration registered just above.
        saves.removeAt(0).run()
        // The picker intent was already taken in pick, so the first started activity seen now is
        // the player.
        TestMedia.waitUntil { shadowOf(screen).peekNextStartedActivity() != null }
        val player = shadowOf(screen).nextStartedActivity
        assertEquals(VideoPlayingActivity::class.java.name, player.component!!.className)
        assertEquals(saved.path, player.getStringExtra("videoPath"))
        assertTrue(player.getBooleanExtra("fromVidSave", false))
        return saved
    }

    /** The dominant colour at the centre of the frame at [seconds]. */
    private fun colourAt(video: File, seconds: Double): String {
        // -ss before -i seeks to the time; crop with only a size takes the centre 16x16 block, and
        // scale=1:1 averages it to one pixel written as three raw bytes in red, green, blue order.
        val p = ProcessBuilder("ffmpeg", "-v", "error", "-ss", "$seconds", "-i", video.path, "-frames:v", "1",
            "-vf", "crop=16:16,scale=1:1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start()
        // Kotlin bytes are signed; the mask turns 200 read as -56 back into 200.
        val rgb = p.inputStream.readBytes().map { it.toInt() and 0xff }
        p.waitFor()
        // The index of the largest channel names the colour: bytes such as 250, 4, 6 give index 0,
        // red. This throws if ffmpeg wrote nothing.
        return listOf("red", "green", "blue")[rgb.indices.maxByOrNull { rgb[it] }!!]
    }

    @Test
    fun threePicturesBecomeAVideoSavedInXilliVideosAndPlayed() {
        pick("red", "green", "blue")
        // After picking, the grid shows one cell per picture in five columns.
        assertEquals(View.VISIBLE, grid().visibility)
        assertEquals(3, grid().adapter!!.itemCount)
        assertEquals(5, (grid().layoutManager as GridLayoutManager).spanCount)

        val video = apply()
        assertEquals(15.0, TestMedia.duration(video), 0.3) // three pictures, five seconds each
        assertFalse(TestMedia.hasAudio(video))
        // The output here is 720x1280 even though the pictures are 160x120.
        assertEquals(listOf("720", "1280"), TestMedia.probe(video, "stream=width,height", "v:0"))
        // Sampling the middle of each five-second slot (2.5, 7.5 and 12.5 s) checks that the
        // pictures appear in pick order.
        assertEquals(listOf("red", "green", "blue"), listOf(2.5, 7.5, 12.5).map { colourAt(video, it) })
    }

    @Test
    fun musicSwitchedOnPutsTheTrimmedAudioUnderTheVideo() {
        pick("red", "green")
        // Setting the switch as a user would must reveal the button that opens the music sheet.
        screen.findViewById<SwitchButton>(R.id.switchEnableAudio)!!.isChecked = true
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.btnOpenAudioGallery)!!.visibility)
        // what the music sheet hands back once the user has trimmed a song (longer than the video here)
        screen.TrimmedAudioPathForSlideshow(TestMedia.audio(File(app.filesDir, "music"), "song.m4a", 14).path)

        // Two pictures make 10 s; the 14 s song must be cut so the video keeps that length while
        // gaining an audio track.
        val video = apply()
        assertTrue(TestMedia.hasAudio(video))
        assertEquals(10.0, TestMedia.duration(video), 0.3)
    }

    @Test
    fun draggingAndTappingReorderAndRemoveThePicturesOfTheVideo() {
        val files = pick("red", "green", "blue")
        val grid = grid()
        // Measuring and laying out the grid at 720x400 creates the view holders that
        // findViewHolderForAdapterPosition needs.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 720, 400)
        // the drag the grid's touch helper reports: red dropped on blue's place
        val dragger = ReflectionHelpers.getField<ItemTouchHelper.Callback>(grid.getItemDecorationAt(0) as ItemTouchHelper, "mCallback")
        // The touch helper is the grid's first item decoration, and its callback is read from the
        // private mCallback field; onMove from 0 to 2 turns red, green, blue into green, blue,
        // red.
        dragger.onMove(grid, grid.findViewHolderForAdapterPosition(0)!!, grid.findViewHolderForAdapterPosition(2)!!)
        assertEquals(listOf(files[1].path, files[2].path, files[0].path), images())
        // Runs what the move posted to the main looper before the tap.
        idle()
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick() // removes green
        assertEquals(listOf(files[2].path, files[0].path), images())
        // The counter label follows the list size, so it reads 2 after the removal.
        assertEquals("2 " + screen.getString(R.string.imgselected), screen.findViewById<TextView>(R.id.tvimagesFromgallery)!!.text.toString())
        // Puts the Apply tap that follows outside the one-second debounce started by the cell tap.
        later(1000)

        val video = apply()
        assertEquals(10.0, TestMedia.duration(video), 0.3)
        // Blue then red over 10 s shows that both the reorder and the removal reached the render.
        assertEquals(listOf("blue", "red"), listOf(2.5, 7.5).map { colourAt(video, it) })
    }

    @Test
    fun fewerThanTwoPicturesMakeNoVideo() {
        pick("red")
        // A single picture is refused with a toast as soon as it is picked.
        assertEquals(screen.getString(R.string.pl_sel_two_or_more), ShadowToast.getTextOfLatestToast())
        screen.findViewById<View>(R.id.btnApply)!!.performClick()
        assertEquals(screen.getString(R.string.select_images_first), ShadowToast.getTextOfLatestToast())

        pick("red", "green") // removing one of two leaves too few: the grid empties
        grid().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Removing one of two pictures empties the whole list, rather than leaving one, and hides
        // the grid.
        assertEquals(0, images().size)
        assertEquals(View.INVISIBLE, grid().visibility)
        screen.findViewById<View>(R.id.btnApply)!!.performClick()
        assertEquals(screen.getString(R.string.select_images_first), ShadowToast.getTextOfLatestToast())
        // No progress dialog was shown at any point, so no render began in either case.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun picturesWithoutAPathAreCopiedEachToItsOwnFileAndAFailedSaveSaysSo() {
        // Registers the provider under the authority that pick uses when withoutPaths is set.
        Robolectric.setupContentProvider(NoPathProvider::class.java, "pictures.nopath")
        val files = pick("red", "green", withoutPaths = true)
        // Copies are compared in order by content hash: red's copy must match red and green's must
        // match green, so the two were not written to the same file.
        assertEquals(files.map { it.readBytes().contentHashCode() }, images().map { File(it).readBytes().contentHashCode() })

        screen.findViewById<View>(R.id.btnApply)!!.performClick()
        TestMedia.waitUntil { saves.isNotEmpty() }
        saves.removeAt(0).run() // the device's retriever reads no duration from the copy
        idle()
        // With no duration known for the saved copy, the save shows the generic failure toast and
        // starts no player.
        assertEquals(app.getString(R.string.sww), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(screen).peekNextStartedActivity())
    }
}
