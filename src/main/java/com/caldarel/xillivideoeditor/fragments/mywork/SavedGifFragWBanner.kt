/*
 * Lists saved GIFs that MediaStore reports under a XilliGifs folder, shows them in a two-column
 * grid with banner ads mixed in, and opens a player when one is tapped. onCreateView binds the
 * views and calls getFromSdcard, which builds the folder path for getSavedGifsList. That method
 * runs getLocalSavedGifs on an IO thread, then on the main thread reverses the rows, may insert
 * AdView objects through addBannerNew, and installs the adapter. The edit button either shows an
 * interstitial or opens a single-video picker, and onActivityResult passes the choice to
 * EditorActivity. favitems, NUMBER_OF_ADS and index are shared between the list loader and
 * addBannerNew.
 */
package com.caldarel.xillivideoeditor.fragments.mywork

import android.app.Activity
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
import android.webkit.MimeTypeMap
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.firebase.analytics.FirebaseAnalytics
import com.caldarel.xillivideoeditor.R
import com.caldarel.xillivideoeditor.activities.EditorActivity
import com.caldarel.xillivideoeditor.activities.GifPlayingActivity
import com.caldarel.xillivideoeditor.adapters.MyWorkListBannerAdapter
import com.caldarel.xillivideoeditor.models.GifModel
import com.caldarel.xillivideoeditor.utils.AdUtils
import com.caldarel.xillivideoeditor.utils.GridLayoutManagerRV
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
import java.util.concurrent.Callable

/**
 * The adapter calls back into onItemClick through MyWorkListBannerAdapter.ItemClickListener, which
 * is registered in getSavedGifsList.
 */
class SavedGifFragWBanner : Fragment(), MyWorkListBannerAdapter.ItemClickListener{
    private lateinit var fbAnalytics: FirebaseAnalytics
    private lateinit var vieww: View
    private lateinit var nearbyRecyclerview: RecyclerView
    var recyclerAdapter: MyWorkListBannerAdapter?= null
    private lateinit var emptyLayout: RelativeLayout
    private lateinit var emptyLayoutText: TextView
    private  var path : String? = null

    private lateinit var pref: SettingsSharedPref

    /**
     * Holds GifModel rows and AdView objects in one list, so an adapter position can point at
     * either kind.
     */
    private var favitems:ArrayList<Any> = ArrayList<Any>()
    var NUMBER_OF_ADS = 3
    /**
     * Next list position where addBannerNew will insert a banner; it moves forward by 5 after each
     * insertion.
     */
    var index: Int = 2
    private var offset =0


