/*
 * The device's videos in MergeListingActivity. On creating its view it registers with the activity
 * and asks for the list; every list the activity binds is shown. Text typed in the search box puts
 * the activity in search mode and the list is filtered again from the unfiltered backup. A tap is
 * reported as onVideoSelectedArray; a long press or the options icon opens the share/rename/delete
 * menu, whose pick goes to onVideoLongPressed.
 */
package com.caldarel.xillivideoeditor.activities.merge;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.caldarel.xillivideoeditor.R;
import com.caldarel.xillivideoeditor.utils.Converters;
import com.caldarel.xillivideoeditor.utils.LinearLayoutManagerWrapper;
import com.caldarel.xillivideoeditor.utils.manager.VideoListFragmentInterface.VideoListFragmentInterface;
import com.caldarel.xillivideoeditor.utils.manager.pojo.VideoListInfo;

import java.io.File;
import java.util.ArrayList;

public class ListFragMergeVids extends Fragment implements VideoListFragmentInterface {

    /**
     * Assigned in onCreateView; every listener and click handler goes through it, so none of them
     * may run before the view is created.
     */
    private MergeListingActivity mActivity;
    /**
     * Starts empty, so the list shows no rows until the first bindVideoList; after that the
     * adapter and click handlers read whichever list was stored last.
     */
    private ArrayList<String> mVideos = new ArrayList<>();
    private final VideosAdapter mAdapter = new VideosAdapter();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_merge_list, container, false);
        // requireActivity throws if the fragment is not attached, and the cast fails under any
        // host other than MergeListingActivity.
        mActivity = (MergeListingActivity) requireActivity();
        RecyclerView recyclerView = view.findViewById(R.id.merge_videos_list);
        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(mActivity));
        recyclerView.setAdapter(mAdapter);
        EditText search = view.findViewById(R.id.merge_search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The search text and mode are set on the activity before the update is re-run, so
                // its filtering sees the new text; clearing the box (length 0) leaves search mode.
                mActivity.mSearchText = s.toString();
                mActivity.mIsInSearchMode = s.length() > 0;
                // mVideoListInfo is null until the first fetch has delivered a list, so typing
                // before then only records the text.
                if (mActivity.mVideoListInfo != null) mActivity.onVideoListUpdate(mActivity.mVideoListInfo);
            }
        });
        // Registering before fetching ensures the list produced by the fetch is delivered to this
        // fragment's bindVideoList.
        mActivity.registerListener(this);
        mActivity.fetchVideoListMerge();
        return view;
    }

    @Override
    public void bindVideoList(VideoListInfo videoListInfo) {
        // The whole list is replaced, so every row is rebound rather than notifying single
        // changes.
        mVideos = videoListInfo.getVideosList();
        mAdapter.notifyDataSetChanged();
    }

    private void showMenu(View anchor, String path) {
        PopupMenu popupMenu = new PopupMenu(anchor.getContext(), anchor);
        popupMenu.inflate(R.menu.menu_video_long_press);
        popupMenu.setOnMenuItemClickListener(item -> {
            mActivity.onVideoLongPressed(path, item.getItemId());
            // Returning true marks the menu click as handled.
            return true;
        });
        popupMenu.show();
    }

    private class VideosAdapter extends RecyclerView.Adapter<VideosAdapter.Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.tab_child_folder, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            String path = mVideos.get(position);
            // Shows the name after the last '/', e.g. "/sdcard/a.mp4" gives "a.mp4"; a path with
            // no '/' gives lastIndexOf -1, so substring(0) shows it whole.
            holder.title.setText(path.substring(path.lastIndexOf('/') + 1));
            // File.length is 0 for a file that no longer exists, so such a row shows the converted
            // size of "0".
            holder.size.setText(Converters.BytesToMb(String.valueOf(new File(path).length())));
            Glide.with(holder.thumbnail).load(path).centerCrop().into(holder.thumbnail);
        }

        @Override
        public int getItemCount() {
            return mVideos.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final TextView title;
            final TextView size;
            final ImageView thumbnail;

            Holder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.VideoTitleNew);
                size = itemView.findViewById(R.id.VideoSizeNew);
                thumbnail = itemView.findViewById(R.id.VideoThumbnailNew);
                // The position is read when the row is tapped, not when it was bound, so a
                // recycled holder reports its current row; the whole list goes along with the
                // index.
                itemView.setOnClickListener(v -> mActivity.onVideoSelectedArray(mVideos, getAdapterPosition()));
                // Returning true consumes the long press, so no ordinary click follows it.
                itemView.setOnLongClickListener(v -> {
                    showMenu(v, mVideos.get(getAdapterPosition()));
                    return true;
                });
                // The options icon opens the same menu as a long press on the row.
                itemView.findViewById(R.id.OptionsMenuFolderChild).setOnClickListener(
                        v -> showMenu(v, mVideos.get(getAdapterPosition())));
            }
        }
    }
}
