package com.caldarel.xillivideoeditor.adapters

import android.content.Context
import androidx.fragment.app.Fragment
import com.caldarel.xillivideoeditor.models.VideoDetailsModel

/**
 * Video rows (thumbnail, name, size, duration and the share/rename/delete menu) as
 * MyWorkListBannerAdapter renders them for a list of videos only; a tap reports the video's path.
 */
@Suppress("UNCHECKED_CAST")
class VideosListAdapter(context: Context, list: ArrayList<VideoDetailsModel>?, fragment: Fragment) :
    MyWorkListBannerAdapter(context, list as ArrayList<Any>?, list, fragment) {

    interface ItemClickListener : MyWorkListBannerAdapter.ItemClickListener
}
