/*
 * Runs the home screen of a video editor. Each home button passes a shared one-second click
 * debounce and then a storage-permission check, whose listener gets the clicked view and this
 * activity. The button ad callbacks in this package call back in through fbAnalytics and
 * addFragmentTwo. The editor path ends in onActivityResult, which hands the picked video to
 * EditorActivity. Unless ads are removed, an interstitial is preloaded and native ads fill the
 * home placeholder and the exit dialog.
 */
package com.caldarel.xillivideoeditor.activities

import android.Manifest
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.provider.Settings
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.firebase.analytics.FirebaseAnalytics
import com.karumi.dexter.Dexter
import com.caldarel.xillivideoeditor.R
import com.caldarel.xillivideoeditor.inApp.DialogForInApp
import com.caldarel.xillivideoeditor.utils.AdUtils
import com.caldarel.xillivideoeditor.utils.AppUtils
import com.caldarel.xillivideoeditor.utils.SettingsSharedPref
import com.zhihu.matisse.Matisse

class MainActivity : AppCompatActivity() {

    /**
     * Set in onCreate and read with !! by the button ad callbacks, so it must be assigned before
     * any of them runs.
     */
    internal var fbAnalytics: FirebaseAnalytics? = null

    /**
     * Time of the last accepted click, taken from elapsedRealtime. All four buttons share it, so a
     * press on one button blocks a press on another within the same second.
     */
    private var mLastClickTime: Long = 0
    /**
     * String forms of the picked Uris. It is rebuilt on each successful picker result and sent to
     * EditorActivity under "ArrListStringPath".
     */
    private var mSelectedArr: ArrayList<String?> = ArrayList()
    private var mSelected: List<Uri>? = null

    private var ourAdsLayout: LinearLayout? = null
    private var pref: SettingsSharedPref? = null

    /**
     * True for two seconds after a first back press. A second press in that window closes the
     * task.
     */
    private var doubleBackToExitPressedOnce: Boolean = false
    private var dgForinApp: DialogForInApp? = null

    companion object {
        private const val LOG_TAG = "SelectionLargeBanner"
        /**
         * Request code of the single-video pick that EditorButtonAdCallback and
         * MainActivityPermissionsListener start.
         */
        const val codefor_singlevideo = 10121
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_with_slideshow)
        pref = SettingsSharedPref(this)

        dgForinApp = DialogForInApp.getInstance(this)
        dgForinApp?.setBilling()
        ourAdsLayout = findViewById(R.id.ouradssLinear)

        // When removeAdsDialog is true, both the interstitial preload and the native ad request
        // are skipped. The null loader view means there is no spinner to hide.
        if (!pref!!.removeAdsDialog) {
            AdUtils.loadInterstitialAd(this)
            var flPlaceholder = findViewById<View>(R.id.fl_adplaceholder1) as FrameLayout
            displayNativeAd(flPlaceholder,null)
        }

