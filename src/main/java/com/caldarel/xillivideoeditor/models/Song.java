/*
 * One audio row of MediaStore, as MusicUtils.getSongList reads it. Durations are in milliseconds;
 * _path is the file path (the DATA column).
 */
package com.caldarel.xillivideoeditor.models;

public class Song {
    public final long _id;
    public final String _title;
    public final String _album;
    public final long _albumId;
    public final String _artist;
    public final long _artistId;
    public final String _path;
    public final int _trackNumber;
    public final long _duration;

    public Song(Long id, String title, String album, long albumId, String artist, long artistId, String path,
                int trackNumber, long duration) {
        _id = id;
        _title = title;
        _album = album;
        _albumId = albumId;
        _artist = artist;
        _artistId = artistId;
        _path = path;
        _trackNumber = trackNumber;
        _duration = duration;
    }
}
