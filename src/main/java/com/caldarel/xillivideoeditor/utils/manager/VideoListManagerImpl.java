/*
 * Queries MediaStore's external videos in the given sort order off the main thread and delivers
 * the resulting VideoListInfo to the registered listener on the main thread. The first load starts
 * in the constructor; getVideosWithNewSorting loads again, also after a file is renamed or deleted.
 */
package com.caldarel.xillivideoeditor.utils.manager;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.caldarel.xillivideoeditor.utils.manager.pojo.VideoListInfo;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class VideoListManagerImpl implements VideoListManager {

    /** SQL orders for the sort codes NAME_ASC(0) .. SIZE_DESC(5). */
    private static final String[] SORT_ORDERS = {
            MediaStore.Video.Media.DISPLAY_NAME + " COLLATE NOCASE ASC",
            MediaStore.Video.Media.DISPLAY_NAME + " COLLATE NOCASE DESC",
            MediaStore.Video.Media.DATE_ADDED + " ASC",
            MediaStore.Video.Media.DATE_ADDED + " DESC",
            MediaStore.Video.Media.SIZE + " ASC",
            MediaStore.Video.Media.SIZE + " DESC"};

    private final Context mContext;
    private int mSortType;
    private VideoListManagerListener mListener;

    public VideoListManagerImpl(Context context, int sortType) {
        mContext = context.getApplicationContext();
        getVideosWithNewSorting(sortType);
    }

    @Override
    public void registerListener(VideoListManagerListener listener) {
        mListener = listener;
    }

    public int getSortType() {
        return mSortType;
    }

    @Override
    public void getVideosWithNewSorting(int sortType) {
        mSortType = sortType;
        Observable.fromCallable(() -> queryVideos(SORT_ORDERS[sortType]))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(info -> {
                    if (mListener != null) mListener.onVideoListUpdate(info);
                });
    }

    private VideoListInfo queryVideos(String sortOrder) {
        VideoListInfo info = new VideoListInfo();
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATA};
        try (Cursor cursor = mContext.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, sortOrder)) {
            while (cursor != null && cursor.moveToNext()) {
                info.addVideo(cursor.getString(2), cursor.getString(1), cursor.getInt(0));
            }
        }
        return info;
    }
}
