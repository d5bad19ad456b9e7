/*
 * Lists the saved audio files found under the app's XilliAudios folder, inserts banner ads between
 * them, and offers a button that picks a video for editing. On view creation a MediaStore query
 * runs on an IO thread and its result is bound on the main thread, reversed, with AdViews
 * inserted, or the empty layout is shown. Tapping a row runs a MediaStore lookup in the background
 * and then opens AudioPlayingActivity. The edit button may show an interstitial first, then opens
 * the Matisse picker, whose result onActivityResult sends to EditorActivity. Every query joins
 * queriesDisposable, which is cleared when the view is destroyed.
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
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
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
import com.caldarel.xillivideoeditor.activities.AudioPlayingActivity
import com.caldarel.xillivideoeditor.activities.EditorActivity
import com.caldarel.xillivideoeditor.adapters.MyWorkListBannerAdapter
import com.caldarel.xillivideoeditor.models.AudioModel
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

/**
 * Registers itself with MyWorkListBannerAdapter as the row click listener, so taps arrive in
 * onItemClick with the row's file path.
 */
class SavedAudiosFragWBanner : Fragment(), MyWorkListBannerAdapter.ItemClickListener {

    private lateinit var nearbyRecyclerview: RecyclerView
    private lateinit var emptyLayout: RelativeLayout
    private var recyclerAdapter: MyWorkListBannerAdapter? = null
    /**
     * Holds AudioModel rows and AdView banners in one list, which is why its element type is Any;
     * banner positions are indices into this list.
     */
    private var favitems: ArrayList<Any> = ArrayList()
    private lateinit var vieww: View
    private lateinit var emptyLayoutText: TextView
    private var path : String? = null
    private lateinit var fbAnalytics: FirebaseAnalytics
    private lateinit var trimnowBtn: Button
    private lateinit var pref: SettingsSharedPref
    private lateinit var mSelected: List<Uri>
    private var offset = 0
    private lateinit var mSelectedArr: ArrayList<String>
    private val queriesDisposable = CompositeDisposable()

    /**
     * Starts as the ad count, but addBannerNew overwrites it with a loop bound and getOffset uses
     * it as a divisor.
     */
    var NUMBER_OF_ADS = 3
    /**
     * List position where the next banner goes; addBannerNew advances it by 4 after each
     * insertion.
     */
    var index:Int = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Inflate the layout for this fragment
        vieww = inflater.inflate(R.layout.fragment_my_trim_videos,container,false)
        // The non-null assertion throws if the fragment has no activity when the view is created.
        fbAnalytics = activity?.let { FirebaseAnalytics.getInstance(it) }!!
        pref = SettingsSharedPref(activity)
        nearbyRecyclerview = vieww.findViewById(R.id.recyclertrimmedvids)
        emptyLayout = vieww.findViewById(R.id.emptyLayout)
        emptyLayoutText = vieww.findViewById(R.id.tvnosavimages)
        emptyLayoutText.text = getString(R.string.noaudios)
        trimnowBtn = vieww.findViewById(R.id.gototrim)
        // Starts an interstitial load early so one may be ready by the time the edit button is
        // tapped.
        context?.let { AdUtils.loadInterstitialAd(it) }

