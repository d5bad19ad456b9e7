/*
 * Serves the media authority for tests from one in-memory SQLite table, where each row records the
 * kind of media Uri it was inserted through. Each query, update and delete is narrowed by where to
 * rows of the Uri's kind, and to one id when the Uri ends in one, before the caller's own
 * selection applies. install registers a fresh instance, whose table starts empty.
 */
package com.caldarel.xillivideoeditor

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import org.robolectric.Robolectric

/** The device's media store for tests: MediaStore has no provider under Robolectric, so this one serves "media". */
class TestMediaStore : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        // create(null) gives an in-memory database that lives only as long as this provider.
        db = SQLiteDatabase.create(null)
        db.execSQL(
            "CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, kind TEXT, _data TEXT, title TEXT, " +
                "_display_name TEXT, duration INTEGER, _size INTEGER, date_added INTEGER, date_modified INTEGER, " +
                "datetaken INTEGER, mime_type TEXT, bucket_id TEXT, bucket_display_name TEXT, artist TEXT, " +
                "artist_id INTEGER, album TEXT, album_id INTEGER, track INTEGER, title_key TEXT, is_music INTEGER, " +
                "description TEXT, width INTEGER, height INTEGER, resolution TEXT, relative_path TEXT)"
        )
        return true
    }

    /** "video", "audio" or "images" for content://media/external/<kind>/media[/id], "internal/audio" and so on
     *  for the internal volume; null for anything else. */
    private fun kind(uri: Uri): String? {
        val s = uri.pathSegments
        return if (s.size >= 3 && s[2] == "media") (if (s[0] == "external") s[1] else s[0] + "/" + s[1]) else null
    }

    private fun where(uri: Uri, selection: String?, args: Array<out String>?): Pair<String, Array<String>> {
        // An unmatched Uri filters on the kind none, which no inserted row carries, so it reads
        // and changes nothing.
        val kind = kind(uri) ?: "none"
        var sel = "kind=?"
        val all = mutableListOf(kind)
        val id = uri.pathSegments.getOrNull(3)
        // Arguments bind by position, so the kind, then the id, then the caller's arguments are
        // added in the order their placeholders appear.
        if (id != null) { sel += " AND _id=?"; all.add(id) }
        // The caller's selection is wrapped in brackets so that an OR inside it cannot get past
        // the kind and id tests.
        if (!selection.isNullOrBlank()) { sel += " AND ($selection)"; args?.let { all.addAll(it) } }
        return sel to all.toTypedArray()
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val (sel, args) = where(uri, selection, selectionArgs)
        // The projection is copied into a plain String array to match the parameter type of query.
        return db.query("files", projection?.map { it }?.toTypedArray(), sel, args, null, null, sortOrder)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val v = ContentValues(values)
        // Rows keep the kind of the Uri they were inserted through; an unknown Uri stores null.
        v.put("kind", kind(uri))
        // db.insert returns the new row id, or -1 on failure, and that value is appended to the
        // Uri.
        return ContentUris.withAppendedId(uri, db.insert("files", null, v))
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        val (sel, args) = where(uri, selection, selectionArgs)
        return db.update("files", values, sel, args)
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        val (sel, args) = where(uri, selection, selectionArgs)
        return db.delete("files", sel, args)
    }

    override fun getType(uri: Uri): String? = null

    companion object {
        fun install(): TestMediaStore = Robolectric.setupContentProvider(TestMediaStore::class.java, "media")
    }
}
