/*
 * Lists the videos of one folder and opens the trimmer for the video the user taps. onCreate first
 * reads the extras sent by VideosFoldersActivity: the folder name, the path list and the
 * MediaStore details. It then builds the toolbar and attaches a VideosListAdapter over the details
 * list. Taps come back through onItemClick with the video's path, which is forwarded to
 * VideoTrimmerActivity.
 */
package com.caldarel.xillivideoeditor.activities

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.caldarel.xillivideoeditor.R
import com.caldarel.xillivideoeditor.activities.trim.VideoTrimmerActivity
import com.caldarel.xillivideoeditor.adapters.VideosListAdapter
import com.caldarel.xillivideoeditor.fragments.SavedVideosFrag
import com.caldarel.xillivideoeditor.models.VideoDetailsModel
import com.caldarel.xillivideoeditor.utils.LinearLayoutManagerWrapper

class VideosListActivity : AppCompatActivity(), VideosListAdapter.ItemClickListener {

    var videosAdapter: VideosListAdapter?=null
    var plc: String?=null
    private var fromWhereTwo: Int = 0


    private var mAppBarLayout: AppBarLayout? = null
    private var mToolbar: Toolbar? = null
    private var mTitle: TextView? = null
    var folderName: String? = null
    var listPathFromFolders: ArrayList<String>? = null
    var listDetails: ArrayList<VideoDetailsModel>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_videos_list)
        // Falls back to 0 when the extra is absent, which is the case when launched from
        // VideosFoldersActivity, since it does not put this key.
        fromWhereTwo = intent.getIntExtra("EditNumberTwo", 0)
        folderName = intent.getStringExtra("FolderName")
        listPathFromFolders = intent.getStringArrayListExtra("arrayListVideos")
        // The adapter's rows come from this details list; if the extra is missing, it is null.
        listDetails = intent.getParcelableArrayListExtra<VideoDetailsModel>("arrayListVideosDetails")
        mAppBarLayout = findViewById<View>(R.id.appBarLayout) as AppBarLayout
        mToolbar = findViewById<View>(R.id.tool_bar) as Toolbar
        mTitle = mToolbar!!.findViewById<View>(R.id.toolbar_title) as TextView
        setSupportActionBar(mToolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        mToolbar!!.setNavigationIcon(R.drawable.ic_back)
        // The toolbar shows the folder name passed by the caller, not a fixed title.
        mTitle!!.text = folderName
        mToolbar!!.setNavigationOnClickListener(View.OnClickListener { finish() })

        val recyclerView = findViewById<RecyclerView>(R.id.expandablelistview)
        // The adapter receives the details list and a newly created SavedVideosFrag.
        videosAdapter = VideosListAdapter(this, listDetails,SavedVideosFrag())


        // LinearLayoutManagerWrapper is used here, where the folder screen uses a plain
        // LinearLayoutManager.
        recyclerView.layoutManager = LinearLayoutManagerWrapper(this)
        videosAdapter!!.setClickListener(this)
        recyclerView.adapter = videosAdapter
    }

    override fun onItemClick(view: View?, position: Int, s: String) {
        // An empty path opens nothing, so a row without a path is ignored.
        if (!TextUtils.isEmpty(s)) {
            val bundle = Bundle()
            // The path is passed inside a Bundle under the key "video-file-path".
            bundle.putString("video-file-path", s)
            var intent = Intent(this, VideoTrimmerActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        }
    }
}
