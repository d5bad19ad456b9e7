/*
 * Lists the user's saved videos, found through MediaStore under one external-storage folder, and
 * mixes banner ad views into that list. From the list the user can open a video to play it, or
 * pick a new video to edit. onCreateView binds the views, wires the edit button and calls
 * getFromSdcard, which runs getTrimmedVideosRX: MediaStore is queried on an IO thread, then on the
 * main thread favitems is filled, banners are inserted by addBannerNew and the adapter is built.
 * Tapping an item looks up its MediaStore ID in the background before the player starts. The edit
 * button may show an interstitial first, then opens the Matisse picker, whose result
 * onActivityResult forwards to EditorActivity.
 */
package com.caldarel.xillivideoeditor.fragments.mywork

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.firebase.analytics.FirebaseAnalytics
import com.caldarel.xillivideoeditor.R
import com.caldarel.xillivideoeditor.activities.EditorActivity
import com.caldarel.xillivideoeditor.activities.VideoPlayingActivity
import com.caldarel.xillivideoeditor.adapters.MyWorkListBannerAdapter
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
import java.io.File
import java.io.Serializable

/**
 * Receives item taps from MyWorkListBannerAdapter through onItemClick; the adapter is given this
 * fragment as its listener.
 */
class SavedVideosFragWBanner: Fragment(), MyWorkListBannerAdapter.ItemClickListener {

    private lateinit var fbAnalytics: FirebaseAnalytics
    private lateinit var vieww : View
    private  var path : String? = null
    private var recyclerAdapter: MyWorkListBannerAdapter? = null
    /**
     * Mixed list for the adapter: VideoDetailsModel entries plus AdView banners inserted at fixed
     * positions by addBannerNew.
     */
    private var favitems: ArrayList<Any> = ArrayList()

    private lateinit var nearbyRecyclerview: RecyclerView
    private lateinit var trimnowBtn: Button

    private lateinit var emptyLayout: RelativeLayout
    /**
     * addBannerNew uses index as the next insertion position and NUMBER_OF_ADS as its loop bound;
     * onNext resets both to 3 before each call.
     */
    var NUMBER_OF_ADS: Int = 3
    var index: Int = 2
    private var offset: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        vieww  = inflater.inflate(R.layout.fragment_my_trim_videos, container, false)

        vieww  = inflater.inflate(R.layout.fragment_my_trim_videos, container, false)
        // The !! throws if the fragment has no activity, so this must run while attached.
        fbAnalytics = activity?.let { FirebaseAnalytics.getInstance(it) }!!

        // Must be set before the async load's onNext reads getRemoveAdsDialog.
        pref = SettingsSharedPref(activity)
        nearbyRecyclerview = vieww.findViewById(R.id.recyclertrimmedvids)
        emptyLayout = vieww.findViewById(R.id.emptyLayout)

        trimnowBtn = vieww.findViewById(R.id.gototrim)

        // Starts loading an interstitial early so one may be ready by the time the button is
        // tapped.
        context?.let { AdUtils.loadInterstitialAd(it) }

