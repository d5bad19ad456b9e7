package com.caldarel.xillivideoeditor.activities.addfilters

import com.daasuu.gpuv.egl.filter.GlFilter

/** Sets the strength of a filter from the seek bar's progress (0–100). */
fun interface FilterAdjuster {
    fun adjust(filter: GlFilter?, percentage: Int)
}
