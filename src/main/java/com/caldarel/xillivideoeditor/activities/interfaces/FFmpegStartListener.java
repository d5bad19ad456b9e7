/*
 * Callbacks of the FFmpeg feature utilities (speed, compress, rotate, mute, extract audio, dummy
 * audio, merge, slideshow). Java, so that implementers may override with nullable or non-null
 * String parameters.
 */
package com.caldarel.xillivideoeditor.activities.interfaces;

public interface FFmpegStartListener {
    void onFFmpegStart(String featurename);

    /** progress in percent of the expected output; duration in seconds. */
    void onFFmpegProgress(String featurename, int progress, int duration);

    /** newPath: absolute path of the output file in StorageUtil.getCacheDir(). */
    void onFFmpegFinish(String featurename, String newPath);

    /** Also called when the user cancels; message then carries FFmpeg's output. */
    void onFFmpegFailure(String featurename, String message);

    void onFFmpegCancel();

    void onFFmpegVideoNoAudio(String featurename, String message);
}
