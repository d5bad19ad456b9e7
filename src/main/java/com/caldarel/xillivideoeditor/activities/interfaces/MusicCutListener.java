/*
 * Callbacks of VideoAddMusicUtil.trimAudioForMusic; featurename is Constants.TRIM_AUDIO_FOR_MUSIC.
 */
package com.caldarel.xillivideoeditor.activities.interfaces;

public interface MusicCutListener {
    void onAudioTrimStart(String featurename);

    /** progress in percent of the trimmed length. */
    void onAudioTrimProgress(String featurename, int message);

    /** url: absolute path of the trimmed audio in StorageUtil.getCacheDir(). */
    void onAudioTrimFinish(String featurename, String url);

    /** Also called when the trim is cancelled; message then carries FFmpeg's output. */
    void onAudioTrimFailure(String featurename, String message);
}
