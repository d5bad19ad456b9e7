/*
 * Exercises My Studio's three tabs against media files written under Documents folders and added
 * to the test media store, then the row popup menus and the video and audio player activities. The
 * helpers are used in a fixed order: saved() makes a file and its store row, studio() launches
 * MyStudio on one pager page, rows() waits until that page's adapter holds the expected count and
 * lays the list out so row views exist, and menu() and confirm() drive the popups and alert
 * dialogs. Shares are verified by querying the content Uri the chooser carries, while renames and
 * deletes are verified by reading the DATA column of the file's store row. The last test walks the
 * main message queue to check that players leave no repeating runnables behind once destroyed.
 */
package com.caldarel.xillivideoeditor.home

import android.Manifest
import android.app.Activity
import android.content.ContentUris
import android.content.DialogInterface
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.Message
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.caldarel.xillivideoeditor.R
import com.caldarel.xillivideoeditor.TestMedia
import com.caldarel.xillivideoeditor.TestMediaStore
import com.caldarel.xillivideoeditor.activities.AudioPlayingActivity
import com.caldarel.xillivideoeditor.activities.AudioPlayingActivityRatingStarsRunnable
import com.caldarel.xillivideoeditor.activities.EditorActivity
import com.caldarel.xillivideoeditor.activities.GifPlayingActivity
import com.caldarel.xillivideoeditor.activities.MyStudio
import com.caldarel.xillivideoeditor.activities.VideoPlayingActivity
import com.caldarel.xillivideoeditor.utils.AppController
import com.caldarel.xillivideoeditor.utils.StorageUtil
import com.zhihu.matisse.ui.MatisseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration

/** Issue 12: My Studio's three tabs, their row menus, and the video and audio players. */
@RunWith(RobolectricTestRunner::class)
class StudioTest {
    /**
     * A getter, so each access returns the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun mediaStore() {
        // Installed before every test, so each test's saved() rows are the only ones its studio
        // lists.
        TestMediaStore.install()
        // FileProvider keeps the roots it read first in a static map; each test here has its own storage folder
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * Moves the paused main-looper clock forward by ms, running every task that falls due,
     * including delayed progress and star updates.
     */
    private fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** A file saved by the app in Documents/[folder], in the media store under [kind]; returns it and its row's Uri. */
    private fun saved(folder: String, name: String, kind: String): Pair<File, Uri> {
        // The file lives in Documents/<folder> under external storage, the folder each tab is
        // expected to list.
        val dir = File(Environment.getExternalStorageDirectory(), "Documents/$folder")
        // Any kind other than video or audio makes a 32 by 32 image, which is how the gif tab's
        // files are made.
        val file = when (kind) {
            "video" -> TestMedia.video(dir, name, 2, w = 160, h = 120)
            "audio" -> TestMedia.audio(dir, name, 2)
            else -> TestMedia.image(dir, name, "red", 32, 32)
        }
        // Only video and audio are registered with the players, so the video view and media
        // retriever can read them.
        if (kind != "images") TestMedia.registerWithPlayers(file)
        return file to TestMedia.addToMediaStore(file, kind)
    }

