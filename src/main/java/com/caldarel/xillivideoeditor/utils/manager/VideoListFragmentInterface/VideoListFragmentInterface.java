/*
 * Receives a new video list to show.
 */
package com.caldarel.xillivideoeditor.utils.manager.VideoListFragmentInterface;

import com.caldarel.xillivideoeditor.utils.manager.pojo.VideoListInfo;

public interface VideoListFragmentInterface {

    void bindVideoList(VideoListInfo videoListInfo);
}
