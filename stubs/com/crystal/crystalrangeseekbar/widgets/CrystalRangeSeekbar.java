// Stand-in for crystalrangeseekbar's CrystalRangeSeekbar: the app only declares a field of this type, so a bare View.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CrystalRangeSeekbar extends View {
    public CrystalRangeSeekbar(Context context) {
        super(context);
    }

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
