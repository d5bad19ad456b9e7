/*
 * The video thumbnail of the My Studio list: a RoundRectCornerImageView under the name the list
 * layout uses.
 */
package com.caldarel.xillivideoeditor.utils.thumbnailutils;

import android.content.Context;
import android.util.AttributeSet;

import com.caldarel.xillivideoeditor.utils.RoundRectCornerImageView;

public class CustomImageView extends RoundRectCornerImageView {

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
