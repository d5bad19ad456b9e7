/*
 * Drives the launcher-started home activity under Robolectric and checks where each home button
 * leads, how the settings fragment and its rate-us dialog behave, and how back presses end the
 * app. Each test gets home through home(), which grants storage permissions unless asked not to
 * and then moves the paused main-looper clock a second ahead. click() runs the main looper empty
 * after every press, so any started activity, fragment transaction or dialog exists before the
 * asserts. Started activities are read one at a time from the shadow activity, so each read
 * consumes an entry and a later read sees only what came after.
 */
package com.caldarel.xillivideoeditor.home

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.RatingBar
import android.widget.TextView
import android.widget.VideoView
import com.caldarel.xillivideoeditor.LauncherStart
import com.caldarel.xillivideoeditor.R
import com.caldarel.xillivideoeditor.TestMedia
import com.caldarel.xillivideoeditor.TestMediaStore
import com.caldarel.xillivideoeditor.activities.EditorActivity
import com.caldarel.xillivideoeditor.activities.MainActivity
import com.caldarel.xillivideoeditor.activities.MyStudio
import com.caldarel.xillivideoeditor.activities.slideshow.SlideShowActivity
import com.caldarel.xillivideoeditor.adsFragments.OurAdsFragment
import com.caldarel.xillivideoeditor.utils.SettingsSharedPref
import com.karumi.dexter.DexterActivity
import com.zhihu.matisse.ui.MatisseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Issue 5: the home screen's four buttons, the settings screen and leaving the app. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * A getter rather than a stored value, so each access reads the application Robolectric
     * created for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Moves the paused main looper's clock forward by ms and runs every task that falls due in
     * that span; delayed posts such as debounce resets and exit timers only fire through this.
     */
    private fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Home as the launcher starts it; the clock is moved past the buttons' one-second debounce, as on a device. */
    private fun home(grant: Boolean = true): MainActivity {
        // Granting both storage permissions on the shadow application lets the edit button go
        // straight to the picker; home(grant = false) skips this so the Dexter prompt is reached
        // instead.
        if (grant) shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // The cast fails the test with a ClassCastException if the launcher opens any other
        // activity.
        val home = LauncherStart.launch().get() as MainActivity
        later(1000)
        return home
    }

    private fun click(view: View) {
        // A click may only post work, such as a fragment transaction or a startActivity call, so
        // the looper is idled afterwards.
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The !! makes an id that is missing from the activity fail the test immediately.
     */
    private fun click(activity: Activity, id: Int) = click(activity.findViewById<View>(id)!!)

    private fun View.at(id: Int): View = findViewById<View>(id)!!

    /**
     * Yields null when nothing was started, which is how a swallowed press is detected; reading
     * removes the entry from the queue.
     */
    private fun started(activity: Activity): String? = shadowOf(activity).nextStartedActivity?.component?.className

    @Test
    fun editAsksForStorageThenPicksAVideoAndTheEditorPlaysIt() {
        // The media store is installed before the clip is added, so addToMediaStore can return a
        // content Uri for it.
        TestMediaStore.install()
        val file = TestMedia.video(File(app.cacheDir, "in"), "clip.mp4", 2, w = 160, h = 120)
        TestMedia.registerWithPlayers(file)
        val picked = TestMedia.addToMediaStore(file, "video")
        val home = home()

        click(home, R.id.btn_edit)
        // The picker is started for a result, and the request code must equal the one home checks
        // when the selection comes back.
        val picker = shadowOf(home).nextStartedActivityForResult
        assertEquals(MatisseActivity::class.java.name, picker.intent.component!!.className)
        assertEquals(10121, picker.requestCode)
        // receiveResult feeds the chosen Uri back through home's onActivityResult, as the picker
        // would on return.
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION, arrayListOf(picked)))

        val open = shadowOf(home).nextStartedActivity
        assertEquals(EditorActivity::class.java.name, open.component!!.className)
        assertEquals(arrayListOf(picked.toString()), open.getStringArrayListExtra("ArrListStringPath"))
        // The editor is built from the exact intent home started, so its extras reach it
        // unchanged.
        val editor = Robolectric.buildActivity(EditorActivity::class.java, open).setup().get()
        val video = editor.findViewById<VideoView>(R.id.VideoVView)!!
        // The shadow VideoView records the Uri it was given, so this checks that the editor plays
        // the picked content Uri itself.
        assertEquals(picked.toString(), shadowOf(video).videoURIString)
        assertTrue(video.isPlaying)
    }

    @Test
    fun slideshowButtonOpensTheSlideshow() {
        val home = home()
        click(home, R.id.btn_slideshow)
        assertEquals(SlideShowActivity::class.java.name, started(home))
    }

    @Test
    fun studioButtonOpensMyStudio() {
        val home = home()
        click(home, R.id.btn_studio)
        assertEquals(MyStudio::class.java.name, started(home))
    }

    @Test
    fun aPressWithinOneSecondOfAnyButtonIsIgnored() {
        val home = home()
        click(home, R.id.btn_studio)
        assertEquals(MyStudio::class.java.name, started(home))
        // 900 ms after the accepted press is still inside the one-second window, so this slideshow
        // press starts nothing.
        later(900)
        click(home, R.id.btn_slideshow)
        assertNull(started(home))
        // Another 100 ms brings the gap to exactly 1000 ms, which already counts as outside the
        // window, so the same press now opens the slideshow.
        later(100)
        click(home, R.id.btn_slideshow)
        assertEquals(SlideShowActivity::class.java.name, started(home))
    }

    /** Settings over home, on the back stack. */
    private fun settings(home: MainActivity): View {
        // The fragment appears in the selectiongrl_bg container only after the idle inside click()
        // commits the transaction.
        click(home, R.id.imgsettings)
        val fragment = home.supportFragmentManager.findFragmentById(R.id.selectiongrl_bg)
        assertTrue(fragment is OurAdsFragment)
        return fragment!!.requireView()
    }

    @Test
    fun settingsOpensOverHomeAndBackPopsIt() {
        val home = home()
        settings(home)
        // A single back-stack entry is what lets back pop settings rather than reach home's own
        // exit handling.
        assertEquals(1, home.supportFragmentManager.backStackEntryCount)
        home.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(home.supportFragmentManager.findFragmentById(R.id.selectiongrl_bg))
        assertFalse(home.isFinishing)
    }

    @Test
    fun settingsSharesTheAppShowsThePrivacyPolicyAndGoesBack() {
        val home = home()
        val screen = settings(home)
        // through the billing stand-in nothing is owned: ads stay on
        assertFalse(SettingsSharedPref(app).removeAdsDialog)

        // Sharing goes through a chooser whose wrapped SEND intent is checked below.
        click(screen.at(R.id.shareappItem))
        val chooser = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The two-argument getParcelableExtra reads the wrapped intent as an Intent.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains(home.getString(R.string.app_name)))

        // The settings items also ignore a press within a second of the last, so the clock moves
        // on before each further item.
        later(1000)
        click(screen.at(R.id.ppnowItem))
        val policy = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, policy.action)
        // Only the scheme is checked, not the full address.
        assertEquals("http", policy.data!!.scheme)

        later(1000)
        click(screen.at(R.id.backimg))
        assertNull(home.supportFragmentManager.findFragmentById(R.id.selectiongrl_bg))
    }

    /** Opens the rate-us dialog, lets its stars run a step, then gives [stars] and presses its button. */
    private fun rate(home: MainActivity, screen: View, stars: Float): Dialog {
        click(screen.at(R.id.ratenowItem))
        val dialog = ShadowDialog.getLatestDialog()
        val bar = dialog.findViewById<RatingBar>(R.id.ratingbar_default)!!
        // After 300 ms the bar is expected at 2 stars; the touch-down that follows comes before
        // the test's own rating.
        later(300)
        assertEquals(2f, bar.rating)
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        bar.rating = stars
        val now = dialog.findViewById<Button>(R.id.btnNow)!!
        // The button label follows the rating: 3 stars or fewer shows ok, 4 or more shows rate_us,
        // so 3f gives ok and 4f gives rate_us.
        assertEquals(home.getString(if (stars > 3) R.string.rate_us else R.string.ok), now.text.toString())
        click(now)
        return dialog
    }

    @Test
    fun rateUsOpensTheStoreOnlyAboveThreeStars() {
        val home = home()
        val screen = settings(home)
        // At 3 stars the button only closes the dialog, and no activity is started.
        assertFalse(rate(home, screen, 3f).isShowing)
        assertNull(shadowOf(home).nextStartedActivity)

        // The clock moves a second ahead so the rate item accepts its second press.
        later(1000)
        assertFalse(rate(home, screen, 4f).isShowing)
        val store = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The store link is built from the running package name.
        assertEquals("https://play.google.com/store/apps/details?id=${home.packageName}", store.dataString)
    }

    @Test
    fun backOnHomeWithAdsAsksBeforeExiting() {
        val home = home()
        // With removeAdsDialog false, back shows an exit dialog instead of finishing; its not-now
        // button closes it and leaves home open.
        home.onBackPressed()
        click(ShadowDialog.getLatestDialog().findViewById<Button>(R.id.notnow_btn)!!)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(home.isFinishing)

        home.onBackPressed()
        click(ShadowDialog.getLatestDialog().findViewById<Button>(R.id.exit_btn)!!)
        assertTrue(home.isFinishing)
    }

    @Test
    fun withoutAdsOnlyTwoBacksWithinTwoSecondsExit() {
        // Written before launch, so home reads the removed-ads setting on start and takes the
        // toast path on back.
        SettingsSharedPref(app).setRemoveAdsDialog(true)
        val home = home()
        home.onBackPressed()
        assertEquals(home.getString(R.string.exit_back), ShadowToast.getTextOfLatestToast())
        // The first back only shows the toast; a second back exactly 2000 ms later counts as too
        // late and just starts a new window.
        later(2000)
        home.onBackPressed()
        assertFalse(home.isFinishing)
        // A third back 1500 ms after the second falls inside that window and finishes home.
        later(1500)
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }

    @Test
    fun aPermanentlyDeniedStoragePermissionShowsTheSettingsDialog() {
        val home = home(grant = false)
        // Without granted permissions, the edit button hands the request to Dexter instead of
        // opening the picker.
        click(home, R.id.btn_edit)
        // Dexter asks through its own screen; the user denies and Android will not ask again
        val ask = shadowOf(home).nextStartedActivity
        assertEquals(DexterActivity::class.java.name, ask.component!!.className)
        val dexter = Robolectric.buildActivity(DexterActivity::class.java, ask).setup().get()
        val request = shadowOf(dexter).lastRequestedPermission
        // A denied result is built for every requested permission, sized to the request's own
        // array.
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { android.content.pm.PackageManager.PERMISSION_DENIED })
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The settings dialog's message names the storage permission.
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.contains("STORAGE"))
        // and no picker opens
        assertTrue(generateSequence { shadowOf(home).nextStartedActivity }
            .none { it.component?.className == MatisseActivity::class.java.name })
    }
}
