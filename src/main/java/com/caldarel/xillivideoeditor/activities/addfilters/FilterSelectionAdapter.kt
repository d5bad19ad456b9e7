/*
 * Shows a list of filter choices where each row has a name and an icon loaded by Glide, and
 * highlights the last tapped row. The rows come from the NameModel list passed to the constructor.
 * A tap forwards the position to the listener given through setClickListener, stores the row's
 * adapter position and redraws every row so that only that row gets the dark grey background.
 */
package com.caldarel.xillivideoeditor.activities.addfilters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.caldarel.xillivideoeditor.R
import com.caldarel.xillivideoeditor.adsFragments.OurAdsModel as NameModel

class FilterSelectionAdapter// data is passed into the constructor
    (
    private val context: Context,
    private val arrNameModels: ArrayList<NameModel>
) :
    RecyclerView.Adapter<FilterSelectionAdapter.ViewHolder>() {
    private val mInflater: LayoutInflater
    private var mClickListener: ItemClickListener? = null
    // Position of the highlighted row. It starts at 0, so the first row is highlighted before any
    // tap.
    private var mLastItemPos: Int = 0

    // inflates the row layout from xml when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            mInflater.inflate(R.layout.layout_bottom_item_filters, parent, false)
        return ViewHolder(view)
    }

    // binds the data to the textview in each row
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // A failure while reading the model or loading the icon is only logged, and the background
        // below is still set.
        try {
            val model = arrNameModels[position]
            val name: String = model.categoryName
            val drawables: Int = model.categoryIconDrawable

            holder.textView.text = name

            Glide.with(context).load(drawables).into(holder.imageView)

        } catch (e: java.lang.Exception) {
            Log.e("mTag", "Filter Exception$e")
        }
        // The color is reset on every bind because a recycled view keeps its previous row's
        // background. For example, with mLastItemPos 2, rows 0, 1 and 3 get black and row 2 gets
        // dark grey.
        if (position != mLastItemPos) holder.itemView.setBackgroundColor(
            context.resources.getColor(
                R.color.black
            )
        )
        else holder.itemView.setBackgroundColor(context.resources.getColor(R.color.darkgrey))

    }

    // total number of rows
    override fun getItemCount(): Int {
        return arrNameModels.size
    }

    // stores and recycles views as they are scrolled off screen
    inner class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var imageView: ImageView
        var textView: TextView

        init {
            imageView = itemView.findViewById(R.id.img_features)
            textView = itemView.findViewById(R.id.text_features)
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            // The highlight still moves when no listener is set.
            if (mClickListener != null) mClickListener!!.onItemClick(
                view,
                position
            )

            mLastItemPos = adapterPosition
            // Rebinding every row also turns the previously highlighted row back to black.
            notifyDataSetChanged()
        }
    }

    // Indexes the list directly, so an id outside 0 until itemCount throws.
    fun getItem(id: Int): NameModel {
        return arrNameModels[id]
    }

    // allows clicks events to be caught
    fun setClickListener(itemClickListener: ItemClickListener?) {
        mClickListener = itemClickListener
    }

    interface ItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }

    init {
        // The inflater is built once from the constructor's context and reused by
        // onCreateViewHolder.
        mInflater = LayoutInflater.from(context)
    }
}