        trimnowBtn.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("editnowSavedvids", "Edit now clicked in Saved videos Fragment")
            fbAnalytics.logEvent("GoToEditorSaveVids", bundle)
            context?.let {
                AdUtils.loadInterstitialAd(it)
                // The counter advances on every tap; an ad is shown only once one is loaded and
                // the counter has reached the interval, otherwise the picker opens straight away.
                AdUtils.setActionCounter()

                if(AdUtils.mInterstitialAd != null && AdUtils.actionCounter >= AdUtils.fullScreenAdIntervalCount){

                    activity?.let { it1 ->
                        AdUtils.mInterstitialAd?.show(it1)
                    }
                    // The callback is attached right after show; on dismissal it clears the used
                    // ad, requests the next one and only then opens the picker, so the picker
                    // waits for the ad to close.
                    AdUtils.mInterstitialAd?.fullScreenContentCallback =  object: FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            AdUtils.onFullScreenAdDismissed()
                            AdUtils.mInterstitialAd = null
                            // Ad dismissed.
                            AdUtils.loadInterstitialAd(it)
                            // Same picker setup as the else branch: one video, no preview; the
                            // choice comes back to onActivityResult under REQUEST_CODE_CHOOSE.
                            Matisse.from(this@SavedVideosFragWBanner)
                                .choose(MimeType.ofVideo())
                                .showSingleMediaType(true)
                                .theme(R.style.Matisse_Yellow)
                                .countable(false)
                                .maxSelectable(1)
                                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                .thumbnailScale(0.85f)
                                .imageEngine(GlideEngine())
                                .showPreview(false)
                                .forResult(REQUEST_CODE_CHOOSE)
                        }

                        override fun onAdImpression() {
                            super.onAdImpression()
                            AdUtils.onFullScreenAdImpression()
                        }
                    }
                }else{
                    Matisse.from(this@SavedVideosFragWBanner)
                        .choose(MimeType.ofVideo())
                        .showSingleMediaType(true)
                        .theme(R.style.Matisse_Yellow)
                        .countable(false)
                        .maxSelectable(1)
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        .thumbnailScale(0.85f)
                        .imageEngine(GlideEngine())
                        .showPreview(false)
                        .forResult(REQUEST_CODE_CHOOSE)
                }

            }
        }

        // Runs last so the views the async callbacks touch are already bound.
        getFromSdcard()
        return vieww
    }

    fun getFromSdcard() {
        // java.io.File drops repeated and trailing separators, so on Q and later this resolves to
        // Documents/XilliVideos under external storage, and earlier to XilliVideos at its root.
        val VIDEO_DIRECTORY = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Environment.DIRECTORY_DOCUMENTS +
                    File.separator + "/XilliVideos/"
        } else {
            "/XilliVideos/"
        }

        val targetPath = File(
            Environment.getExternalStorageDirectory().absoluteFile,
            "/$VIDEO_DIRECTORY"
        ).absolutePath
        // The path is matched as a substring in the MediaStore query, not as an exact folder.
        getTrimmedVideosRX(targetPath )

    }

    private lateinit var mSelected: List<Uri>
    private lateinit var mSelectedArr: ArrayList<String>

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or another request code does nothing; maxSelectable(1) means at most
        // one URI arrives.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK) {
            mSelectedArr = ArrayList()
            mSelectedArr.clear()
            mSelected = Matisse.obtainResult(data)
            val size = mSelected.size
            for (i in 0 until size) {
                mSelectedArr.add(mSelected[i].toString())

            }
            val intent = Intent(activity, EditorActivity::class.java)
            intent.putExtra("ArrListStringPath", mSelectedArr)
            startActivity(intent)
            // Finishes the host activity, so leaving the editor does not return to this list.
            activity?.finish()
        }
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onItemClick(view: View?, position: Int, filePath: String) {
        // Takes the text after the last slash, e.g. "/a/b/clip.mp4" gives "clip.mp4"; with no
        // slash lastIndexOf is -1 and the whole path is kept.
        val start = filePath.lastIndexOf("/")
        val fileName = filePath.substring(start + 1)
        loadingVideoIDandstartactivity(fileName, filePath)

    }


    private fun loadingVideoIDandstartactivity(newFilename : String , newFilepath : String){

        var videoIdDisposable = CompositeDisposable()
        // requireActivity runs inside the callable on the IO thread; if the fragment is detached
        // it throws and onError shows the toast.
        var obsVideoDetails = Observable.fromCallable { getVideoID(requireActivity(), newFilepath) }

        videoIdDisposable.add(obsVideoDetails
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith (object : DisposableObserver<Int>(){
                override fun onNext(t: Int) {
                    val intent = Intent( activity, VideoPlayingActivity::class.java )
                    intent.putExtra("videoName", newFilename )
                    intent.putExtra("videoPath", newFilepath)
                    // The ID is 0 when no MediaStore row has this exact path.
                    intent.putExtra("videoID", t as Serializable)
                    startActivity(intent)
                    // Disposed only after a successful result; the error path leaves it
                    // undisposed.
                    videoIdDisposable.dispose()
                }

                override fun onError(e: Throwable) {
                    activity?.let { Toast.makeText(it, R.string.sww, Toast.LENGTH_SHORT).show() }
                }

                override fun onComplete() {
                }
            }))

    }


    private fun getTrimmedVideosRX(path: String) {

        var mCDTrimmedVIds = CompositeDisposable()
        var obsTrimmedVids = Observable.fromCallable { getTrimVideoList(requireActivity(), path) }

        mCDTrimmedVIds.add(obsTrimmedVids
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith (object : DisposableObserver<ArrayList<VideoDetailsModel>>(){
                override fun onNext(t: ArrayList<VideoDetailsModel>) {
                    // The query passes no sort order, so this only reverses the order MediaStore
                    // returned.
                    t.reverse()
                    favitems = ArrayList()
                    favitems.addAll(t)
                    // With no videos the empty view is shown, but an adapter is still built over
                    // the empty lists below.
                    if (t.size == 0) {
                        emptyLayout.visibility = View.VISIBLE
                        nearbyRecyclerview.visibility = View.GONE
                    }
                    // Banners are inserted only for more than three videos and only when the
                    // remove-ads flag is false.
                    if(t.size > 3){
                        if (!pref.getRemoveAdsDialog())
                        {
                            NUMBER_OF_ADS = 3
                            index = 3
                            addBannerNew()
                        }
                    }

                    // The adapter gets both the mixed list and the plain video list; if the
                    // activity is gone it stays null and nothing is shown.
                    recyclerAdapter = activity?.let { MyWorkListBannerAdapter(it, favitems, t, this@SavedVideosFragWBanner) }
                    recyclerAdapter?.setClickListener(this@SavedVideosFragWBanner)
                    nearbyRecyclerview.layoutManager = LinearLayoutManagerWrapper(activity)
                    nearbyRecyclerview.adapter = recyclerAdapter
                    mCDTrimmedVIds.dispose()
                }

                // On a failed query the empty view is shown and no adapter is built.
                override fun onError(e: Throwable) {
                    emptyLayout.visibility = View.VISIBLE
                    nearbyRecyclerview.visibility = View.GONE
                }

                override fun onComplete() {
                }
            }))
    }


    /**
     * Finds the _ID of the row whose DATA equals the path exactly; if several match, the loop
     * keeps the last, and with none it returns 0. The finally block closes the cursor even when
     * the query throws.
     */
    private fun getVideoID(context: Activity , path: String): Int {

        var videoID = 0
        val uri: Uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        var cursor: Cursor? = null

        val projection = arrayOf(MediaStore.Video.VideoColumns._ID)
        val selection = MediaStore.Video.Media.DATA + "=?"
        val selectionArgs = arrayOf(path)


        try {
            val cr: ContentResolver = context.contentResolver
            cursor = cr.query(uri, projection, selection, selectionArgs, null)
            if (cursor != null && cursor.moveToFirst())
                do {
                    videoID = cursor.getInt(0)

                } while (cursor.moveToNext())

        } finally {
            if (cursor != null && !cursor.isClosed) {
                cursor.close()
            }
        }

        return videoID
    }

    private fun getTrimVideoList(context: Context, folderPath: String?): ArrayList<VideoDetailsModel> {
        val projection = arrayOf(MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.TITLE, MediaStore.Video.VideoColumns.DATA)
        val selection = MediaStore.Video.Media.DATA + " like ? "
        // The % wildcards on both sides match any DATA containing the folder path, including files
        // in its subfolders.
        val selectionArgs = arrayOf("%$folderPath%")
        val mList = ArrayList<VideoDetailsModel>()
        val cr = context.contentResolver

        val cursor: Cursor? = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null)
        if (cursor != null && cursor.moveToFirst())
            do {
                // Column order _ID, TITLE, DATA from the projection maps by position to the
                // VideoDetailsModel constructor arguments.
                mList.add(
                    VideoDetailsModel(
                        cursor.getString(0),
                        cursor.getString(1),
                        cursor.getString(2)
                    )
                )
            } while (cursor.moveToNext())

        cursor?.close()
        return mList
    }

    private companion object {
        /**
         * Links the picker launch to the check in onActivityResult.
         */
        const val REQUEST_CODE_CHOOSE = 1010
    }

    private fun getOffset(): Int {
        return (favitems.size / NUMBER_OF_ADS) + 1
    }

    private fun addBannerNew(){
        // With index 3 the bound is 15, so at most 13 banners can be tried; the break below
        // usually ends the loop sooner.
        NUMBER_OF_ADS = index + 12
        for (x in 2 until NUMBER_OF_ADS) {
            val currentActivity = activity
            // If the fragment is detached, that pass inserts nothing but the loop continues.
            if (currentActivity != null && isAdded) {
                val mAdView = AdView(currentActivity)
                mAdView.setAdSize(AdSize.LARGE_BANNER)
                mAdView.adUnitId = this.getString(R.string.adaptive_banner_id)
                // Insert into the item list.
                if (index >= favitems.size) {
                    // Stops once the next position reaches the list end, so no banner trails the
                    // last video. With 10 videos: banners go in at 3, 7 and 11, sizes grow to 13,
                    // then index 15 stops the loop.
                    break
                }
                favitems.add(index, mAdView)
                // Each banner keeps its own position so its load callback refreshes the right row;
                // the step of 4 leaves three videos between banners.
                val adIndex = index
                index += 4

                mAdView.setAdListener(object : AdListener() {
                    override fun onAdLoaded() {
                        super.onAdLoaded()
                        // The ?. skips the refresh if the adapter has not been built yet; onNext
                        // builds it right after this method returns.
                        recyclerAdapter?.notifyItemChanged(adIndex)
                    }
                })

                // Load the banner ad.
                mAdView.loadAd(AdRequest.Builder().build())
            }
        }
    }

    /**
     * Set in onCreateView and read when the video list loads to decide whether banners are added.
     */
    private lateinit var pref: SettingsSharedPref

}
