/*
 * Tests the video browsing screens under Robolectric: the folder list, a folder's video list, the
 * merge listing with its sorting, search and delete, and the two saved-video fragments hosted in a
 * plain FragmentActivity. Each test starts with the test media store installed. It writes real
 * short videos under external storage with video() and reads the laid-out rows through rows(),
 * which waits for the adapter to reach the expected count. Each tap is judged by the Intent it
 * starts. That Intent is then used to build the next screen, so the tests follow the app's own
 * navigation. The last test swaps RxJava's io scheduler and error handler and resets both in
 * finally.
 */
package com.caldarel.xillivideoeditor.manager

import android.content.DialogInterface
import android.os.Environment
import android.os.Looper
import android.preference.PreferenceManager
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.caldarel.xillivideoeditor.R
import com.caldarel.xillivideoeditor.TestMedia
import com.caldarel.xillivideoeditor.TestMediaStore
import com.caldarel.xillivideoeditor.activities.VideoPlayingActivity
import com.caldarel.xillivideoeditor.activities.VideosFoldersActivity
import com.caldarel.xillivideoeditor.activities.VideosListActivity
import com.caldarel.xillivideoeditor.activities.merge.MergeListingActivity
import com.caldarel.xillivideoeditor.activities.trim.VideoTrimmerActivity
import com.caldarel.xillivideoeditor.fragments.MyMergeVideosFragment
import com.caldarel.xillivideoeditor.fragments.SavedVideosFrag
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File
import java.time.Duration

/** Issue 13: the video folders, the folder's videos, the merge listing and the saved-video fragments. */
@RunWith(RobolectricTestRunner::class)
class VideoListsTest {
    /**
     * A getter, so each use asks Environment again instead of keeping a File from an earlier run.
     */
    private val ext get() = Environment.getExternalStorageDirectory()

    /**
     * Runs before every test, so the store exists before any video() call adds rows to it.
     */
    @Before
    fun mediaStore() {
        TestMediaStore.install()
    }

    /** A short video in [dir], added to the media store, modified at [modifiedSec]. */
    private fun video(dir: File, name: String, modifiedSec: Long = 1_600_000_000): File {
        // Every helper video is two seconds long with no audio track, which is why the folder test
        // expects 00:00:02.
        val f = TestMedia.video(dir, name, 2, audio = false, w = 160, h = 120)
        // setLastModified takes milliseconds, so the seconds are multiplied by 1000. The sort test
        // depends on these distinct times to get its newest-first order.
        f.setLastModified(modifiedSec * 1000)
        // The file is both registered with the players and given a "video" row in the media store.
        // The delete test later counts those rows.
        TestMedia.registerWithPlayers(f)
        TestMedia.addToMediaStore(f, "video")
        return f
    }

