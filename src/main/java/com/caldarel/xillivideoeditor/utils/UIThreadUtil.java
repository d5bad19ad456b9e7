/*
 * Posts work to the main thread through a main-looper Handler.
 */
package com.caldarel.xillivideoeditor.utils;

import android.os.Handler;
import android.os.Looper;

public class UIThreadUtil {
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void runOnUiThread(Runnable runnable) {
        sHandler.post(runnable);
    }
}
