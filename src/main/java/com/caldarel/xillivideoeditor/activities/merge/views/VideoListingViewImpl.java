/*
 * The view of MergeListingActivity: a toolbar holding the title and the secondlayout container
 * that the video list fragment goes into.
 */
package com.caldarel.xillivideoeditor.activities.merge.views;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.caldarel.xillivideoeditor.R;
import com.caldarel.xillivideoeditor.activities.merge.ViewMvp;

public class VideoListingViewImpl implements ViewMvp {

    private final View mRootView;

    public VideoListingViewImpl(Context context, ViewGroup container) {
        mRootView = LayoutInflater.from(context).inflate(R.layout.activity_merge_listing, container, false);
    }

    public Toolbar getToolbar() {
        return mRootView.findViewById(R.id.merge_tool_bar);
    }

    /** The view keeps no state of its own. */
    @Override
    public Bundle getViewState() {
        return null;
    }

    @Override
    public View getRootView() {
        return mRootView;
    }
}
