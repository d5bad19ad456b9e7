/*
 * Receives the folder map (folder path to its video paths) with the folder names in display order.
 */
package com.caldarel.xillivideoeditor.utils.manager;

import com.caldarel.xillivideoeditor.utils.manager.pojo.VideoListInfo;

import java.util.ArrayList;
import java.util.HashMap;

public interface FolderListInterface {

    void bindVideoList(HashMap<String, ArrayList<String>> folderListHashMap,
                       ArrayList<String> folderNames, VideoListInfo videoListInfo);
}
