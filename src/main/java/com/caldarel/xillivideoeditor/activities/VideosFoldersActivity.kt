/*
 * Shows the device's video folders in a list and opens the videos of the folder the user taps.
 * onCreate reads the saved sort type, attaches the FoldersAdapter and registers with a
 * VideoListManagerImpl built with that sort type. The manager reports each result to
 * onVideoListUpdate. That method filters or restores the folder map from its backups, then goes
 * through fetchFolderList to bindVideoList, which sorts the folder keys and hands them to the
 * adapter. A tap reads the sorted key at that row, queries MediaStore for the videos directly
 * inside that folder and starts VideosListActivity with them.
 */
package com.caldarel.xillivideoeditor.activities

import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.MediaStore
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.caldarel.xillivideoeditor.R
import com.caldarel.xillivideoeditor.adapters.FoldersAdapter
import com.caldarel.xillivideoeditor.models.VideoDetailsModel
import com.caldarel.xillivideoeditor.utils.manager.FolderListInterface
import com.caldarel.xillivideoeditor.utils.manager.VideoListFragmentInterface.VideoListFragmentInterface
import com.caldarel.xillivideoeditor.utils.manager.VideoListManager
import com.caldarel.xillivideoeditor.utils.manager.VideoListManagerImpl
import com.caldarel.xillivideoeditor.utils.manager.VideoSearch
import com.caldarel.xillivideoeditor.utils.manager.VideoUserInteraction
import com.caldarel.xillivideoeditor.utils.manager.pojo.VideoListInfo

import java.util.Collections

