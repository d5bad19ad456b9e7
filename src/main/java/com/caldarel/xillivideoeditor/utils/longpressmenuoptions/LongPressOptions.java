/*
 * Share, rename and delete of saved files, from the My Studio lists, the players and the merge
 * list. Sharing goes through the manifest's FileProvider. Rename and delete ask first, then change
 * the file on disk and its MediaStore row (by id) and update whatever shows it.
 */
package com.caldarel.xillivideoeditor.utils.longpressmenuoptions;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.caldarel.xillivideoeditor.R;
import com.caldarel.xillivideoeditor.adapters.MyWorkListBannerAdapter;
import com.caldarel.xillivideoeditor.models.AudioModel;
import com.caldarel.xillivideoeditor.models.GifModel;
import com.caldarel.xillivideoeditor.models.VideoDetailsModel;
import com.caldarel.xillivideoeditor.utils.StorageUtil;
import com.caldarel.xillivideoeditor.utils.manager.VideoListManagerImpl;

import java.io.File;
import java.util.ArrayList;

public class LongPressOptions {
    /**
     * FileProvider.getUriForFile throws IllegalArgumentException unless a provider with this
     * authority is declared and the file lies under one of its configured paths.
     */
    private static final String AUTHORITY = "androidx.multidex.myfileprovider";
    private static final Uri VIDEOS = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    private static final Uri AUDIOS = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    /**
     * The ids passed in are row ids of these tables; GIFs are looked up in the Images table.
     */
    private static final Uri GIFS = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    public static void shareFile(Context context, String path) {
        share(context, path, "video/*");
    }

    public static void shareFileAudio(Context context, String path) {
        share(context, path, "audio/*");
    }

    public static void shareFileGif(Context context, String path) {
        share(context, path, "image/gif");
    }

    /** From the video player: after the delete the player closes. */
    public static void deleteFileMenu(boolean isVideoSavedOriginal, String path, int videoId, Activity activity) {
        confirmDelete(activity, path, () -> {
            // The player closes only after Yes; No leaves it open on the same file.
            delete(activity, path, VIDEOS, videoId);
            activity.finish();
        });
    }

    /**
     * From the music screen: its delete button asks, deletes and closes the screen. Called from
     * its onDestroy, it removes without asking only a temporary audio (one in the cache), never a
     * saved one.
     */
    public static void deleteFileFromMusicScreen(boolean isSavedOriginal, String path, int audioId, Activity activity) {
        // A destroyed activity can host no dialog, so nothing is asked here. Only a file under the
        // cache directory is removed, and no MediaStore row is touched.
        if (activity.isDestroyed()) {
            if (path != null && path.startsWith(StorageUtil.getCacheDir())) {
                new File(path).delete();
            }
            return;
        }
        confirmDelete(activity, path, () -> {
            delete(activity, path, AUDIOS, audioId);
            activity.finish();
        });
    }

    public static void deleteFileNew(Context context, String path, int id, ArrayList<Object> list, int position,
                                     MyWorkListBannerAdapter adapter, Fragment fragment) {
        // Asks, then removes the file, its Video row and the list item at position.
        deleteFromList(context, path, VIDEOS, id, list, position, adapter);
    }

    public static void deleteFileNewAudios(Context context, String path, int id, ArrayList<Object> list, int position,
                                           MyWorkListBannerAdapter adapter, Fragment fragment) {
        deleteFromList(context, path, AUDIOS, id, list, position, adapter);
    }

    public static void deleteFileNewGifs(Context context, String path, int id, ArrayList<Object> list, int position,
                                         MyWorkListBannerAdapter adapter, Fragment fragment) {
        deleteFromList(context, path, GIFS, id, list, position, adapter);
    }

    public static void renameFileNew(Context context, String name, String path, String ext, int id,
                                     ArrayList<Object> list, int position, MyWorkListBannerAdapter adapter) {
        // The item at position is replaced with one that keeps the id but holds the new title and
        // path, and only that row is redrawn.
        rename(context, name, path, ext, VIDEOS, id, (title, newPath) -> {
            list.set(position, new VideoDetailsModel(String.valueOf(id), title, newPath));
            adapter.notifyItemChanged(position);
        });
    }

    public static void renameFileNewAudios(Context context, String name, String path, String ext, int id,
                                           ArrayList<Object> list, int position, MyWorkListBannerAdapter adapter) {
        rename(context, name, path, ext, AUDIOS, id, (title, newPath) -> {
            list.set(position, new AudioModel(String.valueOf(id), title, newPath));
            adapter.notifyItemChanged(position);
        });
    }

