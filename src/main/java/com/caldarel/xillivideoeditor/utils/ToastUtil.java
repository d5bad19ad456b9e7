/*
 * Shows short or long toasts from any thread by posting the Toast creation to
 * UIThreadUtil.runOnUiThread. A null context, or empty or null text, makes these methods return
 * silently.
 */
package com.caldarel.xillivideoeditor.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtil {

    public static void show(Context context, CharSequence charSequence) {
        if (context != null && !TextUtils.isEmpty(charSequence)) {
            // The toast is built inside the posted lambda, so creation and show both happen on the
            // UI thread.
            UIThreadUtil.runOnUiThread(() -> Toast.makeText(context, charSequence, Toast.LENGTH_SHORT).show());
        }
    }

    public static void show(Context context, int res) {
        // The int overload checks only the context; it does not validate the resource id.
        if (context == null) {
            return;
        }
        UIThreadUtil.runOnUiThread(() -> Toast.makeText(context, res, Toast.LENGTH_SHORT).show());
    }

    public static void longShow(Context context, CharSequence charSequence) {
        if (context != null && !TextUtils.isEmpty(charSequence)) {
            UIThreadUtil.runOnUiThread(() -> Toast.makeText(context, charSequence, Toast.LENGTH_LONG).show());
        }
    }
}
