/*
 * GridLayoutManager without predictive item animations, which avoids the "Inconsistency detected"
 * crash when an adapter's data changes while a layout pass is pending.
 */
package com.caldarel.xillivideoeditor.utils;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

public class GridLayoutManagerRV extends GridLayoutManager {

    public GridLayoutManagerRV(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