        trimnowBtn.setOnClickListener {
            val params = Bundle()
            params.putString(
                "editnowSavedAuds",
                "Edit now clicked in Saved audios Fragment"
            )
            fbAnalytics.logEvent(
                "GoToEditorSaveAuds",
                params
            )
            val ctx = context
            if (ctx != null) {
                AdUtils.loadInterstitialAd(ctx)

                // Counts this tap; once the counter reaches AdUtils.fullScreenAdIntervalCount and
                // an ad is loaded, the ad is shown instead of opening the picker at once.
                AdUtils.setActionCounter()
                if (AdUtils.mInterstitialAd != null && AdUtils.actionCounter
                    >= AdUtils.fullScreenAdIntervalCount) {
                    val fragmentActivity = this.activity
                    if (fragmentActivity != null) {
                        AdUtils.mInterstitialAd?.show(fragmentActivity)
                    }
                    // The callback is attached right after show is called, and only its dismiss
                    // handler opens the picker, so in this branch the picker waits until the ad
                    // closes.
                    AdUtils.mInterstitialAd
                        ?.setFullScreenContentCallback(object : FullScreenContentCallback() {
                            override fun onAdDismissedFullScreenContent() {
                                AdUtils.onFullScreenAdDismissed()
                                // Clears the spent ad so the next tap can't show it again, then
                                // loads a new one.
                                AdUtils.mInterstitialAd = null

                                AdUtils.loadInterstitialAd(ctx)

                                // Video-only, single-selection picker; the result returns to
                                // onActivityResult under REQUEST_CODE_CHOOSE.
                                Matisse.from(this@SavedAudiosFragWBanner)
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
                        })
                } else {
                    Matisse.from(this)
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

        // Runs on every view creation, so returning to this fragment reloads the list.
        getFromSdcard()
        return vieww
    }

    fun getFromSdcard() {
        // From Android Q the folder sits under the public Documents directory; on older versions
        // it sits at the root of external storage.
        var folderName : String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Environment.DIRECTORY_DOCUMENTS + File.separator + "/XilliAudios/"
        } else {
            "/XilliAudios/"
        }
        val path =
            File(Environment.getExternalStorageDirectory().absoluteFile, "/$folderName").absolutePath
         getSavedAudiosList(path)
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Reacts only to a completed picker result; a cancelled pick or any other request code is
        // ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_CHOOSE) {
            mSelectedArr = ArrayList()
            (mSelectedArr).clear()
            // Converts each selected Uri to its string form, because the editor receives a string
            // list.
            mSelected = Matisse.obtainResult(data)

            for(i in mSelected.indices)
            {
                (mSelectedArr).add("" + mSelected [i].toString())
            }

            val i = Intent (activity, EditorActivity::class.java)
            i.putExtra ("ArrListStringPath", mSelectedArr)
            startActivity(i)
            // Closes the host activity after the editor starts, so Back from the editor does not
            // return here.
            activity?.finish()
        }
    }


    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing pending queries stops their callbacks from touching views that no longer
        // exist.
        queriesDisposable.clear()
    }

    override fun onItemClick(view: View?, position: Int, filePath: String) {
        // Takes the text after the last slash, so "/x/XilliAudios/a.mp3" gives "a.mp3".
        var fileName = filePath.substring(filePath.lastIndexOf("/") + 1)
        loadingVideoIDandstartactivity(fileName, filePath)
            }

    private fun loadingVideoIDandstartactivity(
        newFilename: String,
        newFilepath: String
    ) {
        val mCDSongs = CompositeDisposable()
        // The inner container is added to queriesDisposable so onDestroyView can cancel it while
        // the query is still running.
        queriesDisposable.add(mCDSongs)
        mCDSongs.add(
            Observable.fromCallable { getVideoID(requireActivity(), newFilepath) }.subscribeOn(
                Schedulers.io()).
            observeOn(AndroidSchedulers.mainThread()).subscribeWith(object : DisposableObserver<Int>() {
                override fun onNext(t: Int) {
                    val i = Intent(
                        activity,
                        AudioPlayingActivity::class.java
                    )
                    i.putExtra("audioPath", newFilepath)
                    i.putExtra("cameFrom", "SavedAudiosFragWBanner")
                    startActivity(i)
                    // Disposes this one-shot query after it delivers its single value.
                    mCDSongs.dispose()
                }

                // Shows a short "something went wrong" toast only if the fragment still has an
                // activity.
                override fun onError(e: Throwable) {
                    activity?.let { Toast.makeText(it, R.string.sww, Toast.LENGTH_SHORT).show() }
                }

                override fun onComplete() {
                }
            })
        )
            }

    private fun getSavedAudiosList(path: String) {
        val mCDTrimmedVIds = CompositeDisposable()
        queriesDisposable.add(mCDTrimmedVIds)
        mCDTrimmedVIds.add(
            Observable.fromCallable {
                getLocalSavedAudios(
                    requireActivity(),
                    path
                )
            }.subscribeOn(Schedulers.io()).
            observeOn(AndroidSchedulers.mainThread()).subscribeWith(object : DisposableObserver<ArrayList<AudioModel>>() {
                override fun onNext(t: ArrayList<AudioModel>) {
                    // Reverses the query's row order before display; MediaStore returns rows in no
                    // guaranteed order.
                    t.reverse()
                    favitems = ArrayList()
                    favitems.addAll(t)
                    // When nothing is found, the empty layout replaces the list; the adapter is
                    // still built on an empty list below.
                    if (t.size == 0) {
                        //List is empty
                        emptyLayout.visibility = View.VISIBLE
                        nearbyRecyclerview.visibility = View.GONE
                    }

                    // Banners are added only when there are more than three audios and
                    // pref.removeAdsDialog is false; index 3 puts the first banner after the first
                    // three rows.
                    if (t.size > 3) {
                        if (!pref.removeAdsDialog) {
                            NUMBER_OF_ADS = 3
                            index = 3
                            addBannerNew()
                        }

                    }
                    // The adapter gets favitems after banners have been inserted, so ads show as
                    // rows; it stays null if the fragment is detached.
                    recyclerAdapter = activity?.let {
                        MyWorkListBannerAdapter(
                            it,
                            favitems, null,
                            this@SavedAudiosFragWBanner
                        )
                    }
                    recyclerAdapter?.setClickListener(this@SavedAudiosFragWBanner)

                    val llm = LinearLayoutManagerWrapper(activity)
                    nearbyRecyclerview.setLayoutManager(llm)
                    nearbyRecyclerview.setAdapter(recyclerAdapter)
                    mCDTrimmedVIds.dispose()
                }

                // A failed query is shown the same way as an empty folder.
                override fun onError(e: Throwable) {
                    emptyLayout.visibility = View.VISIBLE
                    nearbyRecyclerview.visibility = View.GONE
                }

                override fun onComplete() {
                }
            })
        )
            }

