/*
 * Shows a list of videos for merging inside a fragment, with the sort order kept in default shared
 * preferences. onCreate builds the view and toolbar, creates a VideoListManagerImpl with the
 * stored sort type, listens to it and then adds the list fragment. Each list update from the
 * manager is filtered by the search text or restored in full, then passed to the fragment that
 * registered through registerListener. Long-press actions on a video are sent to LongPressOptions
 * for share, rename or delete.
 */
package com.caldarel.xillivideoeditor.activities.merge;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.caldarel.xillivideoeditor.R;
import com.caldarel.xillivideoeditor.activities.merge.views.VideoListingViewImpl;
import com.caldarel.xillivideoeditor.utils.longpressmenuoptions.LongPressOptions;
import com.caldarel.xillivideoeditor.utils.manager.VideoListManager;
import com.caldarel.xillivideoeditor.utils.manager.VideoListManagerImpl;
import com.caldarel.xillivideoeditor.utils.manager.VideoSearch;
import com.caldarel.xillivideoeditor.utils.manager.VideoUserInteraction;
import com.caldarel.xillivideoeditor.utils.manager.pojo.VideoListInfo;

import java.util.ArrayList;
import java.util.Objects;

public class MergeListingActivity extends AppCompatActivity implements
        VideoListManager.VideoListManagerListener, VideoUserInteraction {

    public static final int SHARE_VIDEO = 0;
    public static final int DELETE_VIDEO = 1;
    public static final int RENAME_VIDEO = 2;

    /**
     * Sort type codes passed to VideoListManagerImpl and stored in preferences; DATE_DESC is used
     * when nothing has been stored yet.
     */
    public static final int NAME_ASC = 0;
    public static final int NAME_DESC = 1;
    public static final int DATE_ASC = 2;
    public static final int DATE_DESC = 3;
    public static final int SIZE_ASC = 4;
    public static final int SIZE_DESC = 5;

    /**
     * Key for the chosen sort type in default shared preferences, read in onCreate and written by
     * updateSharedPreferenceAndGetNewList.
     */
    private static final String SORT_TYPE_PREFERENCE_KEY = "sort_type";
    private Menu menuglobal;
    boolean mIsInSearchMode;
    String mSearchText;
    private int mSortingType;
    /**
     * Time of the last accepted click in elapsedRealtime milliseconds; starting at zero lets the
     * first click through.
     */
    private long mLastClickTime = 0;
    VideoListingViewImpl mVideoListingViewImpl;
    VideoListManagerImpl mVideoListManagerImpl;
    VideoListInfo mVideoListInfo;

    ViewPager mViewPager;
    private TextView mTitle;
    private Toolbar mToolbar;

    String camefrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVideoListingViewImpl = new VideoListingViewImpl(this,null);

        setContentView(mVideoListingViewImpl.getRootView());
        mToolbar =mVideoListingViewImpl.getToolbar();
        mTitle = mToolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(mToolbar);

        ActionBar supportActionBar = getSupportActionBar();
        // Stops with a NullPointerException here if no action bar was set, before the calls below
        // use it.
        Objects.requireNonNull(supportActionBar);
// show the Up button on secondary activity
        supportActionBar.setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
            }
        });

        camefrom = getIntent().getStringExtra("FromSelectMusic");

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        mSortingType = preferences.getInt(SORT_TYPE_PREFERENCE_KEY, DATE_DESC);

        mVideoListManagerImpl = new VideoListManagerImpl(this, mSortingType);
        mVideoListManagerImpl.registerListener(this);
        ListFragMergeVids mListFragMergeVids=new ListFragMergeVids();
        addFragmentTwo(mListFragMergeVids);

    }

    /**
     * Finishes the activity at once, so the back stack entry added by addFragmentTwo is never
     * popped by a back press.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Saves the sort type before asking the manager to fetch again, so the next onCreate starts
     * with the same order; apply writes in the background.
     */
    private void updateSharedPreferenceAndGetNewList(int updatedSortingType) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(SORT_TYPE_PREFERENCE_KEY , updatedSortingType);
        editor.apply();
        mVideoListManagerImpl.getVideosWithNewSorting(updatedSortingType);
    }

    /**
     * Set only by registerListener; while it is null, fetchVideoListMerge does nothing.
     */
    ListFragMergeVids mListFragmentMerge;

    @Override
    public void onVideoListUpdate(VideoListInfo videoListInfo) {

        mVideoListInfo = videoListInfo;

        // In search mode the shown lists are rebuilt from the backup lists by mSearchText, so the
        // backups stay the unfiltered source for later searches.
        if (mIsInSearchMode) {
            mVideoListInfo.setVideosList(VideoSearch.SearchResult(mSearchText,
                    videoListInfo.getVideoListBackUp()));

            mVideoListInfo.setFolderListHashMap(VideoSearch.SearchResult(mSearchText,
                    videoListInfo.getFolderListHashMapBackUp()));
        } else {

            // Outside search mode the full backup is copied back into the same list and map
            // objects instead of replacing them.
            if (mVideoListInfo.getVideosList() != null) {
                mVideoListInfo.getVideosList().clear();
            }

            mVideoListInfo.getVideosList().addAll(mVideoListInfo.getVideoListBackUp());

            if (mVideoListInfo.getFolderListHashMap() != null) {
                mVideoListInfo.getFolderListHashMap().clear();
            }
            mVideoListInfo.getFolderListHashMap().putAll(mVideoListInfo.getFolderListHashMapBackUp());
        }


        fetchVideoListMerge();
    }

    /**
     * Binds only when a fragment has registered and a list has arrived; registering does not call
     * this, so a list that arrives earlier waits for the next update.
     */
    public void fetchVideoListMerge()
    { if(mListFragmentMerge!=null) {
        if (mVideoListInfo != null) {
            mListFragmentMerge.bindVideoList(mVideoListInfo);
        }
    }
    }

    public void registerListener(ListFragMergeVids mListFragmentMerge) {

        this.mListFragmentMerge = mListFragmentMerge;
    }

    @Override
    public void onVideoSelectedArray(ArrayList<String> videoObjects, int position) {
        // Only debounces clicks; selection is not handled here
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
            return;
        }
        // Only an accepted click moves the window: with one accepted at 5000 ms, a call at 5600 ms
        // is dropped and one at 6000 ms passes, since the gap is not below 1000.
        mLastClickTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onVideoSelectedArrayFolder(ArrayList<String> videoObjects, int position) {
        // Only debounces clicks; selection is not handled here
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
            return;
        }
        // Uses the same 1000 ms window and the same mLastClickTime as onVideoSelectedArray, so a
        // click of either kind blocks the other.
        mLastClickTime = SystemClock.elapsedRealtime();
    }


    public VideoListingViewImpl getVideoListActivityView() {
        return mVideoListingViewImpl;
    }

    @Override
    public void onVideoLongPressed(String path, int menuItemId) {

        switch (menuItemId) {

            case R.id.long_press_menu_share:
                LongPressOptions.shareFile(this, path);
                break;

            case R.id.long_press_menu_rename:

                // The title is looked up by file path in the current list info.
                String videoTitle = mVideoListInfo.getVideoTitleHashMap().get(path);
                String prefix = videoTitle;
                String ext = "";

                // Splits at the last dot, and only when i > 0: "clip.final.mp4" gives prefix
                // "clip.final" and ext ".mp4", while ".hidden" stays whole as prefix with an empty
                // ext.
                int i = videoTitle.lastIndexOf('.');
                if (i > 0) {
                    prefix = videoTitle.substring(0, i);
                    ext = videoTitle.substring(i, videoTitle.length());
                }
                // Passes the media id looked up by path, along with the manager.
                LongPressOptions.renameFile(this, prefix, path, ext,
                        mVideoListInfo.getVideoIdHashMap().get(path), mVideoListManagerImpl);

                break;

            case R.id.long_press_menu_delete:

                LongPressOptions.deleteFile(this, path, mVideoListInfo.getVideoIdHashMap().get(path),
                        mVideoListManagerImpl);

                Log.d("devlog123","we are here");

                break;
        }


    }

    /**
     * Replaces whatever is in the secondlayout container and adds the change to the back stack
     * under "fragMergeList"; commitAllowingStateLoss does not throw if state has already been
     * saved, but the transaction can then be lost.
     */
    private void addFragmentTwo(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = Objects.requireNonNull(fragmentManager).beginTransaction();
        transaction.replace(R.id.secondlayout, fragment,"fragMergeList");
        transaction.addToBackStack("fragMergeList");
        transaction.commitAllowingStateLoss();
    }


}
