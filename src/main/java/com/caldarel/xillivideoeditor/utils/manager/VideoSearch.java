/*
 * Filters video paths by file name, or a folder map by folder name, keeping the entries whose name
 * contains the search text, ignoring case.
 */
package com.caldarel.xillivideoeditor.utils.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class VideoSearch {

    public static ArrayList<String> SearchResult(String text, ArrayList<String> videos) {
        ArrayList<String> result = new ArrayList<>();
        for (String path : videos) {
            if (matches(text, path)) result.add(path);
        }
        return result;
    }

    public static HashMap<String, ArrayList<String>> SearchResult(String text,
                                                                  HashMap<String, ArrayList<String>> folders) {
        HashMap<String, ArrayList<String>> result = new HashMap<>();
        for (Map.Entry<String, ArrayList<String>> entry : folders.entrySet()) {
            if (matches(text, entry.getKey())) result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    private static boolean matches(String text, String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT));
    }
}
