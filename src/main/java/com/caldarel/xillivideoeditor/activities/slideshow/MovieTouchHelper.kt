/*
 * Connects RecyclerView drag gestures to SlideShowAdapter.onItemMove, so each step of a drag moves
 * the image one slot in the adapter's list, and with it the slideshow order.
 */
package com.caldarel.xillivideoeditor.activities.slideshow

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.caldarel.xillivideoeditor.adapters.SlideShowAdapter

/** Long-press drag in any direction reorders the slideshow grid; there is no swipe. */
class MovieTouchHelper(private val adapter: SlideShowAdapter?) : ItemTouchHelper.Callback() {

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        return makeMovementFlags(dragFlags, 0)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // Both positions are read at each move, so they already include earlier steps of the same
        // drag. Returning true makes ItemTouchHelper treat the move as done even when adapter is
        // null.
        adapter?.onItemMove(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }
}
