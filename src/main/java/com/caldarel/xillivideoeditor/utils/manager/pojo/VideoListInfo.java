/*
 * One load of the device's videos: the shown video paths and folder map (folder path to its video
 * paths), their unfiltered backups that searches start from, and each video's file name and
 * MediaStore id by path.
 */
package com.caldarel.xillivideoeditor.utils.manager.pojo;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoListInfo {

    private ArrayList<String> mVideosList = new ArrayList<>();
    private final ArrayList<String> mVideoListBackUp = new ArrayList<>();
    private HashMap<String, ArrayList<String>> mFolderListHashMap = new HashMap<>();
    private final HashMap<String, ArrayList<String>> mFolderListHashMapBackUp = new HashMap<>();
    private final HashMap<String, String> mVideoTitleHashMap = new HashMap<>();
    private final HashMap<String, Integer> mVideoIdHashMap = new HashMap<>();

    /** Adds a video in list order to the backups and the title and id maps. */
    public void addVideo(String path, String title, int id) {
        mVideoListBackUp.add(path);
        String folder = path.substring(0, Math.max(path.lastIndexOf('/'), 0));
        ArrayList<String> folderVideos = mFolderListHashMapBackUp.get(folder);
        if (folderVideos == null) {
            folderVideos = new ArrayList<>();
            mFolderListHashMapBackUp.put(folder, folderVideos);
        }
        folderVideos.add(path);
        mVideoTitleHashMap.put(path, title);
        mVideoIdHashMap.put(path, id);
    }

    public ArrayList<String> getVideosList() {
        return mVideosList;
    }

    public void setVideosList(ArrayList<String> videosList) {
        mVideosList = videosList;
    }

    public ArrayList<String> getVideoListBackUp() {
        return mVideoListBackUp;
    }

    public HashMap<String, ArrayList<String>> getFolderListHashMap() {
        return mFolderListHashMap;
    }

    public void setFolderListHashMap(HashMap<String, ArrayList<String>> folderListHashMap) {
        mFolderListHashMap = folderListHashMap;
    }

    public HashMap<String, ArrayList<String>> getFolderListHashMapBackUp() {
        return mFolderListHashMapBackUp;
    }

    public HashMap<String, String> getVideoTitleHashMap() {
        return mVideoTitleHashMap;
    }

    public HashMap<String, Integer> getVideoIdHashMap() {
        return mVideoIdHashMap;
    }
}
