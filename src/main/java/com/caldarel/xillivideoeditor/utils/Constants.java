/*
 * Shared string tags, output locations, permission request codes and preference-style keys used
 * across the app. Most tags are plain strings whose values echo their names, and the two output
 * paths are worked out once, when the class is first loaded.
 */
package com.caldarel.xillivideoeditor.utils;

import android.os.Environment;

import java.io.File;

public class Constants {
    /**
     * Resolved once at class load from StorageUtil's cache directory and ends with a separator, so
     * a file name can be appended directly. It is not final, so callers may reassign it.
     */
    public static String OUTPUT_PATH = StorageUtil.getCacheDir() + File.separator;
    public static final String ADDMUSIC = "add_audio_to_video";
    public static final String TRIM = "trim";
    public static final String ROTATE = "rotate";
    public static final String CONVER_TO_MP4 = "convert_to_mp4";
    public static final String MUTE = "mute";
    public static final String MERGE = "merge";
    public static final String COMPRESS = "compress";
    public static final String SPEED = "speed";
    public static final String GIF_FROM_VIDEO = "gif_from_video";
    public static final String EXTRACT_AUDIO = "extract_audio";
    public static final String SPEEDVIDONLY = "speed_video_only";
    public static final String ADD_MUSIC_FRAG_TAG = "add_music_frag";
    public static final String DUMMYAUDIO = "dummyaudio";
    public static final String MERGE_AUDIO_IN_VIDEO = "merge_audio_in_video";
    public static final String TRIM_AUDIO_FOR_MUSIC = "trim_audio_for_music";
    /**
     * DIRECTORY_DOCUMENTS is a bare folder name rather than an absolute path, so this yields a
     * relative path of that folder plus the subfolder.
     */
    public static String OUTPUT_PATH_ANDROID_30 =
            String.valueOf(new File(Environment.DIRECTORY_DOCUMENTS,"Xilli Video Editor"));
    /**
     * Request codes are kept distinct so a permission result callback can tell which request
     * answered; 45 is the one MusicUtils passes when asking for storage access.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 45;
    public static final int REQUEST_ID_RECORD_AUDIO_PERMISSION = 46;
    public static final int REQUEST_ID_READ_CONTACTS_PERMISSION = 47;
    public static final String SLIDESHOW_AUDIO = "slideshow_audio";

    /**
     * SimpleDateFormat pattern giving a year-to-second stamp that sorts correctly as plain text.
     */
    public static String DATE_FORMAT = "yyyyMMdd_HHmmss";
    public static String FILE_NAME = "FILE_NAME";

    public static String IS_ALARM = "IS_ALARM";
    public static String IS_NOTIFICATION = "IS_NOTIFICATION";
    public static String IS_RINGTONE = "IS_RINGTONE";
    public static String IS_MUSIC = "IS_MUSIC";
}