    private lateinit var trimnowBtn: Button
    /**
     * Both selection fields are assigned only in onActivityResult, so reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mSelectedArr: ArrayList<String>
    private lateinit var mSelected: List<Uri?>
    private companion object{

        @Deprecated ("making obsolete")
        // Passed to Matisse forResult and checked again in onActivityResult to recognise the
        // picker's reply.
        const val REQUEST_CODE_CHOOSE = 1010

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        vieww = inflater.inflate(R.layout.fragment_my_trim_videos, container, false)
        fbAnalytics =FirebaseAnalytics.getInstance(activity!!)
        pref = SettingsSharedPref(activity!!)
        nearbyRecyclerview =vieww.findViewById(R.id.recyclertrimmedvids)
        emptyLayout =vieww.findViewById(R.id.emptyLayout)
        emptyLayoutText =vieww.findViewById(R.id.tvnosavimages)
        emptyLayoutText.text = getString(R.string.nogifs)
        trimnowBtn =vieww.findViewById(R.id.gototrim)


        // Starts loading an interstitial early so one may be ready by the time the edit button is
        // pressed.
        context?.let {  AdUtils.loadInterstitialAd(it)  }
        trimnowBtn.setOnClickListener{


            val bundle = Bundle()
            bundle.putString("editnowSavedgif", "Edit now clicked in Saved Gif Fragment")
            fbAnalytics?.logEvent("GoToEditorSavegif", bundle)




            context?.let {

                AdUtils.loadInterstitialAd(it)
                AdUtils.setActionCounter()
                // The counter rises on each click; the ad shows only once it has loaded and the
                // counter has reached the interval, otherwise the picker opens straight away.
                if (AdUtils.mInterstitialAd != null && AdUtils.actionCounter >= AdUtils.fullScreenAdIntervalCount) {
                    activity?.let { it1 -> AdUtils.mInterstitialAd?.show(it1) }
                    // After the interstitial closes, reload it and open the video picker
                    AdUtils.mInterstitialAd?.fullScreenContentCallback = InterstitialAdCallback(it, this@SavedGifFragWBanner)
                }else{
                    // Allows exactly one video with no preview; the chosen item comes back through
                    // onActivityResult.
                    Matisse.from(this)
                        .choose(MimeType.ofVideo())
                        .showSingleMediaType(true)
                        .theme(R.style.Matisse_Yellow)
                        .countable(false).maxSelectable(1)
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        .thumbnailScale(0.85f)
                        .imageEngine(GlideEngine())
                        .showPreview(false)
                        .forResult(REQUEST_CODE_CHOOSE)
                }
            }
        }


        getFromSdcard()

        return vieww
    }

    fun getFromSdcard() {

        // On API 29 and above the folder sits inside Documents. The doubled separator is harmless
        // because java.io.File normalises the path.
        val gifsFolder:String = if(Build.VERSION.SDK_INT>=29) {
            Environment.DIRECTORY_DOCUMENTS+File.separator+"/XilliGifs/"
        }else{
            "/XilliGifs/"
        }


        // Gives an absolute path such as /storage/emulated/0/Documents/XilliGifs, which later
        // serves as a substring pattern.
        val uriSdCardroot= File(Environment.getExternalStorageDirectory().absoluteFile, "/"+gifsFolder).absolutePath
        getSavedGifsList(uriSdCardroot)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled or failed pick is ignored and leaves the list screen as it is.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK) {

            mSelectedArr = ArrayList()
            mSelectedArr.clear()
            mSelected = Matisse.obtainResult(data)
            // Each Uri becomes a string, and a null entry turns into the text "null".
            for (i in mSelected.indices) {
                mSelectedArr.add(mSelected[i].toString())
            }

            val intent = Intent(activity, EditorActivity::class.java)
            intent.putExtra("ArrListStringPath", mSelectedArr)
            startActivity(intent)
            // The host activity finishes after the editor starts, so Back from the editor does not
            // return here.
            activity?.finish()
        }
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onItemClick(view: View?, position: Int, filePath: String) {

        // Keeps the text after the last slash, so "/a/b/x.gif" gives "x.gif"; with no slash,
        // lastIndexOf returns -1 and the whole path is kept.
        val newfilename =  filePath.substring(filePath.lastIndexOf("/")+1)
        loadingVideoIDandstartactivity(newfilename,filePath)

    }

    private fun loadingVideoIDandstartactivity(newfilename: String, newFilepath: String) {
        val videoIdDisposable = CompositeDisposable()
        // Looks up the MediaStore ID off the main thread and starts the player on the main thread.
        // On an error only the stack trace is printed and no activity opens.
        videoIdDisposable.add(Observable.fromCallable(Callable {
            getVideoID(requireActivity(), newFilepath)

        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableObserver<Int>(){
                override fun onComplete() {}

                override fun onError(e: Throwable) {e.printStackTrace()}

                override fun onNext(t: Int) {
                    val intent = Intent(activity, GifPlayingActivity::class.java)
                    intent.putExtra("videoPath", newFilepath)
                    // The Int is boxed and passed as a Serializable extra.
                    intent.putExtra("videoID", t as Serializable)
                    intent.putExtra("cameFrom", "SavedGifFragWBanner")
                    startActivity(intent)
                    // Disposes after the first value, since fromCallable emits only once.
                    videoIdDisposable.dispose()
                }
            }))
    }

    private fun getSavedGifsList(path: String) {


        val mCDTrimmedVIds = CompositeDisposable()
        mCDTrimmedVIds.add(Observable.fromCallable<ArrayList<GifModel>>(Callable
        { getLocalSavedGifs(requireActivity(),path) })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableObserver<ArrayList<GifModel>>(){
                override fun onComplete() {}
                override fun onError(e: Throwable) {
                    emptyLayout.setVisibility(View.VISIBLE)
                    nearbyRecyclerview.setVisibility(View.GONE)
                }
                override fun onNext(t: ArrayList<GifModel>) {
                    // Reverses the cursor's default order before display, because the query passes
                    // no sort order.
                    t.reverse()

                    // A fresh list replaces any earlier one, so a reload does not pile up
                    // duplicates.
                    favitems = ArrayList()
                    favitems.addAll(t)

                    // With no rows the empty layout is shown; nothing here sets the views back
                    // when rows exist.
                    if (t.size == 0) {
                        emptyLayout.setVisibility(View.VISIBLE)
                        nearbyRecyclerview.setVisibility(View.GONE)
                    }

                    // Banners are added only for more than four GIFs while removeAdsDialog is
                    // false; setting index to 4 puts the first banner at position 4.
                    if(t.size > 4){
                        if (!pref.removeAdsDialog) {
                            NUMBER_OF_ADS = 4
                            index = 4
                            addBannerNew()
                        }
                    }

                    recyclerAdapter= activity?.let { MyWorkListBannerAdapter(it, favitems, null,  this@SavedGifFragWBanner) }
                    recyclerAdapter?.setClickListener(this@SavedGifFragWBanner)
                    val gridLayoutManager = GridLayoutManagerRV(activity, 2, RecyclerView.VERTICAL, false)
                    // View type 3 takes one of the two columns, and every other type spans both,
                    // so banners fill a full row.
                    gridLayoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                        override fun getSpanSize(position: Int): Int {
                            if (recyclerAdapter != null) {
                                return if (recyclerAdapter!!.getItemViewType(position) == 3) 1 else 2
                            }
                            return 0
                        }
                    })

                    nearbyRecyclerview.layoutManager = gridLayoutManager
                    nearbyRecyclerview.adapter = recyclerAdapter

                    mCDTrimmedVIds.dispose()

                }
            }))
    }

    /**
     * Matches the exact file path in the Images table. If several rows match, the loop keeps the
     * last ID, and it returns 0 when nothing matches.
     */
    private fun getVideoID(context: Activity, path: String): Int {
        var result = 0
        val imageUri: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(MediaStore.Video.Media._ID)
        val selection = MediaStore.Video.Media.DATA + "=?"
        var imageCursor: Cursor? = null
        try {
            // Only the _ID column is requested, which is why getInt(0) reads it.
            imageCursor = context.contentResolver.query(
                imageUri,
                projection,
                selection,
                arrayOf(path),
                null
            )
            if (imageCursor != null && imageCursor.moveToFirst()) {
                do {
                    result = imageCursor.getInt(0)
                } while (imageCursor.moveToNext())
            }
        } finally {
            if (imageCursor != null && !imageCursor.isClosed) {
                imageCursor.close()
            }
        }
        return result
    }

