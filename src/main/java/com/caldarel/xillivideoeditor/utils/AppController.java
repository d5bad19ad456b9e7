/*
 * The app's Application. It hands StorageUtil the context its cache directory comes from, before
 * any activity (or Constants.OUTPUT_PATH) needs it, and counts player openings for the rate-us
 * dialog.
 */
package com.caldarel.xillivideoeditor.utils;

import android.app.Application;

public class AppController extends Application {

    /** Raised on each opening of a player; the players show the rate-us dialog at 1 and 5 and reset it at 8. */
    public static int rateusDialogCheck = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        StorageUtil.init(this);
    }
}