    /** The list's rows, laid out, once it holds [count] items. */
    private fun rows(list: RecyclerView, count: Int): List<View> {
        // The adapter fills later than setup(), so the test waits for the exact count. Without the
        // wait, the view holders looked up below could be missing.
        TestMedia.waitUntil { list.adapter?.itemCount == count }
        // A RecyclerView that is never measured and laid out binds no rows. The fixed 1080 by 4000
        // size must hold all count rows, otherwise a holder comes back null and the !! fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return (0 until count).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /**
     * The extension function calls findViewById on the view it is used with, so it reads a row's
     * own text field. A missing id fails with a NullPointerException.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun foldersListBothFoldersAndAFolderOpensOnlyItsVideosAndATapOpensTheTrimmer() {
        // "Trip2" contains the name "Trip" and "Day1" lies inside it: opening Trip lists neither one's video
        val beach = video(File(ext, "Movies/Trip"), "beach.mp4")
        video(File(ext, "Movies/Trip"), "sea.mp4")
        video(File(ext, "Movies/Trip2"), "city.mp4")
        video(File(ext, "Movies/Trip/Day1"), "hotel.mp4")
        // setup() takes the activity through create, start and resume, so the folder query has
        // been started.
        val folders = Robolectric.buildActivity(VideosFoldersActivity::class.java).setup().get()
        val folderRows = rows(folders.findViewById(R.id.expandablelistview), 3)
        // Rows are in name order. Trip shows 2 because the video in its subfolder Day1 and the
        // video in the look-alike Trip2 are counted under their own rows.
        assertEquals(listOf("Day1", "Trip", "Trip2"), folderRows.map { it.text(R.id.parent_txt) })
        assertEquals(listOf("1", "2", "1"), folderRows.map { it.text(R.id.gridview_text) })

        // Index 1 is the Trip row, following the order asserted above.
        folderRows[1].performClick()
        // nextStartedActivity removes the Intent from the queue. Passing it to buildActivity hands
        // its extras to the list screen.
        val open = shadowOf(folders).nextStartedActivity
        assertEquals(VideosListActivity::class.java.name, open.component!!.className)
        val list = Robolectric.buildActivity(VideosListActivity::class.java, open).setup().get()
        val videoRows = rows(list.findViewById(R.id.expandablelistview), 2)
        assertEquals(setOf("beach.mp4", "sea.mp4"), videoRows.map { it.text(R.id.VideoTitleNew) }.toSet())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) // the rows read the duration 50 ms later
        // Either row may be first, which is fine here because both videos last two seconds.
        assertEquals("00:00:02", videoRows[0].text(R.id.VideoDurationNew))

        // The row order is only checked as a set, so the row is chosen by title rather than by
        // position.
        videoRows.first { it.text(R.id.VideoTitleNew) == "beach.mp4" }.performClick()
        val trim = shadowOf(list).nextStartedActivity
        assertEquals(VideoTrimmerActivity::class.java.name, trim.component!!.className)
        // The trimmer receives the absolute path under the "video-file-path" extra.
        assertEquals(beach.absolutePath, trim.getStringExtra("video-file-path"))
    }

    @Test
    fun theListFollowsTheStoredSortTypeAndIsNewestFirstWithoutOne() {
        val dir = File(ext, "Movies/Sorted")
        // Modification times are 300, 100 and 200 seconds past the same base, so the newest-first
        // order is cherry, Banana, apple.
        video(dir, "cherry.mp4", 1_600_000_300)
        video(dir, "apple.mp4", 1_600_000_100)
        video(dir, "Banana.mp4", 1_600_000_200)
        // A fresh activity is built on each call, so each listing reads the sort preference as it
        // is at that moment.
        fun shown(): List<String> {
            val merge = Robolectric.buildActivity(MergeListingActivity::class.java).setup().get()
            return rows(merge.findViewById(R.id.merge_videos_list), 3).map { it.text(R.id.VideoTitleNew) }
        }
        // With no sort_type stored, the list is newest first.
        assertEquals(listOf("cherry.mp4", "Banana.mp4", "apple.mp4"), shown())
        // commit() writes synchronously, so the next shown() already sees NAME_ASC.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putInt("sort_type", MergeListingActivity.NAME_ASC).commit()
        // apple comes before Banana even though 'B' sorts before 'a' by character code, so the
        // name sort ignores case.
        assertEquals(listOf("apple.mp4", "Banana.mp4", "cherry.mp4"), shown())
    }

