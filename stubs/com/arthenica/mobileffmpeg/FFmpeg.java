// Stand-in for mobile-ffmpeg's FFmpeg: runs Debian's ffmpeg (/usr/bin/ffmpeg) on a background thread.
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicLong;

public class FFmpeg {

    private static final AtomicLong nextExecutionId = new AtomicLong(3000);

    /** Starts ffmpeg with the arguments (without the program name); the callback gets its return code on the main thread. */
    public static long executeAsync(final String[] arguments, final ExecuteCallback executeCallback) {
        final long executionId = nextExecutionId.incrementAndGet();
        new Thread(() -> {
            final int returnCode = Config.run(executionId, "/usr/bin/ffmpeg", arguments);
            new Handler(Looper.getMainLooper()).post(() -> executeCallback.apply(executionId, returnCode));
        }, "ffmpeg-" + executionId).start();
        return executionId;
    }

    /** Stops the running ffmpeg processes; their callbacks get Config.RETURN_CODE_CANCEL. */
    public static void cancel() {
        Config.cancelAll();
    }
}
