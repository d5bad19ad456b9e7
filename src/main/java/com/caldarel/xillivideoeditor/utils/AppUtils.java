/*
 * Shows and hides views for the home screen's native ad.
 */
package com.caldarel.xillivideoeditor.utils;

import android.view.View;

public class AppUtils {

    public static void show(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void invisible(View view) {
        view.setVisibility(View.INVISIBLE);
    }
}