    @Test
    fun mergeListingShowsTheVideosASearchNarrowsThemAndDeleteReloadsTheList() {
        val dir = File(ext, "Movies/Clips")
        val beach = video(dir, "Beach.mp4")
        video(dir, "beach_night.mp4")
        video(dir, "city.mp4")
        val merge = Robolectric.buildActivity(MergeListingActivity::class.java).setup().get()
        val list = merge.findViewById<RecyclerView>(R.id.merge_videos_list)
        // The test waits for all three rows before typing, so the search narrows a fully loaded
        // list.
        rows(list, 3)

        val search = merge.findViewById<EditText>(R.id.merge_search)
        // The upper-case query still matches "Beach.mp4" and "beach_night.mp4" but not "city.mp4",
        // so the search ignores case.
        search.setText("BEACH")
        val found = rows(list, 2)
        assertEquals(setOf("Beach.mp4", "beach_night.mp4"), found.map { it.text(R.id.VideoTitleNew) }.toSet())

        // The long press opens a popup menu. Its listener is invoked directly with the delete
        // item, and the confirmation dialog's positive button is then tapped.
        found.first { it.text(R.id.VideoTitleNew) == "Beach.mp4" }.performLongClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.long_press_menu_delete))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The reloaded list keeps the active "BEACH" filter, so only beach_night.mp4 is left.
        assertEquals(listOf("beach_night.mp4"), rows(list, 1).map { it.text(R.id.VideoTitleNew) })
        assertFalse(beach.exists())

        // Once the search is cleared, both remaining videos show. The store query then shows the
        // delete also removed the media store row, leaving 2.
        search.setText("")
        assertEquals(setOf("beach_night.mp4", "city.mp4"), rows(list, 2).map { it.text(R.id.VideoTitleNew) }.toSet())
        merge.contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)!!
            .use { assertEquals(2, it.count) }
    }

    @Test
    fun savedAndMergedVideoFragmentsListTheirVideosInAnyFragmentActivityAndOpenThePlayerOrThePicker() {
        // Each fragment reads its own folder: the saved one under XilliVideos and the merged one
        // under XilliEditor/MergedVideos.
        val saved = video(File(ext, "XilliVideos"), "saved.mp4")
        val merged = video(File(ext, "XilliEditor/MergedVideos"), "merged.mp4")
        // A bare FragmentActivity is the host, so neither fragment may depend on a particular
        // activity class.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        for ((fragment, file) in listOf<Pair<Fragment, File>>(SavedVideosFrag() to saved, MyMergeVideosFragment() to merged)) {
            // commitNow applies the replace synchronously, so requireView works on the next line.
            // On the second pass it swaps out the first fragment.
            host.supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commitNow()
            val row = rows(fragment.requireView().findViewById(R.id.recyclertrimmedvids), 1).single()
            assertEquals(file.name, row.text(R.id.VideoTitleNew))
            row.performClick()
            // peekNextStartedActivity does not consume the Intent, so nextStartedActivity below
            // still gets it.
            TestMedia.waitUntil { shadowOf(host).peekNextStartedActivity() != null }
            val play = shadowOf(host).nextStartedActivity
            assertEquals(VideoPlayingActivity::class.java.name, play.component!!.className)
            // The player receives the file's absolute path under the "videoPath" extra.
            assertEquals(file.absolutePath, play.getStringExtra("videoPath"))

            // The gototrim view starts the Matisse picker. It is checked by class name as a
            // string.
            fragment.requireView().findViewById<View>(R.id.gototrim).performClick()
            assertEquals("com.zhihu.matisse.ui.MatisseActivity", shadowOf(host).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun theFragmentsShowTheEmptyLayoutWithoutSavedVideos() {
        // No videos are written in this test, so both fragments find nothing to list.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        for (fragment in listOf(SavedVideosFrag(), MyMergeVideosFragment())) {
            host.supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commitNow()
            val view = fragment.requireView()
            // The empty layout appears only after the query answers, so the test waits for it. The
            // list is then expected to be GONE.
            TestMedia.waitUntil { view.findViewById<View>(R.id.emptyLayout).visibility == View.VISIBLE }
            assertEquals(View.GONE, view.findViewById<View>(R.id.recyclertrimmedvids).visibility)
        }
    }

    @Test
    fun theMergedVideosListLeftBeforeItsQueryAnswersDropsTheAnswer() {
        val errors = mutableListOf<Throwable>()
        // Errors that RxJava cannot deliver go to this handler. Collecting them lets the test see
        // them instead of letting them crash the thread.
        RxJavaPlugins.setErrorHandler { errors += it }
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() } // the query answers at once, on the main thread's next turn
        try {
            val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            val fragment = MyMergeVideosFragment()
            // The fragment is added and removed at once, before the main looper has run the
            // query's answer.
            host.supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commitNow()
            host.supportFragmentManager.beginTransaction().remove(fragment).commitNow()
            // Idling the looper delivers the answer after the fragment's view is gone.
            shadowOf(Looper.getMainLooper()).idle()
            // An empty list means the late answer did not raise any error that reached RxJava's
            // global handler.
            assertEquals(emptyList<Throwable>(), errors)
        } finally {
            // RxJava's plugin hooks are global, so they are reset even when an assertion fails, to
            // keep them out of later tests.
            RxJavaPlugins.reset()
        }
    }
}
