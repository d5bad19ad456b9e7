/*
 * Receives the outcome of a permission request made for one of the main screen's controls and runs
 * that control's action once everything is granted. Each branch follows one pattern: request an
 * interstitial load, bump the shared action counter, then either show an already-loaded ad with a
 * button-specific callback attached, or act at once and log an analytics event. The tapped control
 * is found by comparing the stored view by reference with the activity's views. Any permanently
 * denied permission opens the settings dialog instead.
 */
package com.caldarel.xillivideoeditor.activities

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.caldarel.xillivideoeditor.R
import com.caldarel.xillivideoeditor.activities.slideshow.SlideShowActivity
import com.caldarel.xillivideoeditor.adsFragments.OurAdsFragment
import com.caldarel.xillivideoeditor.utils.AdUtils
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine

class MainActivityPermissionsListener(private val view: View, private val activity: MainActivity) :
    MultiplePermissionsListener {

    override fun onPermissionsChecked(report: MultiplePermissionsReport) {
        if (report.areAllPermissionsGranted()) {
            // This is a separate if, outside the else-if chain that follows, so after the editor
            // branch the remaining checks still run and simply do not match.
            if (view === activity.findViewById<View?>(R.id.btn_edit)) {
                AdUtils.loadInterstitialAd(activity)
                AdUtils.setActionCounter()
                // The ad shows only if one is loaded and the counter has reached the interval;
                // with an interval of 3, for example, the counter must be 3 or more. The load
                // requested two lines up is not awaited.
                if (AdUtils.mInterstitialAd != null && AdUtils.actionCounter >= AdUtils.fullScreenAdIntervalCount) {
                    AdUtils.mInterstitialAd!!.show(activity)
                    // What happens after the ad is left to the attached callback; this branch
                    // neither opens the picker nor logs the event.
                    AdUtils.mInterstitialAd!!.fullScreenContentCallback =  EditorButtonAdCallback(activity)
                } else {
                    // Opens a single-video Matisse picker without preview; the choice returns to
                    // the activity's result handler under request code codefor_singlevideo.
                    Matisse.from(activity)
                        .choose(MimeType.ofVideo())
                        .showSingleMediaType(true)
                        .theme(R.style.Matisse_Yellow)
                        .countable(false)
                        .maxSelectable(1)
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        .thumbnailScale(0.85f)
                        .imageEngine(GlideEngine())
                        .showPreview(false)
                        .forResult(MainActivity.codefor_singlevideo)
                    val bundle = Bundle()
                    bundle.putString("oncreate", "Editor button is clicked in Main activity")
                    // fbAnalytics must already be set on the activity, or the !! throws.
                    activity.fbAnalytics!!.logEvent("EditorMainButton", bundle)
                }
            }
            if (view === activity.findViewById<View?>(R.id.btn_slideshow)) {
                AdUtils.loadInterstitialAd(activity)
                AdUtils.setActionCounter()
                if (AdUtils.mInterstitialAd != null && AdUtils.actionCounter >= AdUtils.fullScreenAdIntervalCount) {
                    AdUtils.mInterstitialAd!!.show(activity)
                    AdUtils.mInterstitialAd!!.fullScreenContentCallback =  SlideshowButtonAdCallback(activity)
                } else {
                    activity.startActivity(
                        Intent(
                            activity,
                            SlideShowActivity::class.java
                        )
                    )
                    val bundle = Bundle()
                    bundle.putString("oncreate", "Slideshow button is clicked in Main activity")
                    activity.fbAnalytics!!.logEvent("SlideshowButton", bundle)
                }
            } else if (view === activity.findViewById<View?>(R.id.btn_studio)) {
                AdUtils.loadInterstitialAd(activity)
                AdUtils.setActionCounter()
                if (AdUtils.mInterstitialAd != null && AdUtils.actionCounter >= AdUtils.fullScreenAdIntervalCount) {
                    AdUtils.mInterstitialAd!!.show(activity)
                    AdUtils.mInterstitialAd!!.fullScreenContentCallback =  StudioButtonAdCallback(activity)
                } else {
                    val intent = Intent(activity, MyStudio::class.java)
                    activity.startActivity(intent)
                    val bundle = Bundle()
                    bundle.putString("oncreate", "Studio button is clicked in main activity")
                    activity.fbAnalytics!!.logEvent("StudioMain", bundle)
                }
            } else if (view === activity.findViewById<View?>(R.id.imgsettings)) {
                AdUtils.loadInterstitialAd(activity)
                AdUtils.setActionCounter()
                if (AdUtils.mInterstitialAd != null && AdUtils.actionCounter >= AdUtils.fullScreenAdIntervalCount) {
                    AdUtils.mInterstitialAd!!.show(activity)
                    AdUtils.mInterstitialAd!!.fullScreenContentCallback =  SettingsButtonAdCallback(activity)
                } else {
                    // Settings opens OurAdsFragment inside the main activity through
                    // addFragmentTwo instead of starting a new activity.
                    activity.addFragmentTwo(OurAdsFragment())
                    val bundle = Bundle()
                    bundle.putString("oncreate", "Setting btn is clicked in main activity")
                    activity.fbAnalytics!!.logEvent("SettingMain", bundle)
                }
            }
        }
        // This check is separate from the granted branch; when any permission is permanently
        // denied, all-granted is false, so only this part acts.
        if (report.isAnyPermissionPermanentlyDenied) {
            // The dialog is skipped while the activity is finishing.
            if (!activity.isFinishing) {
                activity.showSettingsDialog()
            }
        }
    }

    override fun onPermissionRationaleShouldBeShown(
        permissions: MutableList<PermissionRequest>,
        token: PermissionToken
    ) {
        // Continues the request without showing any rationale, so it goes straight on to the
        // system prompt.
        token.continuePermissionRequest()
    }
}
