/*
 * Shows the device's songs in a searchable, fast-scrolled list and hands the chosen song's path to
 * the parent fragment through OnGetAudioListener. onCreateView builds the views and wires the
 * search box and adapter around the shared mData list. It loads songs only when MusicUtils reports
 * the permissions as granted; otherwise it shows the empty view. Each search keystroke re-queries
 * MusicUtils and refills that same list. A song tap is counted as an ad action, and if an
 * interstitial is shown, the path is delivered only after the ad is dismissed.
 */
package com.caldarel.xillivideoeditor.fragments.addmusic

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.FullScreenContentCallback
import com.caldarel.xillivideoeditor.R
import com.caldarel.xillivideoeditor.adapters.SongsAdapter
import com.caldarel.xillivideoeditor.models.Song
import com.caldarel.xillivideoeditor.utils.AdUtils
import com.caldarel.xillivideoeditor.utils.FastScroller
import com.caldarel.xillivideoeditor.utils.MusicUtils
import com.caldarel.xillivideoeditor.utils.SettingsSharedPref

class MusicListFragment : Fragment(), SearchView.OnQueryTextListener,SongsAdapter.ItemClickListener {

    private lateinit var mFastScroller: FastScroller
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var searchView: SearchView
    private lateinit var mMusicLayoutRl: RelativeLayout
    private lateinit var mLinearEmpty: LinearLayout

    private lateinit var pref: SettingsSharedPref

    /**
     * Assigned in onCreateView from parentFragment, so the parent must implement
     * OnGetAudioListener. The unchecked cast throws if there is no parent fragment or if the
     * parent does not implement the interface.
     */
    lateinit var listener:OnGetAudioListener

    private var mSongsAdapter: SongsAdapter? = null
    /**
     * The same list object is given to SongsAdapter. loadData and onQueryTextChange change it in
     * place and then call updateData, so it is never replaced.
     */
    private var mData: ArrayList<Song>? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pref = SettingsSharedPref(activity as Context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView: View = inflater.inflate(R.layout.activity_music_list, container, false)
        context?.let {
            AdUtils.loadInterstitialAd(it)
        }
        listener=parentFragment as OnGetAudioListener
        mMusicLayoutRl = rootView.findViewById(R.id.musicLayoutRl)
        mLinearEmpty = rootView.findViewById(R.id.linearEmptyView)

        searchView = rootView.findViewById<SearchView>(R.id.searchViewMf)
        // Expands the search field without giving it focus, so the field is visible but not being
        // edited when the screen opens.
        searchView.setIconifiedByDefault(false)
        searchView.isIconified = false
        searchView.clearFocus()

        searchView.setOnQueryTextListener(this)
        val searchPlate: View = searchView.findViewById(androidx.appcompat.R.id.search_plate)
        searchPlate.background.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY)
        val searchText = searchView.findViewById(androidx.appcompat.R.id.search_src_text) as EditText
        searchText.setTextColor(resources.getColor(R.color.black))
        searchText.textSize = 14f
        searchText.setHintTextColor(resources.getColor(R.color.grey))

        mData = ArrayList<Song>()
        mRecyclerView = rootView.findViewById(R.id.recycler_view)
        val itemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        activity?.let {
            val drawable = ContextCompat.getDrawable(it, R.drawable.divider_songslist)
            if (drawable != null) {
                itemDecoration.setDrawable(drawable)
            }
        }

        mRecyclerView.addItemDecoration(itemDecoration)
        mFastScroller = rootView.findViewById(R.id.fast_scroller)
        // The fast scroller follows this RecyclerView, so it is attached after the view is found
        // and before the adapter is set.
        mFastScroller.setRecyclerView(mRecyclerView)
        mSongsAdapter = activity?.let { SongsAdapter(it, mData) }
        mSongsAdapter?.setClickListener(this)
        mRecyclerView.layoutManager = LinearLayoutManager(requireActivity().applicationContext)
        mRecyclerView.adapter = mSongsAdapter