    /**
     * Collects ID, title and path for each image row whose path contains uriSdCard anywhere, so
     * files in subfolders match as well.
     */
    private fun getLocalSavedGifs(context: Context, uriSdCard: String?): ArrayList<GifModel> {

        var type: String? = null
        val extension = "gif"

        val mime: MimeTypeMap = MimeTypeMap.getSingleton()
        type =  mime.getMimeTypeFromExtension(extension)
        val projection = arrayOf(MediaStore.Video.Media._ID,
            MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA
        )

        val listOfAllImages = ArrayList<GifModel>()

        // The path is wrapped in % signs for the LIKE filter and passed as a bound argument, not
        // joined into the SQL text.
        val cursor: Cursor? = context.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection, "_data like ? ", arrayOf("%$uriSdCard%"), null
        )
        var title: String
        var id: String
        var data: String

        if (cursor != null && cursor.moveToFirst()) {
            do {

                id = cursor.getString(0)
                title = cursor.getString(1)
                data = cursor.getString(2)

                listOfAllImages.add(GifModel(id, title, data))

            }while(cursor.moveToNext())
        }

        cursor?.close()
        return listOfAllImages
    }

    private fun getOffset(): Int {
        // Divides the list size by NUMBER_OF_ADS and adds one; 20 items with NUMBER_OF_ADS at 4
        // give 6.
        return favitems.size / NUMBER_OF_ADS + 1
    }

    /**
     * Sets NUMBER_OF_ADS to index plus 12, which is 16 when index is 4, so the loop allows at most
     * 14 banners. Each banner goes in at index and index then moves forward by 5. With 10 GIFs,
     * banners go in at positions 4 and 9, the list grows to 12, and index 14 ends the loop.
     */
    private fun addBannerNew() {
        NUMBER_OF_ADS = index + 12
        for (i in 2 until  NUMBER_OF_ADS ) {
            // Skips creating a view when the fragment is detached, because AdView needs an
            // activity context.
            if (activity != null && isAdded) {
                val adView = activity?.let { AdView(it) }
                adView?.setAdSize(AdSize.LARGE_BANNER)
                adView?.setAdUnitId(getString(R.string.adaptive_banner_id))

                // Stops once the next position is past the end, so no banner is ever added at the
                // tail.
                if (index >= favitems.size) {
                    return
                }
                favitems.add(index, adView!!)
                // Each banner keeps its own position so its load callback refreshes only that row.
                // The safe call does nothing while recyclerAdapter is still null.
                val adIndex = index

                index += 5
                adView.setAdListener(object : AdListener() {
                    override fun onAdLoaded() {
                        super.onAdLoaded()
                        recyclerAdapter?.notifyItemChanged(adIndex)
                    }
                })
                val adRequest: AdRequest? = AdRequest.Builder().build()
                adView.loadAd(adRequest!!)
            }
        }
    }





}