    public static void renameFileNewGifs(Context context, String name, String path, String ext, int id,
                                         ArrayList<Object> list, int position, MyWorkListBannerAdapter adapter) {
        rename(context, name, path, ext, GIFS, id, (title, newPath) -> {
            list.set(position, new GifModel(String.valueOf(id), title, newPath));
            adapter.notifyItemChanged(position);
        });
    }

    /** From the merge list: the manager loads the list again afterwards. */
    public static void renameFile(Activity activity, String name, String path, String ext, Integer id,
                                  VideoListManagerImpl manager) {
        // The merge list is reloaded with its current sort order instead of being patched in
        // place.
        rename(activity, name, path, ext, VIDEOS, id,
                (title, newPath) -> manager.getVideosWithNewSorting(manager.getSortType()));
    }

    public static void deleteFile(Activity activity, String path, Integer id, VideoListManagerImpl manager) {
        confirmDelete(activity, path, () -> {
            delete(activity, path, VIDEOS, id);
            // Reloads after the delete, keeping the sort order the user chose.
            manager.getVideosWithNewSorting(manager.getSortType());
        });
    }

    private static void share(Context context, String path, String type) {
        Uri uri = FileProvider.getUriForFile(context, AUTHORITY, new File(path));
        // FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read the content URI; without it the
        // receiver has no access to the file.
        Intent intent = new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A chooser titled with the share string is shown on every call, even when one app has
        // been set as the default.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
    }

    private static void deleteFromList(Context context, String path, Uri table, int id, ArrayList<Object> list,
                                       int position, RecyclerView.Adapter<?> adapter) {
        confirmDelete(context, path, () -> {
            // position is the item's index when the dialog opened. remove(int) drops by index, and
            // notifyDataSetChanged redraws every row because the items after it shift up by one.
            delete(context, path, table, id);
            list.remove(position);
            adapter.notifyDataSetChanged();
        });
    }

    private static void confirmDelete(Context context, String path, Runnable onYes) {
        // onYes runs only from the Yes button; No, or dismissing the dialog, does nothing. The
        // message is the string resource followed directly by the file's name, with no separator
        // added here.
        new AlertDialog.Builder(context)
                .setTitle(R.string.confirm_delete)
                .setMessage(context.getString(R.string.are_you_sure_to_delete) + new File(path).getName())
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.yes, (dialog, which) -> onYes.run())
                .show();
    }

    private static void delete(Context context, String path, Uri table, int id) {
        // The file goes first, then the row with this id in table; the row is deleted whatever
        // File.delete returns.
        new File(path).delete();
        context.getContentResolver().delete(ContentUris.withAppendedId(table, id), null, null);
    }

    private interface OnRenamed {
        /**
         * Called with the trimmed title and the new absolute path once both the file and its
         * MediaStore row are renamed.
         */
        void renamed(String title, String newPath);
    }

    /** Asks for the new name (without the extension ext), renames the file and its MediaStore row. */
    private static void rename(Context context, String name, String path, String ext, Uri table, int id,
                               OnRenamed onRenamed) {
        EditText input = new EditText(context);
        // Prefilled with the current name, so the user edits it rather than retyping it.
        input.setText(name);
        new AlertDialog.Builder(context)
                .setTitle(R.string.rename)
                .setView(input)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    String title = input.getText().toString().trim();
                    File file = new File(path);
                    // The new file stays in the old directory, and ext is appended as given, so it
                    // must carry its dot: title holiday with ext .mp4 makes holiday.mp4.
                    File renamed = new File(file.getParent(), title + ext);
                    // An empty name, a name already taken in that directory, or a failed renameTo
                    // each show rename_failed and change nothing. The dialog closes in every case.
                    if (title.isEmpty() || renamed.exists() || !file.renameTo(renamed)) {
                        Toast.makeText(context, R.string.rename_failed, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ContentValues values = new ContentValues();
                    // DATA gets the new absolute path so that the row points at the renamed file;
                    // DISPLAY_NAME keeps the extension, and TITLE leaves it off.
                    values.put(MediaStore.MediaColumns.DATA, renamed.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, renamed.getName());
                    values.put(MediaStore.MediaColumns.TITLE, title);
                    context.getContentResolver().update(ContentUris.withAppendedId(table, id), values, null, null);
                    // Runs after the update call whatever number of rows it reports, so the lists
                    // show the new name.
                    onRenamed.renamed(title, renamed.getAbsolutePath());
                })
                .show();
    }
}