    /** My Studio on [tab], and that tab's list. */
    private fun studio(tab: Int): Pair<MyStudio, View> {
        val studio = Robolectric.buildActivity(MyStudio::class.java).setup().get()
        studio.findViewById<ViewPager>(R.id.viewpager)!!.currentItem = tab
        shadowOf(Looper.getMainLooper()).idle()
        // The pager's fragments carry the tag "android:switcher:<pager id>:<position>", so the
        // page for tab 2 is found under the tag ending in :2.
        val page = studio.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewpager}:$tab")!!
        return studio to page.requireView()
    }

    /** The list's rows, laid out, once it holds [count] items. */
    private fun rows(page: View, count: Int): List<View> {
        val list = page.findViewById<RecyclerView>(R.id.recyclertrimmedvids)!!
        // The adapter's count can change after setup, so the helper polls until it matches, then
        // runs 100 ms of posted updates.
        TestMedia.waitUntil { list.adapter?.itemCount == count }
        later(100)
        // No real layout pass happens here, so the list is measured and laid out by hand at 1080
        // by 4000; rows outside the laid-out area would have no view holder and the !! below would
        // fail.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return (0 until count).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /** Taps [row] and returns the player it opens. */
    private fun open(studio: Activity, row: View): Intent {
        // The row may start its player only after posted work, so peekNextStartedActivity waits
        // without consuming, and the next call then takes it.
        row.performClick()
        TestMedia.waitUntil { shadowOf(studio).peekNextStartedActivity() != null }
        return shadowOf(studio).nextStartedActivity
    }

    /**
     * parseId reads the trailing number of the row Uri; it is narrowed to Int because the players
     * take the id as an int extra.
     */
    private fun idOf(row: Uri) = ContentUris.parseId(row).toInt()

    @Test
    fun videosTabListsTheSavedVideosNewestFirstAndATapOpensTheVideoPlayer() {
        saved("XilliVideos", "one.mp4", "video")
        val (two, row) = saved("XilliVideos", "two.mp4", "video")
        val (studio, page) = studio(0)
        // The second file saved must appear first, which is what newest-first ordering means here.
        val rows = rows(page, 2)
        assertEquals(listOf("two.mp4", "one.mp4"), rows.map { it.text(R.id.VideoTitleNew) })
        val player = open(studio, rows[0])
        assertEquals(VideoPlayingActivity::class.java.name, player.component!!.className)
        assertEquals(two.absolutePath, player.getStringExtra("videoPath"))
        // The video player is handed both the file path and the store row's id.
        assertEquals(idOf(row), player.getIntExtra("videoID", 0))
    }

    @Test
    fun audiosTabListsTheSavedAudiosAndATapOpensTheAudioPlayer() {
        saved("XilliAudios", "one.m4a", "audio")
        val (two, _) = saved("XilliAudios", "two.m4a", "audio")
        val (studio, page) = studio(1)
        val rows = rows(page, 2)
        assertEquals(listOf("two.m4a", "one.m4a"), rows.map { it.text(R.id.audioNameTv) })
        val player = open(studio, rows[0])
        assertEquals(AudioPlayingActivity::class.java.name, player.component!!.className)
        assertEquals(two.absolutePath, player.getStringExtra("audioPath"))
        // The audio player is told which screen opened it through the cameFrom extra.
        assertEquals("SavedAudiosFragWBanner", player.getStringExtra("cameFrom"))
    }

    @Test
    fun gifsTabListsTheSavedGifsAndATapOpensTheGifPlayer() {
        saved("XilliGifs", "one.gif", "images")
        val (two, row) = saved("XilliGifs", "two.gif", "images")
        val (studio, page) = studio(2)
        val rows = rows(page, 2)
        assertEquals(listOf("two.gif", "one.gif"), rows.map { it.text(R.id.gifNameTv) })
        val player = open(studio, rows[0])
        assertEquals(GifPlayingActivity::class.java.name, player.component!!.className)
        assertEquals(two.absolutePath, player.getStringExtra("videoPath"))
        assertEquals(idOf(row), player.getIntExtra("videoID", 0))
    }

    @Test
    fun anEmptyTabShowsItsEmptyViewAndEditNowPicksAVideoForTheEditor() {
        // No gifs are saved, so the gif tab must fall back to its empty layout.
        val (studio, page) = studio(2)
        TestMedia.waitUntil { page.findViewById<View>(R.id.emptyLayout)!!.visibility == View.VISIBLE }
        assertEquals(studio.getString(R.string.nogifs), page.text(R.id.tvnosavimages))

        // The empty view's edit-now button starts the same video picker that home uses.
        page.findViewById<View>(R.id.gototrim)!!.performClick()
        val picker = shadowOf(studio).nextStartedActivityForResult
        assertEquals(MatisseActivity::class.java.name, picker.intent.component!!.className)
        // The picked Uri is never read, only passed on, so it need not name a real row.
        val picked = Uri.parse("content://media/external/video/media/9")
        shadowOf(studio).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION, arrayListOf(picked)))
        // The selection is forwarded to the editor as a list of Uri strings.
        val editor = shadowOf(studio).nextStartedActivity
        assertEquals(EditorActivity::class.java.name, editor.component!!.className)
        assertEquals(arrayListOf(picked.toString()), editor.getStringArrayListExtra("ArrListStringPath"))
    }

    /** Picks [item] in the menu of [row]. */
    private fun menu(row: View, button: Int, item: Int) {
        // Tapping the row's options button creates a popup, and ShadowPopupMenu keeps the latest
        // one.
        row.findViewById<View>(button)!!.performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // The menu listener is called directly with the chosen item, so the popup never has to be
        // shown.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
    }

    /** Name and size of the file a share started through [activity] sends, as its content Uri gives them. */
    private fun shared(activity: Activity): Pair<String, Long> {
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The file travels as EXTRA_STREAM inside the SEND intent that the chooser wraps.
        val uri = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            .getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("androidx.multidex.myfileprovider", uri.authority)
        // With a null projection, the provider answers with the display name and size, and use
        // closes the cursor afterwards.
        return app.contentResolver.query(uri, null, null, null, null)!!.use {
            it.moveToFirst()
            it.getString(it.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)) to it.getLong(it.getColumnIndexOrThrow(OpenableColumns.SIZE))
        }
    }

    /**
     * Yields null once the row is gone, which is how the deletes are checked; otherwise it yields
     * the row's file path.
     */
    private fun dataOf(row: Uri): String? =
        app.contentResolver.query(row, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)!!.use {
            if (it.moveToFirst()) it.getString(0) else null
        }

    /**
     * Presses the alert's positive button and idles, so the rename or delete it triggers has run
     * before the asserts.
     */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Searches the view tree depth-first for the first EditText, returning null when there is
     * none.
     */
    private fun View.editText(): EditText? = this as? EditText
        ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).editText() } }

    @Test
    fun aRowSharesRenamesAndDeletesItsFile() {
        val (one, oneRow) = saved("XilliVideos", "one.mp4", "video")
        val (two, twoRow) = saved("XilliVideos", "two.mp4", "video")
        val (studio, page) = studio(0)
        var rows = rows(page, 2)

        // Row 0 is two.mp4, because the newest file is listed first.
        menu(rows[0], R.id.OptionsMenuFolderChild, R.id.long_press_menu_share)
        assertEquals(two.name to two.length(), shared(studio))

        menu(rows[0], R.id.OptionsMenuFolderChild, R.id.long_press_menu_rename)
        var name = (ShadowDialog.getLatestDialog() as AlertDialog).window!!.decorView.editText()!!
        // The rename dialog starts filled with the name minus its extension.
        assertEquals("two", name.text.toString())
        // A name of just a space is refused: a rename_failed toast appears, and the file, its
        // row's path and the listed title all stay the same.
        name.setText(" ")
        confirm()
        assertEquals(studio.getString(R.string.rename_failed), ShadowToast.getTextOfLatestToast())
        assertTrue(two.exists())
        assertEquals(two.absolutePath, dataOf(twoRow))
        assertEquals("two.mp4", rows(page, 2)[0].text(R.id.VideoTitleNew))

        menu(rows[0], R.id.OptionsMenuFolderChild, R.id.long_press_menu_rename)
        name = (ShadowDialog.getLatestDialog() as AlertDialog).window!!.decorView.editText()!!
        name.setText("holiday")
        confirm()
        // The extension is kept, so the new name holiday becomes holiday.mp4 in the same folder.
        val renamed = File(two.parentFile, "holiday.mp4")
        assertTrue(renamed.exists())
        assertFalse(two.exists())
        // The same store row now points at the renamed file rather than a new row being made.
        assertEquals(renamed.absolutePath, dataOf(twoRow))
        // Rows are read again, because the adapter rebinds its views after the change.
        rows = rows(page, 2)
        assertEquals("holiday.mp4", rows[0].text(R.id.VideoTitleNew))

        // Row 1 is now one.mp4, the older file.
        menu(rows[1], R.id.OptionsMenuFolderChild, R.id.long_press_menu_delete)
        confirm()
        assertFalse(one.exists())
        assertEquals(null, dataOf(oneRow))
        // Only the renamed file is left in the list.
        assertEquals(listOf("holiday.mp4"), rows(page, 1).map { it.text(R.id.VideoTitleNew) })
    }

    @Test
    fun videoPlayerSharesReturnsItsPathAfterASaveAndDeletes() {
        val (file, row) = saved("XilliVideos", "one.mp4", "video")
        // The base intent is copied below, so the saved and plain players start from the same
        // extras.
        val intent = Intent(app, VideoPlayingActivity::class.java).putExtra("videoPath", file.absolutePath)
            .putExtra("videoID", idOf(row))
        later(1000)
        // With fromVidSave set, pressing back returns RESULT_OK and hands the path back as
        // pathfromVP.
        val saved = Robolectric.buildActivity(VideoPlayingActivity::class.java, Intent(intent).putExtra("fromVidSave", true))
            .setup().get()
        saved.findViewById<View>(R.id.btnShareVp)!!.performClick()
        assertEquals(file.name to file.length(), shared(saved))
        saved.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(saved).resultCode)
        assertEquals(file.absolutePath, shadowOf(saved).resultIntent.getStringExtra("pathfromVP"))

        // Without fromVidSave, this player offers the delete flow, which removes the file and its
        // row and then finishes.
        val player = Robolectric.buildActivity(VideoPlayingActivity::class.java, intent).setup().get()
        later(1000)
        player.findViewById<View>(R.id.btndeletevp)!!.performClick()
        confirm()
        assertFalse(file.exists())
        assertEquals(null, dataOf(row))
        assertTrue(player.isFinishing)
    }

    /**
     * Reads the player's private int field audioID by reflection.
     */
    private fun audioId(player: AudioPlayingActivity) =
        AudioPlayingActivity::class.java.getDeclaredField("audioID").apply { isAccessible = true }.getInt(player)

    @Test
    fun audioPlayerKeepsASavedAudioWhenClosedAndSharesAndDeletesIt() {
        val (file, row) = saved("XilliAudios", "song.m4a", "audio")
        val intent = Intent(app, AudioPlayingActivity::class.java).putExtra("audioPath", file.absolutePath)
            .putExtra("cameFrom", "SavedAudiosFragWBanner")
        later(1000)
        // This player was opened from the saved-audio list, so closing it and running it down
        // through pause, stop and destroy must leave the file in place.
        val closed = Robolectric.buildActivity(AudioPlayingActivity::class.java, intent).setup()
        closed.get().finish()
        closed.pause().stop().destroy()
        assertTrue(file.exists())

        val player = Robolectric.buildActivity(AudioPlayingActivity::class.java, intent).setup().get()
        // audioID is filled in after setup, so the test waits until it equals the store row's id.
        TestMedia.waitUntil { audioId(player) == idOf(row) }
        later(1000)
        player.findViewById<View>(R.id.shareRlbtn)!!.performClick()
        assertEquals(file.name to file.length(), shared(player))
        later(1000)
        player.findViewById<View>(R.id.deleteRlbtn)!!.performClick()
        confirm()
        assertFalse(file.exists())
        assertEquals(null, dataOf(row))
        assertTrue(player.isFinishing)
    }

    @Test
    fun audioPlayerOfAnExtractedAudioSavesACopyDeletesItFromTheStudioAndClearsTheCacheWhenClosed() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The extracted audio sits in the app's cache folder and has no store row.
        val extracted = TestMedia.audio(File(StorageUtil.getCacheDir()), "XilliEditor_1.m4a", 2)
        TestMedia.registerWithPlayers(extracted)
        // Saving is expected to copy the audio under the same name into Documents/XilliAudios.
        val copy = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "XilliAudios/${extracted.name}")
        // Registering a 2000 ms duration for the copy's path lets the retriever read one from it;
        // audioPlayerSaysWhenASaveFails leaves this out.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(copy.absolutePath),
            MediaMetadataRetriever.METADATA_KEY_DURATION, "2000")
        val player = Robolectric.buildActivity(AudioPlayingActivity::class.java,
            Intent(app, AudioPlayingActivity::class.java).putExtra("audioPath", extracted.absolutePath)).setup()
        later(1000)
        val save = player.get().findViewById<View>(R.id.saveRlbtn)!!
        save.performClick()
        // The save button disappears once the copy succeeds.
        TestMedia.waitUntil { save.visibility == View.GONE }
        // After the save, audioID names the copy's new audio row, whose DATA is the copy's path.
        assertEquals(copy.absolutePath,
            dataOf(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioId(player.get()).toLong())))

        later(1000)
        player.get().findViewById<View>(R.id.deleteRlbtn)!!.performClick()
        confirm()
        assertFalse(copy.exists())
        // The audio tab opened afterwards must be empty, since the only saved copy was deleted.
        val (_, page) = studio(1)
        TestMedia.waitUntil { page.findViewById<View>(R.id.emptyLayout)!!.visibility == View.VISIBLE }
        assertEquals(0, page.findViewById<RecyclerView>(R.id.recyclertrimmedvids)!!.adapter?.itemCount ?: 0)

        // Running the player down through destroy removes the extracted file from the cache.
        player.pause().stop().destroy()
        assertFalse(extracted.exists())
    }

    @Test
    fun audioPlayerSaysWhenASaveFails() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // No duration is registered for the copy here, so the save fails.
        val extracted = TestMedia.audio(File(StorageUtil.getCacheDir()), "XilliEditor_2.m4a", 2)
        TestMedia.registerWithPlayers(extracted)
        val player = Robolectric.buildActivity(AudioPlayingActivity::class.java,
            Intent(app, AudioPlayingActivity::class.java).putExtra("audioPath", extracted.absolutePath)).setup().get()
        later(1000)
        val save = player.findViewById<View>(R.id.saveRlbtn)!!
        save.performClick() // the device's retriever reads no duration from the copy
        TestMedia.waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.sww) }
        // After the failure the save button stays visible, so the user can try again.
        assertEquals(View.VISIBLE, save.visibility)
    }

    /** Whether a runnable of [type], or of a class named after it, still waits on the main thread. */
    private fun waiting(type: Class<*>): Boolean {
        // Walks the private mMessages list of the main MessageQueue through each message's next
        // link.
        var m = ReflectionHelpers.getField<Message?>(Looper.getMainLooper().queue, "mMessages")
        // A prefix match on the class name also catches nested and anonymous classes of the type,
        // such as names ending in $1.
        while (m != null && m.callback?.javaClass?.name?.startsWith(type.name) != true) m = ReflectionHelpers.getField(m, "next")
        return m != null
    }

    @Test
    fun playersStopTheirRatingStarsAndProgressOnceClosed() {
        val (video, _) = saved("XilliVideos", "one.mp4", "video")
        AppController.rateusDialogCheck = 0 // the first player opened asks for a rating
        val videoPlayer = Robolectric.buildActivity(VideoPlayingActivity::class.java,
            Intent(app, VideoPlayingActivity::class.java).putExtra("videoPath", video.absolutePath)).setup()
        // The shadow VideoView never prepares on its own, so the prepared listener is called by
        // hand with a null player to start playback work.
        shadowOf(videoPlayer.get().findViewById<VideoView>(R.id.VideoVView)!!).onPreparedListener.onPrepared(null)
        // Two seconds let the progress and rating-star runnables post and run a few times.
        later(2000)
        videoPlayer.pause().stop().destroy()
        // A further 1100 ms after destroy lets any tick already queued run, so a runnable that
        // posted itself again would still be found.
        later(1100)
        assertFalse(waiting(VideoPlayingActivity::class.java))

        val (audio, _) = saved("XilliAudios", "song.m4a", "audio")
        AppController.rateusDialogCheck = 4 // the fifth asks again
        val audioPlayer = Robolectric.buildActivity(AudioPlayingActivity::class.java, Intent(app, AudioPlayingActivity::class.java)
            .putExtra("audioPath", audio.absolutePath).putExtra("cameFrom", "SavedAudiosFragWBanner")).setup()
        later(2000)
        audioPlayer.pause().stop().destroy()
        // Checked right after destroy, so the star runnable must be removed from the queue during
        // teardown.
        assertFalse(waiting(AudioPlayingActivityRatingStarsRunnable::class.java))
    }
}
