/*
 * Formats a byte count for the size labels of the My Studio lists.
 */
package com.caldarel.xillivideoeditor.utils;

import java.util.Locale;

public class Converters {

    /** "1572864" gives "1.50 MB". */
    public static String BytesToMb(String bytes) {
        return String.format(Locale.getDefault(), "%.2f MB", Long.parseLong(bytes) / (1024f * 1024f));
    }
}
