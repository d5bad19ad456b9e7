/*
 * Shows a list of feature cells, each pairing titles[i] with the drawable id imageIds[i], and
 * forwards cell taps to an ItemClickListener. The row count comes from titles alone, so the two
 * lists are expected to be parallel and equally long. getItem returns the title for a clicked
 * position.
 */
package com.caldarel.xillivideoeditor.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.caldarel.xillivideoeditor.R
import java.util.ArrayList

class SelectionAdapter (private val context: Context, private val titles: ArrayList<String>, private val imageIds: ArrayList<Int>) : RecyclerView.Adapter<SelectionAdapter.ViewHolder>(){
        private val mInflater: LayoutInflater = LayoutInflater.from(context)
        private var mClickListener: ItemClickListener? = null

        // inflates the cell layout from xml when needed
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view: View = mInflater.inflate(R.layout.layout_bottom_item_feature, parent, false)
            return ViewHolder(view)
        }

        // binds the data to textview in each cell
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Any exception here is swallowed: if imageIds is shorter than titles, the text is set
            // but the image keeps whatever the recycled view last showed.
            try {
                holder.textView.setText(titles[position])
                holder.imageView.setImageResource(imageIds[position])
            } catch (e: Exception) {
            }
        }

        override fun getItemCount(): Int {
            return titles.size
        }

        // stores and recycles views as they are scrolled off screen
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
            var imageView: ImageView
            var textView: TextView

            init {
                imageView = itemView.findViewById(R.id.img_features)
                textView = itemView.findViewById(R.id.text_features)
                itemView.setOnClickListener(this)
            }

            override fun onClick(view: View) {
                // Passes adapterPosition as it stands at the moment of the tap, not a position
                // captured at bind time.
                if (mClickListener != null) mClickListener!!.onItemClick(view, adapterPosition)
            }
        }

        // convenience method for getting data at click position
        fun getItem(id: Int): String {
            // Throws IndexOutOfBoundsException when id is outside titles.
            return titles[id]
        }

        // allows clicks events to be caught
        fun setClickListener(itemClickListener: ItemClickListener?) {
            mClickListener = itemClickListener
        }

        // receives item click events
        interface ItemClickListener {
            fun onItemClick(view: View?, position: Int)
        }
    }