        fbAnalytics = FirebaseAnalytics.getInstance(this)

    }

    /**
     * Worked example: a tap at 5000 ms followed by one at 5600 ms on any button returns early,
     * because 600 < 1000. A tap at 6100 ms passes and records 6100.
     */
    fun onClick(view: View) {
        if (view === findViewById<View>(R.id.btn_edit)) {
            // mis-clicking prevention, using threshold of 1000 ms
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return
            }
            mLastClickTime = SystemClock.elapsedRealtime()
            multiplePermission(view)
        }
        if(view === findViewById<View>(R.id.btn_slideshow)){
            if(SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                return
            }
            mLastClickTime = SystemClock.elapsedRealtime()
            multiplePermission(view)
        }

        if (view === findViewById<View>(R.id.imgsettings)) {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return
            }
            mLastClickTime = SystemClock.elapsedRealtime()
            multiplePermission(view)
        } else if (view === findViewById<View>(R.id.btn_studio)) {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return
            }
            mLastClickTime = SystemClock.elapsedRealtime()
            multiplePermission(view)
        }
    }

    /**
     * A fragment added by addFragmentTwo is popped first. With ads active, the exit dialog
     * replaces the double-press rule. A null pref falls through to the double-press rule.
     */
    override fun onBackPressed() {
        val fm = supportFragmentManager
        if (fm.backStackEntryCount > 0) {
            fm.popBackStack()
        } else {
            if (pref != null) {
                if (!pref!!.removeAdsDialog) {
                    showBackpressDialog()
                    return
                }
            }

            // Worked example: presses at 0 s and 1.5 s exit the app. Presses at 0 s and 2.5 s only
            // show the toast twice, because the delayed reset cleared the flag at 2 s.
            if (doubleBackToExitPressedOnce) {
                finishAffinity()
                return
            }
            doubleBackToExitPressedOnce = true
            Toast.makeText(this, resources.getString(R.string.exit_back), Toast.LENGTH_SHORT).show()
            Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
        }
    }

    override fun onDestroy() {
        // Releases the billing object held statically by DialogForInApp before teardown.
        if (DialogForInApp.bp != null) {
            DialogForInApp.bp!!.release()
        }
        super.onDestroy()
    }

    /**
     * Only the picker's request code with RESULT_OK is acted on. Canceled picks and the settings
     * screen's code 101 fall through with nothing done.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode == codefor_singlevideo && resultCode == RESULT_OK) {
                mSelectedArr = ArrayList()
                mSelectedArr.clear()
                // With maxSelectable(1) in EditorButtonAdCallback, this list holds at most one
                // Uri.
                mSelected = Matisse.obtainResult(data)
                if (mSelected != null) {
                    for (i in mSelected!!.indices) {
                        mSelectedArr.add(mSelected!![i].toString())
                    }
                    startActivity(
                        Intent(
                            this@MainActivity,
                            EditorActivity::class.java
                        ).putExtra("ArrListStringPath", mSelectedArr)
                    )
                }
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    private fun multiplePermission(v: View) {
        // Requests both storage permissions in one Dexter check. The outcome goes to
        // MainActivityPermissionsListener on the calling thread.
        Dexter.withContext(this@MainActivity)
            .withPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .withListener(MainActivityPermissionsListener(v, this))
            .onSameThread()
            .check()
    }

    internal fun showSettingsDialog() {
        val builder = AlertDialog.Builder(this@MainActivity)
        builder.setTitle("Need Permission!")
        builder.setMessage(
            "Please grant \"STORAGE\" permission in order to use this app. You can grant them in app settings."
        )
        builder.setPositiveButton("GOTO SETTINGS"
        ) { dialog, _ ->
            dialog.cancel()
            openSettings()
        }
        builder.setNegativeButton("Cancel") { dialog, _ -> dialog.cancel() }
        builder.show()
    }

    private fun openSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        // onActivityResult ignores code 101, so returning from settings triggers no new permission
        // check.
        startActivityForResult(intent, 101)
    }

    /**
     * Exit cancels the dialog and calls finishAffinity. Not now only closes it. A back press
     * cancels it, since it is cancelable and its cancel listener is empty.
     */
    private fun showBackpressDialog() {
        val bottomSheetDialog = Dialog(this, R.style.PauseDialog)
        bottomSheetDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        bottomSheetDialog.apply {
            setCancelable(true)
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.backpress_dialog)
            setOnCancelListener(DialogInterface.OnCancelListener { })
            val exit_btn = findViewById<Button>(R.id.exit_btn)
            val notnow_btn = findViewById<Button>(R.id.notnow_btn)
            exit_btn.setOnClickListener {
                if (!isFinishing) {
                    bottomSheetDialog.cancel()
                }
                finishAffinity()
            }
            notnow_btn.setOnClickListener { if (!isFinishing) bottomSheetDialog.cancel() }
        }
        if (!isFinishing) { bottomSheetDialog.show() }

        // onBackPressed only calls this when the flag is false, so on that path the native ad is
        // always requested, even if the dialog was not shown.
        if(!pref!!.removeAdsDialog){
            //  load native ad
            refreshAdDialog(bottomSheetDialog)
        }
    }

    /**
     * Replaces the content of selectiongrl_bg and records it on the back stack, which is why
     * onBackPressed pops a fragment before any exit handling. commitAllowingStateLoss lets an ad
     * callback commit even after state was saved.
     */
    internal fun addFragmentTwo(fragment: Fragment) {
        val fm = supportFragmentManager
        val transaction =
            fm.beginTransaction().setCustomAnimations(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right, android.R.anim.slide_in_left,
                android.R.anim.slide_out_right)
        transaction.replace(R.id.selectiongrl_bg, fragment, "ourAdsFragment")
        transaction.addToBackStack("ourAdsFragment")
        transaction.commitAllowingStateLoss()
    }

    private fun refreshAdDialog(bottomSheetDialog: Dialog) {

        // The lookup runs on the dialog, so this id finds the dialog's placeholder rather than the
        // home screen's. back_cake is hidden once the ad arrives.
        val flPlaceholder = bottomSheetDialog.findViewById<View>(R.id.fl_adplaceholder1) as FrameLayout

        val loaderlay = bottomSheetDialog.findViewById<View>(R.id.back_cake)

        displayNativeAd(flPlaceholder,loaderlay)

    }

    /**
     * Each call builds its own loader and requests one native ad. mNativeAd is local to the call.
     * A delivered ad is inflated into native_ad, filled by AdUtils and swapped into the
     * placeholder, with removeAllViews keeping a single ad view.
     */
    private fun displayNativeAd(flPlaceholder: FrameLayout,loaderlay:View?) {
        var mNativeAd: NativeAd? = null
        val adLoaderBuilder =
            AdLoader.Builder(this, resources.getString(R.string.Native_ID))
                .forNativeAd { unifiedNativeAd ->
                    // If this callback occurs after the activity is destroyed, you must
                    // call destroy and return or you may get a memory leak.
                    if (isDestroyed || isFinishing || isChangingConfigurations) {
                        unifiedNativeAd.destroy()
                        return@forNativeAd
                    }
                    // Destroy the delivered ad if one is already held.
                    if (mNativeAd != null) {
                        unifiedNativeAd.destroy()
                    }
                    mNativeAd = unifiedNativeAd

                    if(loaderlay != null){
                        AppUtils.invisible(loaderlay)
                    }

                    AppUtils.show(flPlaceholder)

                    val adView = layoutInflater
                        .inflate(R.layout.native_ad, null) as NativeAdView
                    AdUtils.populateNativeAdView(unifiedNativeAd, adView)
                    flPlaceholder.removeAllViews()
                    flPlaceholder.addView(adView)
                }

        val videoOptions = VideoOptions.Builder()
            .build()

        val adOptions = NativeAdOptions.Builder()
            .setVideoOptions(videoOptions)
            .build()

        adLoaderBuilder.withNativeAdOptions(adOptions)

        val adLoader: AdLoader = adLoaderBuilder.build()
        adLoader.loadAd(AdRequest.Builder().build())

    }

}
