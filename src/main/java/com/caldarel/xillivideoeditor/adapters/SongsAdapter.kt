/*
 * Lists Song entries with album art, title, artist and duration, and lets one row at a time be
 * selected to reveal its use button. Tapping a row stores its position in mLastItemPos and redraws
 * every row, and each bind shows the button only on that row. Tapping the button passes the row's
 * song to ItemClickListener.onSongClick. updateData swaps the list and redraws, and
 * getTextToShowInBubble supplies the first letter of a title for the BubbleTextGetter contract.
 */
package com.caldarel.xillivideoeditor.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.caldarel.xillivideoeditor.R
import com.caldarel.xillivideoeditor.activities.interfaces.BubbleTextGetter
import com.caldarel.xillivideoeditor.models.Song
import com.caldarel.xillivideoeditor.utils.MusicUtils
import com.caldarel.xillivideoeditor.utils.RoundRectCornerImageView
import java.util.ArrayList

class SongsAdapter(
    private val mContext: Context,
    private var mData: ArrayList<Song>?
) : RecyclerView.Adapter<SongsAdapter.ItemHolder>(), BubbleTextGetter {
    private var mClickListener: ItemClickListener? = null
    /**
     * -1 means no row is selected, so every use button starts hidden.
     */
    private var mLastItemPos = -1

    fun updateData(data: ArrayList<Song>?) {
        mData = data
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_songs, parent, false)
        return ItemHolder(view)
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val song = mData?.get(position)
        holder.mDuration.text = if (song != null)
            MusicUtils.makeShortTimeString(
                mContext,
                song._duration / 1000.toLong()
            )
        else
            null
        holder.mSongName.text = song?._title
        holder.mArtistName.text = song?._artist

        // The same drawable is shown while loading and on failure, and resetViewBeforeLoading
        // clears art left over from the song a recycled holder showed before; loaded art is cached
        // in memory.
        ImageLoader.getInstance().displayImage(
            song?.let { MusicUtils.getAlbumArtUri(it._albumId).toString() },
            holder.mSongsImage,
            DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnFail(R.drawable.songdefaultlisticonnew)
                .showImageOnLoading(R.drawable.songdefaultlisticonnew)
                .resetViewBeforeLoading(true).build()
        )
        holder.mUseBtn.setOnClickListener {
            // position is the value captured when this row was bound.
            mClickListener?.onSongClick(
                holder.mUseBtn,
                position,
                mData?.get(position)
            )
        }
        if(position != mLastItemPos){
            holder.mUseBtn.visibility = View.INVISIBLE
        }else holder.mUseBtn.visibility = View.VISIBLE
        // Redraws all rows rather than just the old and new selection, because each bind decides
        // button visibility from mLastItemPos.
        holder.itemView.setOnClickListener{
            mLastItemPos = position
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return mData?.size ?: 0
    }

    override fun getTextToShowInBubble(pos: Int): String {
        // An empty title or an out-of-range pos throws and yields "-".
        return try {
            val c: Char? = mData?.get(pos)?._title?.get(0)
            c.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            "-"
        }
    }

    fun setClickListener(itemClickListener: ItemClickListener?) {
        mClickListener = itemClickListener
    }

    interface ItemClickListener {
        fun onSongClick(view: View?, position: Int, song: Song?)
    }

    class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mSongsImage: RoundRectCornerImageView = itemView.findViewById(R.id.album_art_image_view)
        private var mPopUpMenu: ImageView? = null
        val mSongName: TextView = itemView.findViewById(R.id.song_name)
        val mArtistName: TextView = itemView.findViewById(R.id.artist_name)
        val mDuration: TextView = itemView.findViewById(R.id.song_duration)
        val mUseBtn: ImageButton = itemView.findViewById(R.id.btnUse)


    }
}
