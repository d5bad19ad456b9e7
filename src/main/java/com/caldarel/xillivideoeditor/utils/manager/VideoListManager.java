/*
 * Loads the device's videos and reports each new list to the registered listener.
 */
package com.caldarel.xillivideoeditor.utils.manager;

import com.caldarel.xillivideoeditor.utils.manager.pojo.VideoListInfo;

public interface VideoListManager {

    void registerListener(VideoListManagerListener listener);

    void getVideosWithNewSorting(int sortType);

    interface VideoListManagerListener {
        void onVideoListUpdate(VideoListInfo videoListInfo);
    }
}
