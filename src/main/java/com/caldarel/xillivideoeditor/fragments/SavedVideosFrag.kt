/*
 * Lists the videos that MediaStore reports under a fixed folder in external storage, and lets the
 * user open one to play or pick a new video to edit. onCreateView and onResume both call
 * getTrimmedVideosRX. That method runs getTrimVideoList on the RxJava io scheduler, then swaps the
 * RecyclerView adapter on the main thread, or shows the empty layout instead. Tapping a row sends
 * its path through onItemClick to getVideoID, off the main thread, before VideoPlayingActivity
 * starts. The "edit now" button opens the Matisse picker, sometimes only after an interstitial
 * from AdUtils is dismissed, and the picked URI goes to EditorActivity through onActivityResult.
 */
package com.caldarel.xillivideoeditor.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.firebase.analytics.FirebaseAnalytics
import com.snatik.storage.Storage
import com.caldarel.xillivideoeditor.R
import com.caldarel.xillivideoeditor.activities.EditorActivity
import com.caldarel.xillivideoeditor.activities.VideoPlayingActivity
import com.caldarel.xillivideoeditor.adapters.VideosListAdapter
import com.caldarel.xillivideoeditor.models.VideoDetailsModel
import com.caldarel.xillivideoeditor.utils.AdUtils
import com.caldarel.xillivideoeditor.utils.LinearLayoutManagerWrapper
import com.caldarel.xillivideoeditor.utils.SettingsSharedPref
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.observers.DisposableObserver
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.Serializable

/**
 * Implements the adapter's ItemClickListener so that row taps come back to onItemClick with the
 * tapped file path.
 */
class SavedVideosFrag : Fragment(), VideosListAdapter.ItemClickListener {

