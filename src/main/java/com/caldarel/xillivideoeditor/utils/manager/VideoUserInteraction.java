/*
 * Taps and long-press menu picks on the video lists, reported to the host activity.
 */
package com.caldarel.xillivideoeditor.utils.manager;

import java.util.ArrayList;

public interface VideoUserInteraction {

    void onVideoSelectedArray(ArrayList<String> videos, int position);

    void onVideoSelectedArrayFolder(ArrayList<String> videos, int position);

    void onVideoLongPressed(String path, int menuItemId);
}
