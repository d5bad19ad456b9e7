/*
 * Callback through which a list row reports a click and its position.
 */
package com.zhihu.matisse.listener;

import android.view.View;

public interface RecyclerViewClickListener {
    void onClick(View view, int position);
}
