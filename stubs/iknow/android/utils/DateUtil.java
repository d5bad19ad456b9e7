// Stand-in for iknow's Android-Video-Trimmer utils DateUtil: formats a time in seconds.
package iknow.android.utils;

import java.util.Locale;

public class DateUtil {

    /** "mm:ss", or "hh:mm:ss" from one hour on; ffmpeg accepts both as a time. */
    public static String convertSecondsToTime(long seconds) {
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        return hours > 0
                ? String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs)
                : String.format(Locale.US, "%02d:%02d", minutes, secs);
    }
}
