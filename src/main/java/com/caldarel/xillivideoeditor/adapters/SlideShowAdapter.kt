package com.caldarel.xillivideoeditor.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.caldarel.xillivideoeditor.R
import java.io.File

/** The slideshow's images in a grid; the list is SlideShowActivity's own, so changes here are its changes. */
class SlideShowAdapter(private val context: Context, private val paths: ArrayList<String>) :
    RecyclerView.Adapter<SlideShowAdapter.ViewHolder>() {
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    private var mClickListener: ItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(mInflater.inflate(R.layout.item_slideshow_image, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Glide.with(context).load(File(paths[position])).into(holder.imageView)
    }

    override fun getItemCount(): Int {
        return paths.size
    }

    // Called by MovieTouchHelper as an image is dragged over another: moves it there in the list.
    fun onItemMove(fromPosition: Int, toPosition: Int) {
        paths.add(toPosition, paths.removeAt(fromPosition))
        notifyItemMoved(fromPosition, toPosition)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val imageView: ImageView = itemView.findViewById(R.id.imgSlide)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            mClickListener?.onItemClick(view, bindingAdapterPosition)
        }
    }

    fun setClickListener(itemClickListener: ItemClickListener?) {
        mClickListener = itemClickListener
    }

    // receives item click events (SlideShowActivity removes the image)
    interface ItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }
}
