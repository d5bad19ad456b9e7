/*
 * MediaStore audio helpers: reading songs into Song objects, building a playlist submenu, adding,
 * finding and removing playlist members, formatting durations, setting up the image loader and
 * checking storage permission. Every query opens a cursor and closes it before returning, mostly
 * in finally blocks. The one piece of shared state is contentValuesCache, which makeInsertItems
 * fills with a batch just before addToPlaylist hands it to bulkInsert, so the two must run in that
 * order. Callers run the static methods directly; only initImageLoader has to come before any
 * ImageLoader display.
 */
package com.caldarel.xillivideoeditor.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.SubMenu;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.caldarel.xillivideoeditor.R;
import com.caldarel.xillivideoeditor.models.Song;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MusicUtils {


    /**
     * Request code for a deletion request, kept separate from the permission codes in Constants.
     */
    public static final int URI_REQUEST_CODE_DELETE = 29;

    static ArrayList<HashMap<String, String>> ok = new ArrayList<>();

    /**
     * Batch buffer reused across addToPlaylist calls; it holds the last batch built and is only
     * reallocated when the batch size changes.
     */
    private static ContentValues[] contentValuesCache = null;
    private static final String SHARED_PROVIDER_AUTHORITY = "androidx.multidex.myfileprovider";
    /**
     * The last entry is a quoted string literal, so the query returns the content URI text as a
     * constant column in every row rather than reading a real column.
     */
    private static final String[] INTERNAL_COLUMNS = new String[]{
            "_id", "title", "artist", "duration", "album", "_data", "is_music", "album_id", "track", "artist_id",
            "\"" + MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "\""
    };
    private static final String[] EXTERNAL_COLUMNS = new String[]{
            "_id", "title", "artist", "duration", "album", "_data", "is_music", "album_id", "track", "artist_id",
            "\"" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "\""
    };

    /**
     * Default projection for external audio; it contains every column the getSongList loop reads
     * by name.
     */
    private static final String[] columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.AudioColumns.TRACK,
            MediaStore.Audio.Media.ARTIST_ID};


    /**
     * Returns every matching track sorted by TITLE_KEY, mapping one cursor row to one Song. The
     * list is never null: it is empty when nothing matches or the query yields no cursor, and it
     * holds the rows read so far if an exception stops the loop. For example, filter "rain"
     * becomes the clause "title LIKE ?" with the argument "%rain%", which matches the text
     * anywhere in the title.
     */
    public static ArrayList<Song> getSongList(Context context, boolean internal, String filter) {
        String where = null;
        String[] whereVal = null;
        // A null or empty filter leaves the selection null, so every audio row is returned.
        if (filter != null && filter.length() > 0) {
            where = MediaStore.Audio.AudioColumns.TITLE + " LIKE ?";
            whereVal = new String[]{"%" + filter + "%"};
        }

        final ArrayList<Song> arrayList = new ArrayList<>();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = columns;
        // Internal storage switches both the URI and the projection together, so the projection
        // always matches the table being queried.
        if (internal) {
            uri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
            projection = INTERNAL_COLUMNS;
        }
        Cursor c = null;
        try {
            c = context.getContentResolver()
                    .query(uri, projection, where, whereVal, MediaStore.Audio.Media.TITLE_KEY);

            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        String is_music = Constants.IS_MUSIC;
                        Long thisId = c.getLong(c
                                .getColumnIndex(MediaStore.Audio.Media._ID));
                        String thisTitle = c.getString(c
                                .getColumnIndex(MediaStore.Audio.Media.TITLE));
                        String thisAlbum = c.getString(c
                                .getColumnIndex(MediaStore.Audio.Media.ALBUM));
                        long albumid = c.getLong(c
                                .getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                        String artist = c.getString(c
                                .getColumnIndex(MediaStore.Audio.Media.ARTIST));
                        long artID = c.getLong(c
                                .getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
                        String songpath = c.getString(c
                                .getColumnIndex(MediaStore.Audio.Media.DATA));
                        int tracknumber = c.getInt(c
                                .getColumnIndex(MediaStore.Audio.AudioColumns.TRACK));
                        long thisDuration = c.getLong(c
                                .getColumnIndex(MediaStore.Audio.Media.DURATION));
                        arrayList.add(new Song(thisId, thisTitle, thisAlbum, albumid, artist, artID, songpath,
                                tracknumber, thisDuration));
                    } while (c.moveToNext());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return arrayList;
    }



    /**
     * Creating a playlist menu
     *
     * @param context
     * @param menu
     * @param basemenu
     */
    public static void makePlaylistMenu(final Context context, final SubMenu menu,
                                        final int basemenu) {
        // A null context returns at once and leaves the menu as it was.
        if (context == null) {
            return;
        }
        String[] cols = new String[]{MediaStore.Audio.Playlists._ID,
                MediaStore.Audio.Playlists.NAME};

        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            System.out.println("resolver = null");
        } else {
            Cursor cursor = null;
            try {
                // Playlists with an empty name are left out, and the rest come back in name order,
                // which becomes the menu order.
                cursor = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, cols,
                        MediaStore.Audio.Playlists.NAME + " != ''", null,
                        MediaStore.Audio.Playlists.NAME);
                //noinspection ConstantConditions
                menu.clear();
                // The new-playlist entry is added after the clear and before any rows, so it is
                // always the first item, even when no playlists exist.
                menu.add(basemenu, Defs.NEW_PLAYLIST, 0, R.string.new_playlist);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        Intent intent = new Intent();
                        // Column 0 is _ID and column 1 is NAME, following the order of cols; the
                        // id travels in the "playlist" extra so a selection handler can read it
                        // back from the item's intent.
                        intent.putExtra("playlist", cursor.getLong(0));
                        menu.add(basemenu, Defs.PLAYLIST_SELECTED, 0, cursor.getString(1))
                                .setIntent(intent);
                        cursor.moveToNext();
                    }
                }
            } finally {
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
            }
        }
    }

    /**
     * Deletes every member row of the playlist whose audio_id equals id, so duplicates of the
     * track are removed too. Any exception is swallowed, and the caller gets no sign of success or
     * failure.
     */
    public static void removeFromPlaylist(Context context, final Long id, Long playlistId) {
        try {
            Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
            ContentResolver resolver = context.getContentResolver();
            String[] args = new String[]{String.valueOf(id)};
            resolver.delete(uri, "audio_id=?", args);
        } catch (Exception ignored) {

        }
    }


    /**
     * @param filter name of the playlist
     * @return id of the playlist
     */
    public static int idForPlaylist(Context context, String filter) {
        // Looks for an exact name match; -1 means there is no such playlist or the query returned
        // no cursor.
        String[] columns = {MediaStore.Audio.Playlists._ID};
        String where = MediaStore.Audio.Playlists.NAME + "=?";
        ContentResolver musicContentResolver = context.getContentResolver();
        Cursor cursor = musicContentResolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                columns, where, new String[]{filter}, MediaStore.Audio.Playlists.NAME);
        int id = -1;
        if (cursor != null) {
            // On an empty cursor, moveToFirst fails and isAfterLast reports true, so id stays -1.
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                id = cursor.getInt(0);
            }
            cursor.close();
        }
        return id;
    }

    /**
     * @param albumId Get URI for album
     * @return URI of album
     */
    public static Uri getAlbumArtUri(long albumId) {
        // Appends the album id as the last path segment, so album 12 gives the albumart URI ending
        // in /12.
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    /**
     * Must run before any ImageLoader display, because the library requires init first. Loading,
     * empty-URI and failed images all show the same default icon. Images fade in over 500 ms and
     * are decoded downsampled by an integer factor, and the weak memory cache is capped at 13
     * percent of the heap.
     */
    public static void initImageLoader(Context context) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.songdefaultlisticonnew)
                .showImageForEmptyUri(R.drawable.songdefaultlisticonnew)
                .showImageOnFail(R.drawable.songdefaultlisticonnew)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new FadeInBitmapDisplayer(500))
                .handler(new Handler())
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(options)
                .memoryCacheSizePercentage(13)
                .build();

        ImageLoader.getInstance().init(config);
    }

    /**
     * secs is a duration in seconds. 3725 gives hours 1, then 125 left, so minutes 2 and seconds
     * 5, and the long format is chosen. 125 gives hours 0 and the short format. Both formats
     * receive hours, minutes and seconds in that order.
     */
    final public static String makeShortTimeString(final Context context, long secs) {
        long hours, minutes, seconds;
        hours = secs / 3600;
        secs %= 3600;
        minutes = secs / 60;
        seconds = secs % 60;
        final String durationformat = context.getResources().getString(
                hours == 0 ? R.string.durationformatshort : R.string.durationformatlong);
        return String.format(durationformat, hours, minutes, seconds);
    }



    /**
     * update playlist
     *
     * @param context Applicationcontext
     * @param ids     Tracks ids as a long array
     * @param playId  id of the playlist
     */
    public static void addToPlaylist(final Context context, long[] ids, long playId) {
        // A null id array is only logged. An empty array inserts nothing, because the batch loop
        // never runs.
        if (ids == null) {
            Log.e("MusicBase", "ListSelection null");
        } else {

            final int size = ids.length;
            final ContentResolver resolver = context.getContentResolver();
            // The current member count becomes the base play order, so new tracks are numbered
            // after the existing ones.
            final String[] projection = new String[]{"count(*)"};

            final Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playId);
            Cursor cur = resolver.query(uri, projection, null, null, null);
            if (cur != null) {
                cur.moveToFirst();
                int len = cur.getInt(0);
                cur.close();
                int cursize = 0;
                // insert in batches of at most 1000 items
                for (int i = 0; i < size; i += cursize) {
                    try {
                        cursize = size - i;
                        if (cursize > 1000) {
                            cursize = 1000;
                        }
                        makeInsertItems(ids, i, cursize, len);
                        resolver.bulkInsert(uri, contentValuesCache);
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * Fills contentValuesCache with len entries starting at offset, clamping len so the batch
     * never reads past the end of id. Each entry's play order is base + offset + i.
     */
    private static void makeInsertItems(long[] id, int offset, int len, int base) {
        if (offset + len > id.length) {
            len = id.length - offset;
        }

        // The array is only rebuilt when the batch size changes, so a run of full 1000-item
        // batches reuses the same objects and put overwrites both keys each time.
        if (contentValuesCache == null || contentValuesCache.length != len) {
            contentValuesCache = new ContentValues[len];
        }
        for (int i = 0; i < len; i++) {
            if (contentValuesCache[i] == null) {
                contentValuesCache[i] = new ContentValues();
            }
            contentValuesCache[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, base + offset + i);
            contentValuesCache[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, id[offset + i]);
        }
    }

    /**
     * Checks only READ_EXTERNAL_STORAGE. True means it is already granted. False means it is
     * missing: if requestPermission is set, a request is also started with code 45, and the answer
     * arrives later in the activity's permission callback, so false alone does not mean denied.
     */
    public static boolean checkAndRequestPermissions(Activity context, boolean requestPermission) {

        int storagePermission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }


        if (!listPermissionsNeeded.isEmpty()) {
            if (requestPermission) {
                ActivityCompat.requestPermissions(context,
                        listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                        Constants.REQUEST_ID_MULTIPLE_PERMISSIONS);
            }
            return false;
        }
        return true;
    }

    /**
     * Walks the playlist's members, looks up each one's media row by audio id, and returns true as
     * soon as a title equals name ignoring case. name must be non-null whenever the playlist has
     * members, because equalsIgnoreCase is called on it.
     */
    public static boolean checkIfAlreadyExists(Context context, String name, Long playId) {
        String[] cols = new String[]{
                MediaStore.Audio.Playlists.Members.AUDIO_ID // Same as MediaStore.Audio.Media._ID
        };
        ContentResolver resolver = context.getContentResolver();
        final Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playId);
        MediaMetadataRetriever metaRetriver
                = new MediaMetadataRetriever();
        // A null projection returns all member columns, which is why AUDIO_ID can be found by
        // name.
        Cursor c = resolver.query(uri, null, null, null, null);
        // Nothing below reads metadata, so the retriever is released at once.
        try {
            metaRetriver.release();
        } catch (Exception ignored) {
        }
        String audio_id;
        String songTitle = null;
        String albumName = null;
        String songArtist = null;
        String songPath = null;
        Cursor cursor;
        boolean isAlreadyExists = false;
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    if (c.getCount() >= 0) {

                        do {
                            audio_id = c.getString(c.getColumnIndex(cols[0]));
                            // One extra query runs per member, so the cost grows with the
                            // playlist's length.
                            cursor = resolver.query(
                                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{
                                            MediaStore.MediaColumns.TITLE,
                                            MediaStore.MediaColumns.ARTIST,
                                            MediaStore.MediaColumns.ALBUM,
                                            MediaStore.MediaColumns.DATA},
                                    MediaStore.MediaColumns._ID + "=?",
                                    new String[]{audio_id + ""}, null);
                            try {
                                if (cursor != null) {
                                    if (cursor.getCount() > 0) {

                                        cursor.moveToPosition(0);

                                        songTitle = cursor
                                                .getString(cursor
                                                        .getColumnIndex(MediaStore.MediaColumns.TITLE));
                                        albumName = cursor
                                                .getString(cursor
                                                        .getColumnIndex(MediaStore.MediaColumns.ALBUM));
                                        songArtist = cursor
                                                .getString(cursor
                                                        .getColumnIndex(MediaStore.MediaColumns.ARTIST));

                                        songPath = cursor
                                                .getString(cursor
                                                        .getColumnIndex(MediaStore.MediaColumns.DATA));

                                    }
                                }
                            } finally {
                                // The inner cursor is closed on every pass before the title
                                // comparison, including the pass that returns early.
                                if (cursor != null)
                                    cursor.close();
                            }
                            if (name.equalsIgnoreCase(songTitle)) {
                                return true;
                            }
                        } while (c.moveToNext());
                    }
                    if (name.equalsIgnoreCase(songTitle)) {
                        isAlreadyExists = true;
                    }
                }
            } finally {
                if (c != null)
                    c.close();
            }
        }
        return isAlreadyExists;
    }

    /**
     * Menu item ids for playlist and track actions. makePlaylistMenu uses NEW_PLAYLIST and
     * PLAYLIST_SELECTED to tell its entries apart, so each value must stay distinct.
     */
    public interface Defs {
        int ADD_TO_PLAYLIST = 1;
        int USE_AS_RINGTONE = 2;
        int PLAYLIST_SELECTED = 3;
        int NEW_PLAYLIST = 4;
        int SET_TIMER = 5;
        int GOTO = 7;
        int GOTO_SETTINGS = 8;
        int ALBUM = 9;
        int DELETE_ITEM = 10;
        int GERNE = 11;
        int ARTIST = 12;
        int ADD_TO_QUEUE = 15;
        int PLAY_NEXT = 16;
        int PLAY_THIS = 17;
        int RENAME_PLAYLIST = 19;
        int DELETE_PLAYLIST = 20;
        int PLAY = 21;
        int RECENTLY_ADDED_WEEK = 22;
        int SHARE_ITEM = 23;
        int CLEAR_FAVORITES = 24;
        int ADD_TO_FAVORITES = 25;
        int CLEAR_TOPTRACKS = 26;
        int RECENTLY_PLAYED = 27;
        int CLEAR_RECENTLY_PLAYED = 28;

        int A_B_REPEAT = 29;

        int EDIT_TAGS = 32;


        int REQUEST_WRITE_SETTINGS = 34;

    }

}
