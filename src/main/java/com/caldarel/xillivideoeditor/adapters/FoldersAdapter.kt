/*
 * Shows a list of folders, one row per path in mFolderNames. Each row shows the last path segment
 * as the title, the rest of the path beneath it, and a count taken from mFolderListHaspMap. Data
 * arrives through bindVideoList, which only stores references, and the adapter reports zero rows
 * until a non-null name list is bound. Row taps go through ViewHolder.onClick to the listener set
 * with setClickListener, and getItem maps that position back to a path.
 */
package com.caldarel.xillivideoeditor.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.caldarel.xillivideoeditor.R
import com.caldarel.xillivideoeditor.utils.manager.pojo.VideoListInfo
import java.util.ArrayList
import java.util.HashMap

class FoldersAdapter (context: Context) : RecyclerView.Adapter<FoldersAdapter.ViewHolder>() {

    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    private var mClickListener: ItemClickListener? = null
    private var mVideoListInfo: VideoListInfo? = null
    var mFolderNames: ArrayList<String>? = null

    /**
     * Keyed by the full folder path as it appears in mFolderNames; the size of each value list is
     * the count shown in that folder's row.
     */
    var mFolderListHaspMap: HashMap<String, ArrayList<String>>? = null


    var titleNames: ArrayList<String>? = null

    // inflates the row layout from xml when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = mInflater.inflate(R.layout.tab_folderlist_parent, parent, false)
        return ViewHolder(view)
    }

    /**
     * Replaces all three references without calling notifyDataSetChanged, so visible rows change
     * only after the caller notifies the adapter.
     */
    fun bindVideoList(
        folderListHashMap: HashMap<String, ArrayList<String>>?,
        folderNames: ArrayList<String>?,
        videoListInfo: VideoListInfo?
    ) {
        mFolderListHaspMap = folderListHashMap
        mFolderNames = folderNames
        mVideoListInfo = videoListInfo

    }

    // binds the data to the TextView in each row
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val folderPath = mFolderNames!![position]
        // For "/storage/DCIM/Camera" lastSlash is 13, so the title becomes "Camera" and the
        // subtitle "/storage/DCIM"; with no slash lastSlash is -1, and the whole string is used
        // for both.
        val lastSlash: Int = folderPath.lastIndexOf("/")
        folderPath.substring(lastSlash + 1).apply {
            holder.parent_txtView!!.text = this
        }

        var folderPathSubString: String? = null
        try {
            folderPathSubString = if (lastSlash != -1) {
                folderPath.substring(0, lastSlash)
            } else {
                folderPath
            }
        } catch (e: StringIndexOutOfBoundsException) {
            Log.e("StringIndexoutashit", "FolderListadapter 145 " + e.localizedMessage)
        }
        holder.folderPath_txtView!!.text = folderPathSubString
        // Looks up by the unsplit path; a folder missing from the map leaves the count text null.
        holder.folderVideoCount?.text = mFolderListHaspMap?.get(folderPath)?.size?.toString()
    }


    // total number of rows
    override fun getItemCount(): Int {
        return mFolderNames?.size ?: 0
    }

    // stores and recycles views as they are scrolled off screen
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var folder: ImageView? = itemView.findViewById(R.id.gridview_image)
        var folderVideoCount: TextView? = itemView.findViewById(R.id.gridview_text)
        var folderPath_txtView: TextView? = itemView.findViewById(R.id.folder_path)
        var parent_txtView: TextView? = itemView.findViewById(R.id.parent_txt)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            if (mClickListener != null) mClickListener!!.onItemClick(view, adapterPosition)
        }

    }
    // allows clicks events to be caught
    fun setClickListener(itemClickListener: ItemClickListener?) {
        mClickListener = itemClickListener
    }

    // receives item click events
    interface ItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }
    // convenience method for getting data at click position
    fun getItem(id: Int): String {
        // Assumes bindVideoList supplied a non-null list and that id is in range; otherwise it
        // throws.
        return mFolderNames!![id]
    }

}
