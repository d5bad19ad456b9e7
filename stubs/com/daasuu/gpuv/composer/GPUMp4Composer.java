// Stand-in for GPUVideo-android's GPUMp4Composer: writes the filtered video with Debian's ffmpeg (/usr/bin/ffmpeg).
package com.daasuu.gpuv.composer;

import android.os.Handler;
import android.os.Looper;

import com.daasuu.gpuv.egl.filter.GlFilter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GPUMp4Composer {
    private static final Pattern TIME = Pattern.compile("(Duration: |time=)(\\d+):(\\d+):(\\d+\\.\\d+)");

    private final String srcPath;
    private final String destPath;
    private GlFilter filter;
    private Listener listener;
    private volatile Process process;
    private volatile boolean canceled;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface Listener {
        void onProgress(double progress);

        void onCompleted();

        void onCanceled();

        void onFailed(Exception exception);
    }

    public GPUMp4Composer(String srcPath, String destPath) {
        this.srcPath = srcPath;
        this.destPath = destPath;
    }

    public GPUMp4Composer filter(GlFilter filter) {
        this.filter = filter;
        return this;
    }

    public GPUMp4Composer listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /** Starts ffmpeg on a background thread; the listener is called on the main thread. */
    public GPUMp4Composer start() {
        String vf = filter == null ? null : filter.getFfmpegFilter();
        final List<String> command = new ArrayList<>(Arrays.asList("/usr/bin/ffmpeg", "-nostdin", "-y", "-i", srcPath));
        // With no filter, the streams are copied without re-encoding, whereas GPUVideo-android
        // always decodes and re-encodes the frames.
        command.addAll(vf == null ? Arrays.asList("-c", "copy") : Arrays.asList("-vf", vf, "-pix_fmt", "yuv420p", "-c:a", "copy"));
        command.add(destPath);
        // Runs ffmpeg as a child process in place of GPUVideo-android's OpenGL and MediaCodec
        // pipeline.
        new Thread(() -> compose(command), "GPUMp4Composer").start();
        return this;
    }

    public void cancel() {
        canceled = true;
        Process p = process;
        if (p != null) {
            p.destroy();
        }
    }

    private void compose(List<String> command) {
        StringBuilder output = new StringBuilder();
        try {
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            if (canceled) {
                process.destroy();
            }
            double duration = 0;
            try (InputStream in = process.getInputStream()) {
                StringBuilder line = new StringBuilder();
                int c;
                while ((c = in.read()) != -1) {
                    if (c != '\n' && c != '\r') {
                        line.append((char) c);
                        continue;
                    }
                    output.append(line).append('\n');
                    Matcher m = TIME.matcher(line);
                    if (m.find()) {
                        double seconds = (Integer.parseInt(m.group(2)) * 60 + Integer.parseInt(m.group(3))) * 60
                                + Double.parseDouble(m.group(4));
                        if (m.group(1).startsWith("Duration")) {
                            if (duration == 0) {
                                duration = seconds;
                            }
                        } else if (duration > 0) {
                            final double progress = Math.min(1.0, seconds / duration);
                            post(() -> listener.onProgress(progress));
                        }
                    }
                    line.setLength(0);
                }
            }
            int exitCode = process.waitFor();
            if (canceled) {
                post(() -> listener.onCanceled());
            } else if (exitCode == 0) {
                post(() -> listener.onCompleted());
            } else {
                final Exception failure = new Exception("ffmpeg exited with " + exitCode + "\n" + output);
                post(() -> listener.onFailed(failure));
            }
        } catch (final Exception e) {
            post(() -> {
                if (canceled) {
                    listener.onCanceled();
                } else {
                    listener.onFailed(e);
                }
            });
        }
    }

    private void post(Runnable call) {
        if (listener != null) {
            mainHandler.post(call);
        }
    }
}
