package com.caldarel.xillivideoeditor.activities.addfilters.widget

import android.content.Context
import android.widget.FrameLayout

/**
 * Holds the filter preview. Given an exact height (a portrait video, MATCH_PARENT) it keeps it;
 * otherwise (a landscape video, WRAP_CONTENT) it takes a 16:9 frame of its width.
 */
class MovieWrapperViewPortrait(context: Context) : FrameLayout(context) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        } else {
            val height = MeasureSpec.getSize(widthMeasureSpec) / 16 * 9
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        }
    }
}