class VideosFoldersActivity : AppCompatActivity(), VideoListManager.VideoListManagerListener,
    FoldersAdapter.ItemClickListener,
    VideoListFragmentInterface, FolderListInterface, VideoUserInteraction {

    private var mAppBarLayout: AppBarLayout? = null
    private var mToolbar: Toolbar? = null
    private var mTitle: TextView? = null
    lateinit var recyclerviews: RecyclerView
    var mVideoListManagerImpl: VideoListManagerImpl? = null
    /**
     * Loaded from default shared preferences in onCreate and passed to VideoListManagerImpl;
     * defaults to DATE_DESC (3) when nothing is stored.
     */
    private var mSortingType = 0
    private val SORT_TYPE_PREFERENCE_KEY = "sort_type"

    var mVideoListInfo: VideoListInfo? = null
    /**
     * Sorted copy of the folder map's keys; adapter row positions index into this list, so it must
     * stay in the order last given to the adapter.
     */
    var mFolderNames: ArrayList<String>? = null
    var foldersAdapter: FoldersAdapter? = null

    var mIsInSearchMode = false
    var mSearchText: String? = null
    var mCallback: VideoUserInteraction? = null

    companion object {
        // Sort type
        const val NAME_ASC = 0
        const val NAME_DESC = 1
        const val DATE_ASC = 2
        const val DATE_DESC = 3
        const val SIZE_ASC = 4
        const val SIZE_DESC = 5
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_videos_flders)
        mAppBarLayout = findViewById<View>(R.id.appBarLayout) as AppBarLayout
        mToolbar = findViewById<View>(R.id.tool_bar) as Toolbar
        mTitle = mToolbar!!.findViewById<View>(R.id.toolbar_title) as TextView
        setSupportActionBar(mToolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        mToolbar!!.setNavigationIcon(R.drawable.ic_back)
        mTitle!!.text = "Video Folders"
        mToolbar!!.setNavigationOnClickListener(View.OnClickListener { finish() })

        mSortingType = PreferenceManager.getDefaultSharedPreferences(this).getInt(
            SORT_TYPE_PREFERENCE_KEY,
            DATE_DESC
        )

        val recyclerView = findViewById<RecyclerView>(R.id.expandablelistview)
        foldersAdapter = FoldersAdapter(this)


        recyclerView.layoutManager = LinearLayoutManager(this)
        foldersAdapter!!.setClickListener(this)
        recyclerView.adapter = foldersAdapter

        // The manager gets the sort type at construction, and registering this activity is what
        // makes onVideoListUpdate fire.
        mVideoListManagerImpl = VideoListManagerImpl(this, mSortingType)
        mVideoListManagerImpl!!.registerListener(this)

        try {
            mCallback = this
        } catch (e: ClassCastException) {
            throw ClassCastException("$this must implement VideoUserInteraction")
        }

    }

    override fun onItemClick(view: View?, position: Int) {
        var listDetails = ArrayList<VideoDetailsModel>()
        // Relies on mFolderNames having been filled by bindVideoList before any row could be
        // tapped.
        val folderPath = mFolderNames!!.get(position)
        // Keeps the text after the last slash, so "/sdcard/Movies" gives "Movies"; with no slash,
        // lastIndexOf returns -1 and the whole path is kept.
        val folderName = folderPath.substring(folderPath.lastIndexOf("/") + 1)
        // The trailing slash makes the LIKE patterns match entries inside this folder, not a
        // sibling sharing its prefix such as "Movies2".
        val folderVideos = getFolderVideos(this, "$folderPath/")
        if (folderVideos != null) listDetails.addAll(folderVideos)
        // The path list the manager grouped under this folder key; the !! on the next line throws
        // if the key is missing from the map.
        val listPath = mVideoListInfo!!.folderListHashMap.get(mFolderNames!!.get(position))
        mCallback!!.onVideoSelectedArrayFolder(listPath!!, position)
        var i = Intent(this, VideosListActivity::class.java)
        i.putExtra("FolderName", folderName)
        // VideosListActivity reads both lists back under these same keys.
        i.putExtra("arrayListVideos", listPath)
        i.putParcelableArrayListExtra("arrayListVideosDetails", listDetails)
        startActivity(i)
    }


    override fun onVideoSelectedArray(videoPath: ArrayList<String>?, pos: Int) {

    }

    override fun onVideoSelectedArrayFolder(videoPath: ArrayList<String>?, pos: Int) {

    }

    override fun onVideoLongPressed(videoPath: String?, itemId: Int) {

    }


    /**
     * In search mode both lists are rebuilt from their backups through VideoSearch; otherwise they
     * are refilled from the backups. Either way the result is derived from the backups, never from
     * a previously filtered list.
     */
    override fun onVideoListUpdate(videoListInfo: VideoListInfo?) {
        mVideoListInfo = videoListInfo
        if (mIsInSearchMode) {
            /* Filter the backed-up lists by the search text */
            videoListInfo!!.videosList =
                VideoSearch.SearchResult(
                    mSearchText,
                    mVideoListInfo!!.videoListBackUp
                )
            mVideoListInfo!!.folderListHashMap =
                VideoSearch.SearchResult(
                    mSearchText,
                    mVideoListInfo!!.folderListHashMapBackUp
                )
        } else {
            /* Restore the full lists from the backups */
            if (videoListInfo!!.videosList != null) mVideoListInfo!!.videosList.clear()
            mVideoListInfo!!.videosList.addAll(mVideoListInfo!!.videoListBackUp)
            if (mVideoListInfo!!.folderListHashMap != null) mVideoListInfo!!.folderListHashMap.clear()
            mVideoListInfo!!.folderListHashMap.putAll(mVideoListInfo!!.folderListHashMapBackUp)
        }

        /* Update List */
        fetchFolderList()
    }

    private fun fetchFolderList() {
        if (mVideoListInfo != null) bindVideoList(mVideoListInfo!!)
    }

    override fun bindVideoList(videoListInfo: VideoListInfo?) {
        mVideoListInfo = videoListInfo
        mFolderNames = ArrayList<String>()
        mFolderNames!!.addAll(videoListInfo!!.folderListHashMap.keys)
        // Compares only the last path segment, ignoring case, so "/b/apple" sorts before "/a/Zoo".
        // If either key has no slash, or has one only at index 0, the comparator returns -1
        // instead of comparing names.
        Collections.sort(
            mFolderNames,
            Comparator<String> { lhs, rhs ->
                if (lhs.lastIndexOf('/') > 0 && rhs.lastIndexOf('/') > 0) {
                    var lhsFileName = lhs.substring(lhs.lastIndexOf('/') + 1)
                    var rhsFileName = rhs.substring(rhs.lastIndexOf('/') + 1)
                    lhsFileName.compareTo(rhsFileName, ignoreCase = true)
                } else {
                    -1
                }
            })

        bindVideoList(videoListInfo.folderListHashMap, mFolderNames, videoListInfo)
    }

    override fun bindVideoList(
        folderListHashMap: HashMap<String, ArrayList<String>>?,
        folderNames: ArrayList<String>?,
        videoListInfo: VideoListInfo?
    ) {
        // The whole folder list is replaced, so every row is redrawn.
        foldersAdapter!!.bindVideoList(folderListHashMap, folderNames, videoListInfo)
        foldersAdapter!!.notifyDataSetChanged()
    }

    /**
     * Finds the videos whose DATA path matches "folder%" but not "folder%/%". These are files
     * directly in the folder, not in its subfolders. For "/sd/Movies/", "/sd/Movies/a.mp4" is kept
     * and "/sd/Movies/sub/b.mp4" is dropped. The method always returns a list, which is empty when
     * nothing matches or the query returns null.
     */
    fun getFolderVideos(context: Context, folderPath: String?): ArrayList<VideoDetailsModel>? {
        var projection =
            arrayOf(MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA)
        val selection = MediaStore.Video.Media.DATA + " like ? and " + MediaStore.Video.Media.DATA + " not like ? "

        var arrList = ArrayList<VideoDetailsModel>();
        val cursor: Cursor? = context.contentResolver.query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            projection,
            selection,
            arrayOf<String>("$folderPath%", "$folderPath%/%"),
            null
        )
        // moveToFirst is false for an empty result, so the loop body never runs.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Column indexes follow the projection order: 0 is _ID, 1 is TITLE and 2 is DATA.
                val id = cursor.getString(0)
                val title = cursor.getString(1)
                val path = cursor.getString(2)
                arrList.add(VideoDetailsModel(id, title, path))
            } while (cursor.moveToNext())
        }
        // The cursor is closed whether or not it held any rows.
        cursor?.close()
        return arrList
    }

}
