/*
 * The run-and-report of the editor's FFmpeg features, done VideoMerger's way: onFFmpegStart, progress in percent of
 * the expected output's duration, onFFmpegFinish with the output path, or onFFmpegFailure (also on cancel) with
 * FFmpeg's own output.
 */
package com.caldarel.xillivideoeditor.utils;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.FFprobe;
import com.arthenica.mobileffmpeg.MediaInformation;
import com.caldarel.xillivideoeditor.activities.interfaces.FFmpegStartListener;

import java.io.File;

public class FFmpegFeature {

    /** A new file name in StorageUtil.getCacheDir(), "XilliEditor_<millis>.<extension>". */
    public static String newOutput(String extension) {
        return StorageUtil.getCacheDir() + File.separator + "XilliEditor_" + System.currentTimeMillis() + "." + extension;
    }

    /** The duration of a media file in seconds, as FFprobe reads it; 0 when it reads none. */
    public static double duration(String path) {
        MediaInformation information = FFprobe.getMediaInformation(path);
        try {
            return information == null ? 0.0 : Double.parseDouble(information.getDuration());
        } catch (NullPointerException | NumberFormatException e) {
            return 0.0;
        }
    }

    /** Runs FFmpeg with args, which write output; duration is the output's expected length in seconds. */
    public static void run(String feature, String[] args, String output, double duration, FFmpegStartListener listener) {
        if (listener != null) {
            listener.onFFmpegStart(feature);
        }
        Config.enableStatisticsCallback(statistics -> {
            if (listener != null) {
                listener.onFFmpegProgress(feature, (int) (statistics.getTime() / (duration * 10)), (int) duration);
            }
        });
        FFmpeg.executeAsync(args, (executionId, returnCode) -> {
            if (listener == null) {
                return;
            }
            if (returnCode == Config.RETURN_CODE_SUCCESS) {
                listener.onFFmpegFinish(feature, output);
            } else { // failed or cancelled
                listener.onFFmpegFailure(feature, Config.getLastCommandOutput());
            }
        });
    }
}
