/*
 * Working directory of the FFmpeg features: the app's external cache directory, or the internal
 * one when external storage is not mounted. AppController.onCreate hands over the application
 * context through init().
 */
package com.caldarel.xillivideoeditor.utils;

import android.content.Context;

import java.io.File;

public class StorageUtil {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /** An existing directory, without a trailing separator. */
    public static String getCacheDir() {
        File dir = sContext.getExternalCacheDir();
        if (dir == null) {
            dir = sContext.getCacheDir();
        }
        return dir.getAbsolutePath();
    }
}
