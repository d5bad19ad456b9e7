/*
 * Binds a list of BottomModel items to RecyclerView rows, each showing a thumbnail and a duration
 * text. Thumbnails load through the image engine held by the SelectionSpec singleton. A click on
 * any row is passed, with that row's adapter position, to the listener given to the constructor.
 * Calling updateData swaps in a new list and rebinds every row.
 */
package com.zhihu.matisse.internal.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zhihu.matisse.R;
import com.zhihu.matisse.internal.entity.BottomModel;
import com.zhihu.matisse.internal.entity.SelectionSpec;
import com.zhihu.matisse.listener.RecyclerViewClickListener;

import java.util.ArrayList;
import java.util.List;

public class BottomAdapter extends RecyclerView.Adapter<BottomAdapter.ViewHolder> {
    private Context mContext;
    private RecyclerViewClickListener mListener;
    /**
     * Starts empty, so getItemCount returns 0 until updateData is first called.
     */
    private List<BottomModel> albumItems = new ArrayList<>();

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView close;
        private RecyclerViewClickListener mListener;
        public TextView duration;
        public ImageView videoThumb;

        public ViewHolder(View itemView, RecyclerViewClickListener listener) {
            super(itemView);
            this.mListener = listener;
            itemView.setOnClickListener(this);
            this.videoThumb = itemView.findViewById(R.id.imgViewBtm);
            this.close = itemView.findViewById(R.id.closeBotm);
            this.duration = itemView.findViewById(R.id.tvDurationBtm);
        }

        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row's position is
            // pending a layout change.
            this.mListener.onClick(v, getAdapterPosition());
        }
    }

    public BottomAdapter(Context context, RecyclerViewClickListener listener) {
        this.mContext = context;
        this.mListener = listener;
    }

    public void updateData(ArrayList<BottomModel> data) {
        // The caller's list is kept as the same object, so later edits to it show only after
        // another notify call.
        this.albumItems = data;
        notifyDataSetChanged();
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_item_reyclcer, parent, false), this.mListener);
    }

    public void onBindViewHolder(ViewHolder vh, int position) {
        BottomModel item = this.albumItems.get(position);
        String thumbPath = item.getPath();
        vh.duration.setText(item.getDuration());
        // Thumbnail size comes from the media_grid_size dimension in pixels, the cross drawable is
        // the placeholder, and the item's path string is parsed as a Uri.
        SelectionSpec.getInstance().imageEngine.loadThumbnail(this.mContext, this.mContext.getResources().getDimensionPixelSize(R.dimen.media_grid_size), this.mContext.getResources().getDrawable(R.drawable.cross), vh.videoThumb, Uri.parse(thumbPath));
    }

    public int getItemCount() {
        return this.albumItems.size();
    }
}
