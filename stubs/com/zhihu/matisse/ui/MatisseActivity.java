// Stand-in for Matisse's picker activity: lists the MediaStore items of the chosen types (UI built in code),
// lets the user pick up to maxSelectable and returns their content Uris.
package com.zhihu.matisse.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.SelectionSpec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MatisseActivity extends Activity {
    /** ArrayList<Uri> of the picked items, read by Matisse.obtainResult. */
    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";

    private final List<Uri> items = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private final ArrayList<Uri> selected = new ArrayList<>();
    private SelectionSpec spec;
    private Button apply;
    private BaseAdapter adapter;
    private int thumbSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        spec = SelectionSpec.getInstance();
        if (spec.themeId != 0) {
            setTheme(spec.themeId);
        }
        super.onCreate(savedInstanceState);
        setRequestedOrientation(spec.orientation);
        thumbSize = (int) (64 * getResources().getDisplayMetrics().density);
        queryMedia();

        // The UI is a single list of every matching item, with no album switch, camera capture or
        // preview screen, unlike Matisse's grid picker.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(this);
        adapter = new RowAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> toggle(position));
        TextView empty = new TextView(this);
        empty.setText("No media found");
        empty.setGravity(Gravity.CENTER);
        list.setEmptyView(empty);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        apply = new Button(this);
        apply.setOnClickListener(v -> {
            Intent data = new Intent();
            // Only the Uri list is returned; Matisse also puts the selected file paths under a
            // second extra for obtainPathResult, which this stub never sets.
            data.putParcelableArrayListExtra(EXTRA_RESULT_SELECTION, selected);
            setResult(RESULT_OK, data);
            finish();
        });
        root.addView(apply, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        updateApply();
        setContentView(root);
    }

    /** Videos when every chosen type is a video type, else images; only items of the chosen MIME types, newest first. */
    private void queryMedia() {
        boolean video = true;
        List<String> mimeTypes = new ArrayList<>();
        for (MimeType type : spec.mimeTypeSet) {
            video &= type.isVideo();
            mimeTypes.add(type.toString());
        }
        // Only one MediaStore collection is queried, so when the chosen types mix images and
        // videos only the Images collection is read and the video MIME types match nothing there,
        // whereas Matisse's picker lists both kinds together.
        Uri collection = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String selection = MediaStore.MediaColumns.MIME_TYPE + " IN ("
                + String.join(",", Collections.nCopies(mimeTypes.size(), "?")) + ")";
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME};
        try (Cursor cursor = getContentResolver().query(collection, projection, selection,
                mimeTypes.toArray(new String[0]), MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                items.add(ContentUris.withAppendedId(collection, cursor.getLong(0)));
                names.add(cursor.getString(1));
            }
        }
    }

    private void toggle(int position) {
        Uri uri = items.get(position);
        if (selected.contains(uri)) {
            selected.remove(uri);
        } else if (selected.size() < spec.maxSelectable) {
            selected.add(uri);
        } else {
            Toast.makeText(this, "You can select up to " + spec.maxSelectable, Toast.LENGTH_SHORT).show();
        }
        adapter.notifyDataSetChanged();
        updateApply();
    }

    private void updateApply() {
        apply.setText("Apply (" + selected.size() + ")");
        apply.setEnabled(!selected.isEmpty());
    }

    private class RowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(MatisseActivity.this);
                row.setGravity(Gravity.CENTER_VERTICAL);
                ImageView thumb = new ImageView(MatisseActivity.this);
                thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                row.addView(thumb, new LinearLayout.LayoutParams(thumbSize, thumbSize));
                CheckedTextView name = new CheckedTextView(MatisseActivity.this);
                TypedValue checkMark = new TypedValue();
                getTheme().resolveAttribute(android.R.attr.listChoiceIndicatorMultiple, checkMark, true);
                name.setCheckMarkDrawable(checkMark.resourceId);
                name.setGravity(Gravity.CENTER_VERTICAL);
                name.setPadding(thumbSize / 4, 0, thumbSize / 4, 0);
                row.addView(name, new LinearLayout.LayoutParams(0, thumbSize, 1));
            }
            Uri uri = items.get(position);
            int index = selected.indexOf(uri);
            CheckedTextView name = (CheckedTextView) row.getChildAt(1);
            name.setText(spec.countable && index >= 0 ? (index + 1) + ". " + names.get(position) : names.get(position));
            name.setChecked(index >= 0);
            spec.imageEngine.loadThumbnail(MatisseActivity.this, (int) (thumbSize * spec.thumbnailScale),
                    new ColorDrawable(Color.LTGRAY), (ImageView) row.getChildAt(0), uri);
            return row;
        }
    }
}
