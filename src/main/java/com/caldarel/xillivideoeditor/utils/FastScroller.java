/*
 * Fast scroller beside a RecyclerView: a handle that follows the list's scroll position and can be
 * dragged to jump through the list, with a bubble showing the text that the list's adapter (a
 * BubbleTextGetter) gives for the position reached. The layout places it over the list's right edge.
 */
package com.caldarel.xillivideoeditor.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldarel.xillivideoeditor.R;
import com.caldarel.xillivideoeditor.activities.interfaces.BubbleTextGetter;

public class FastScroller extends LinearLayout {
    private final TextView bubble;
    private final View handle;
    private RecyclerView recyclerView;
    private int height;

    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            // While a drag holds the handle selected, the list's own scrolling must not move the
            // handle; the finger places it instead.
            if (handle.isSelected()) {
                return;
            }
            // The scrollable distance is range minus extent, and the scrolled fraction becomes a y
            // in this view. Range 5000, extent 1000 and offset 2000 give 2000 / 4000 = 0.5, so y =
            // height / 2. A list that fits on screen gives 0, and the handle stays at the top.
            int scrollable = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
            setPosition(scrollable > 0 ? height * (float) rv.computeVerticalScrollOffset() / scrollable : 0f);
        }
    };

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setClipChildren(false);
        LayoutInflater.from(context).inflate(R.layout.view_fast_scroller, this, true);
        bubble = findViewById(R.id.fastscroller_bubble);
        handle = findViewById(R.id.fastscroller_handle);
    }

    /**
     * Needed before the first touch, since dragging reads recyclerView. The list's adapter must
     * implement BubbleTextGetter and its layout manager must be a LinearLayoutManager, or the
     * casts below throw.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(onScrollListener);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch left of the handle's x is declined, so it reaches the views beneath.
                // Declining ACTION_DOWN also keeps the rest of that gesture away from this view.
                if (event.getX() < handle.getX()) {
                    return false;
                }
                handle.setSelected(true);
                bubble.setVisibility(VISIBLE);
                // falls through: the list jumps to the touched place at once
            case MotionEvent.ACTION_MOVE:
                setPosition(event.getY());
                setRecyclerViewPosition(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handle.setSelected(false);
                bubble.setVisibility(INVISIBLE);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void setRecyclerViewPosition(float y) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        int itemCount = adapter.getItemCount();
        // The touched fraction of the height picks the item: y 300 of height 600 with 40 items
        // gives 20. Clamping keeps the first and last items reachable when the finger leaves the
        // view.
        int target = Math.max(0, Math.min(itemCount - 1, (int) (y / height * itemCount)));
        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(target, 0);
        bubble.setText(((BubbleTextGetter) adapter).getTextToShowInBubble(target));
    }

    private void setPosition(float y) {
        float proportion = y / height;
        int handleRange = height - handle.getHeight();
        // The handle's top moves over height minus its own height, so it never leaves the view:
        // height 600, handle 60 and proportion 0.5 give y 270. The bubble uses its own height the
        // same way.
        handle.setY(Math.max(0, Math.min(handleRange, (int) (handleRange * proportion))));
        int bubbleRange = height - bubble.getHeight();
        bubble.setY(Math.max(0, Math.min(bubbleRange, (int) (bubbleRange * proportion))));
    }
}