    /**
     * Returns the _ID of the last video row whose DATA column exactly equals path, or 0 when none
     * matches; the finally block closes the cursor even if reading fails.
     */
    private fun getVideoID(context: Activity, path: String): Int {
        var id = 0
        val videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        val mediaColumns = arrayOf(MediaStore.Video.Media._ID)
        val cursor: Cursor? =
            context.contentResolver.query(
                videos, mediaColumns, MediaStore.Video.Media.DATA + "=?",
                arrayOf(path), null
            )
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    id = cursor.getInt(0)
                } while (cursor.moveToNext())
            }
        } finally {
            if (cursor != null && !cursor.isClosed) {
                cursor.close()
            }
        }
        return id
            }

    /**
     * Matches audio rows whose DATA path contains folderPath anywhere, so files in nested folders
     * also match; a null folderPath becomes the literal pattern "%null%".
     */
    private fun getLocalSavedAudios(context: Context, folderPath: String?): ArrayList<AudioModel> {
        val projection: Array<String> =
            arrayOf(MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA)
        folderPath?.length

        val audioItems: ArrayList<AudioModel> = ArrayList()

        val cursor: Cursor? = context.contentResolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Audio.Media.DATA + " like ? ", arrayOf("%$folderPath%"), null
        )
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Column order follows projection: id, title, then file path.
                audioItems.add(AudioModel(cursor.getString(0), cursor.getString(1), cursor.getString(2))
                )
            } while (cursor.moveToNext())
        }

        cursor?.close()

        return audioItems
            }

    /**
     * Integer division, so 15 items with NUMBER_OF_ADS at 3 give 15 / 3 + 1 = 6.
     */
    private fun getOffset(): Int {
        return favitems.size / NUMBER_OF_ADS +1
    }

    private fun addBannerNew() {
            // With index at 3 the bound becomes 15, so the loop can add at most 13 banners (i runs
            // from 2 to 14).
            NUMBER_OF_ADS = index + 12
        var i = 2
        while (i < NUMBER_OF_ADS) {
            val activityIfNeeded = activity;
            // Stops if the fragment loses its activity or is detached, because an AdView needs an
            // activity and getString needs an attached fragment.
            if(activityIfNeeded == null) return
            if(!isAdded) return
            val mAdview = AdView (activityIfNeeded);
            mAdview.setAdSize(AdSize.BANNER);
            mAdview.setAdUnitId(getString(R.string.adaptive_banner_id));

            // Stops once the insertion point passes the list's end, so no banner is ever appended
            // last. With 10 audios, banners go in at 3, 7 and 11, then 15 is at least the new size
            // of 13 and the loop ends.
            if(index >= favitems.size) return
            favitems.add (index, mAdview);
            // Captures the position now, because index moves on before the ad finishes loading.
            val adIndex = index
            // Advancing by 4 leaves three audio rows between two banners, since each banner takes
            // up one slot.
            index = index + 4;

            mAdview.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    // Redraws only the banner's row once its ad content arrives; this assumes the
                    // list has not been rebuilt since the banner was inserted.
                    recyclerAdapter?.notifyItemChanged(adIndex)
                }
            })
            // Create an ad request.
            val adRequest = AdRequest.Builder().build()
            mAdview.loadAd(adRequest)
            i = i + 1
        }

    }

    /**
     * Request code shared by the picker launch and the check in onActivityResult.
     */
    private companion object {
        const val REQUEST_CODE_CHOOSE = 1010
    }

}