    private lateinit var nearbyRecyclerview: RecyclerView
    private lateinit var trimnowBtn: Button
    private lateinit var emptyLayout: RelativeLayout
    /**
     * Holds the picked URIs as strings; a new list is built on each successful picker result and
     * passed to EditorActivity.
     */
    private lateinit var mSelectedArr: ArrayList<String>
    private lateinit var mSelected: List<Uri>
    private lateinit var fbAnalytics: FirebaseAnalytics
    private lateinit var vieww : View
    private lateinit var pref : SettingsSharedPref
    /**
     * Replaced with a fresh copy on every load, then handed to the new adapter.
     */
    private lateinit var listDetails : ArrayList<VideoDetailsModel>
    /**
     * Assigned in onCreateView before the first load; onResume reads it, which relies on
     * onCreateView having run first in the fragment lifecycle.
     */
    private lateinit var path : String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_my_trim_videos, container, false)
        vieww = view
        // The !! throws if the fragment has no host activity at this point.
        fbAnalytics = activity?.let { FirebaseAnalytics.getInstance(it) }!!
        pref = SettingsSharedPref(activity)

        nearbyRecyclerview = view.findViewById(R.id.recyclertrimmedvids)
        emptyLayout =  view.findViewById(R.id.emptyLayout)
        trimnowBtn = view.findViewById(R.id.gototrim)

        // Starts loading an interstitial early so that one may be ready when the button is tapped.
        context?.let { AdUtils.loadInterstitialAd(it)}

        // Logs an analytics event, then either shows the interstitial and opens the picker once it
        // is dismissed, or opens the picker at once.
        trimnowBtn.setOnClickListener {

            val bundle = Bundle()
            bundle.putString("editnowSavedvids", "Edit now clicked in Saved videos Fragment")
            fbAnalytics.logEvent("GoToEditorSaveVids", bundle)

            context?.let { mContext ->
                AdUtils.loadInterstitialAd(mContext)
                AdUtils.setActionCounter()

            // Once enough actions have passed, show the interstitial and open the picker after it is dismissed
            if (AdUtils.mInterstitialAd != null) {
                if (AdUtils.actionCounter >= AdUtils.fullScreenAdIntervalCount) {
                    activity?.let { mActivity -> AdUtils.mInterstitialAd?.show(mActivity) }

                    AdUtils.mInterstitialAd?.fullScreenContentCallback =
                        object : FullScreenContentCallback() {
                            // The picker opens only after dismissal, so it never appears behind
                            // the ad; the ad reference is cleared and a new one is requested
                            // first.
                            override fun onAdDismissedFullScreenContent() {
                                AdUtils.onFullScreenAdDismissed()
                                AdUtils.mInterstitialAd = null
                                AdUtils.loadInterstitialAd(mContext)
                                // this@SavedVideosFrag is required because a bare this inside the
                                // anonymous callback would be the callback object.
                                Matisse.from(this@SavedVideosFrag).choose(MimeType.ofVideo())
                                    .showSingleMediaType(true).theme(R.style.Matisse_Yellow)
                                    .countable(false)
                                    .maxSelectable(1).restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                    .thumbnailScale(0.85f)
                                    .imageEngine(GlideEngine()).showPreview(false).forResult(REQUEST_CODE_CHOOSE)
                            }

                            override fun onAdImpression() {
                                super.onAdImpression()
                                AdUtils.onFullScreenAdImpression()
                            }
                        }
                } else {
                    // An ad is loaded but the counter is below the interval, so the picker opens
                    // without an ad; inside let, this still refers to the fragment.
                    Matisse.from(this).choose(MimeType.ofVideo())
                        .showSingleMediaType(true).theme(R.style.Matisse_Yellow)
                        .countable(false)
                        .maxSelectable(1).restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        .thumbnailScale(0.85f)
                        .imageEngine(GlideEngine()).showPreview(false).forResult(REQUEST_CODE_CHOOSE)
                }

            } else {
                // No interstitial is loaded, so the picker opens directly.
                Matisse.from(this).choose(MimeType.ofVideo())
                    .showSingleMediaType(true).theme(R.style.Matisse_Yellow)
                    .countable(false)
                    .maxSelectable(1).restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                    .thumbnailScale(0.85f)
                    .imageEngine(GlideEngine()).showPreview(false).forResult(REQUEST_CODE_CHOOSE)
            }

            }
        }

        // The folder is later matched as a substring of each video's DATA path, so any path that
        // contains it is listed.
        path = Storage(context).getExternalStorageDirectory()+"/XilliVideos/"
        getTrimmedVideosRX(path)

        return vieww
    }

    /**
     * Only a picker result with RESULT_OK is handled; a cancelled pick or any other request code
     * is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK) {

            mSelectedArr = ArrayList()
            mSelectedArr.clear()
            // Because the picker was built with maxSelectable(1), this list normally holds a
            // single URI.
            mSelected = Matisse.obtainResult(data)
            for (i in 0 until mSelected.size) {
                mSelectedArr.add(mSelected[i].toString())
            }

            val editActivityIntent = Intent(activity, EditorActivity::class.java)
            // The cast makes putExtra store the list as a Serializable extra.
            editActivityIntent.putExtra("ArrListStringPath", mSelectedArr as Serializable)
            startActivity(editActivityIntent)
            // Finishes the host activity after starting the editor, so going back from the editor
            // does not return to this screen.
            activity?.finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads so that videos saved while the screen was away appear; on first display this
        // runs right after the load started in onCreateView, so two queries run.
        getTrimmedVideosRX(path)
        }


    override fun onItemClick(view: View?, position: Int, filePath: String) {

        // Takes the text after the last slash, so "/x/XilliVideos/a.mp4" gives "a.mp4"; with no
        // slash lastIndexOf returns -1 and the whole string is kept.
        val fileName = filePath.substring(filePath.lastIndexOf("/") + 1)
        loadingVideoIDandstartactivity(fileName, filePath)
    }



    private fun loadingVideoIDandstartactivity(newFilename: String, newFilepath: String) {

        // A local container that onNext disposes once the player activity has been started.
        val videoIdDisposable = CompositeDisposable()

        videoIdDisposable.add(Observable.fromCallable {
            // The MediaStore lookup runs on the io thread; requireActivity throws if the fragment
            // has detached before this runs.
            getVideoID(requireActivity(), newFilepath)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableObserver<Int>() {
                override fun onNext(t: Int) {

                    val videoPlayIntent =
                        Intent(activity, VideoPlayingActivity::class.java)
                    videoPlayIntent.putExtra("videoName", newFilename)
                    videoPlayIntent.putExtra("videoPath", newFilepath)
                    // t is 0 when no MediaStore row matched the path.
                    videoPlayIntent.putExtra("videoID", t as Serializable)
                    startActivity(videoPlayIntent)

                    videoIdDisposable.dispose()
                }
                // A failed lookup shows a toast, and only while an activity is still attached.
                override fun onError(e: Throwable) {
                    activity?.let { Toast.makeText(it, R.string.sww, Toast.LENGTH_SHORT).show() }
                }
                override fun onComplete() {}
            })
        )
    }



    private fun getTrimmedVideosRX(path: String) {

        var  listTrimmedDetails = ArrayList<VideoDetailsModel>()
        val mCDTrimmedVIds = CompositeDisposable()

        // Same pattern as the id lookup: query on io, then rebuild the UI on the main thread and
        // dispose the container.
        mCDTrimmedVIds.add(Observable.fromCallable {
            getTrimVideoList(requireActivity(), path)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableObserver<ArrayList<VideoDetailsModel>>() {
                override fun onNext(t: java.util.ArrayList<VideoDetailsModel>) {

                    listDetails = ArrayList()
                    listDetails.addAll(t)

                    // An empty result hides the list and shows the empty layout, and a non-empty
                    // one does the reverse.
                    if(listDetails.size == 0)
                    {
                        emptyLayout.visibility = View.VISIBLE
                        nearbyRecyclerview.visibility = View.GONE
                    } else {
                        emptyLayout.visibility = View.GONE
                        nearbyRecyclerview.visibility = View.VISIBLE
                    }

                    // The adapter is built only while attached; if activity is null, the
                    // RecyclerView gets a null adapter.
                    val adapter = activity?.let { VideosListAdapter(it, listDetails, this@SavedVideosFrag) }
                    adapter?.setClickListener(this@SavedVideosFrag)
                    // A new layout manager and adapter are set on every load instead of updating
                    // the existing adapter.
                    nearbyRecyclerview.layoutManager =
                        LinearLayoutManagerWrapper(activity)
                    nearbyRecyclerview.adapter = adapter
                    mCDTrimmedVIds.dispose()
                }

                // Errors are ignored, so the list and the empty layout keep whatever state they
                // last had.
                override fun onError(e: Throwable) {}
                override fun onComplete() {}
            })
        )
    }


    /**
     * Queries MediaStore for the _ID of rows whose DATA equals path exactly; the loop overwrites
     * ret for each row, so the last match wins, and 0 is returned for no match or a null cursor.
     */
    private fun getVideoID(context: Activity, path: String): Int {
        val uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(MediaStore.Video.Media._ID)
        val selection = MediaStore.Video.Media.DATA + "=?"
        val selectionArgs = arrayOf(path)
        val cursor = context.contentResolver.query(uri, projection, selection, selectionArgs, null)
        var ret = 0
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ret = cursor.getInt(0)
                } while (cursor.moveToNext())
            }
        } finally {
            // Runs even if reading the cursor throws, so the cursor is closed in every case.
            cursor?.let { if (!it.isClosed) it.close() }
        }
        return ret
    }

    /**
     * Builds one model per MediaStore video whose DATA contains folderPath, passing the id, title
     * and path as strings in that order; a null cursor or no rows gives an empty list.
     */
    private fun getTrimVideoList(context: Context, folderPath: String): java.util.ArrayList<VideoDetailsModel> {
        val projection = arrayOf(
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DATA,
        )
        val videoList = ArrayList<VideoDetailsModel>()
        val selection = MediaStore.Video.Media.DATA + " like ? "
        // For example "/storage/emulated/0/XilliVideos/" becomes
        // "%/storage/emulated/0/XilliVideos/%"; any % or _ in the path also acts as a LIKE
        // wildcard.
        val selectionArgs = arrayOf("%$folderPath%")
        val cursor = context.contentResolver.query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            projection, selection, selectionArgs, null )

        if (cursor != null && cursor.moveToFirst()) {
            do {
                VideoDetailsModel.CREATOR.apply {
                    videoList.add(
                        VideoDetailsModel(
                            cursor.getString(0),
                            cursor.getString(1),
                            cursor.getString(2)
                        )
                    )
                }
            } while (cursor.moveToNext())
        }
        // Reached only if no exception is thrown while the rows are read.
        if (cursor != null) { cursor.close()}
        return videoList
    }


    private companion object {
        /**
         * Links the picker launch to the request code check in onActivityResult.
         */
        const val REQUEST_CODE_CHOOSE = 1010
    }
}