        MusicUtils.initImageLoader(activity)


        // If the check fails, no songs are queried and the list area is replaced by the empty
        // view.
        if (MusicUtils.checkAndRequestPermissions(activity, false)) {
            loadData()
        } else {
            mMusicLayoutRl.visibility = View.GONE
            mLinearEmpty.visibility = View.VISIBLE
        }

        return rootView
    }

    private fun loadData() {
        // Appends without clearing and passes null as the query, unlike onQueryTextChange, which
        // clears the list and passes the typed text. It is called only from onCreateView, when
        // mData has just been created empty.
        mData?.addAll(MusicUtils.getSongList(activity, false,null))
        mSongsAdapter?.updateData(mData)
        // An empty result is handled the same way as a missing permission: the list is hidden and
        // the empty view is shown.
        if (mData?.size == 0) {
            mMusicLayoutRl.visibility = View.GONE
            mLinearEmpty.visibility = View.VISIBLE
        }
    }

    companion object {
        private val CMD_EDIT = 4
        private val CMD_DELETE = 5
        private val CMD_SET_AS_DEFAULT = 6
        private val CMD_SET_AS_CONTACT = 7

        private val REQUEST_CODE_EDIT = 1
        private val REQUEST_CODE_CHOOSE_CONTACT = 2
    }


    /**
     * Only REQUEST_CODE_EDIT is handled. On RESULT_OK, the returned intent is passed on as the
     * host activity's own result. Any other result code or request code leaves the activity
     * untouched.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, dataIntent: Intent?) {
        super.onActivityResult(requestCode, resultCode, dataIntent)

        when (requestCode) {
            REQUEST_CODE_EDIT -> {
                if (resultCode != Activity.RESULT_OK) {
                    return
                }

                requireActivity().setResult(Activity.RESULT_OK,dataIntent)
            }
        }
    }

    interface OnGetAudioListener{
        fun onGetAudio(path:String?)
    }
    /**
     * Returning false leaves submit handling to the SearchView. Filtering already happens on every
     * text change.
     */
    override fun onQueryTextSubmit(query: String): Boolean {
        return false
    }

    /**
     * Clears the list and reloads it from MusicUtils with the current text, including an empty
     * string after the field is cleared. The search therefore runs again on every keystroke rather
     * than filtering the loaded list in memory.
     */
    override fun onQueryTextChange(newText: String): Boolean {
        mData?.clear()
        mData?.addAll(MusicUtils.getSongList(requireActivity().applicationContext, false,newText))
        mSongsAdapter?.updateData(mData)
        return false
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }

    /**
     * If the fragment has no context, nothing happens, not even delivery of the song.
     */
    override fun onSongClick(view: View?, position: Int, song: Song?) {
        context?.let {
            AdUtils.loadInterstitialAd(it)
            AdUtils.setActionCounter()
            // Once enough actions have passed, show the interstitial first and hand over the song after it is dismissed
            if (AdUtils.mInterstitialAd != null && AdUtils.actionCounter >= AdUtils.fullScreenAdIntervalCount) {

                activity?.let { AdUtils.mInterstitialAd?.show(it) }
                // The callback is set right after show(). On dismissal it clears the shared ad,
                // starts loading the next one and then delivers the path. If the ad is never
                // dismissed, the song is never delivered.
                AdUtils.mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        AdUtils.onFullScreenAdDismissed()
                        AdUtils.mInterstitialAd = null
                        AdUtils.loadInterstitialAd(it)
                        listener.onGetAudio(song?._path)
                    }
                    override fun onAdImpression() {
                        super.onAdImpression()
                        AdUtils.onFullScreenAdImpression()
                    }
                }
            } else {
                // Reached when no interstitial is loaded or the counter is still below the
                // interval, so the path goes to the parent at once.
                listener.onGetAudio(song?._path)
            }
        }

    }


}
