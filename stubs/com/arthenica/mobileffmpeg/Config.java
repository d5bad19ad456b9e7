// Stand-in for mobile-ffmpeg's Config: return codes, callbacks and the last output; runs the ffmpeg processes for FFmpeg.
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Config {
    public static final String TAG = "mobile-ffmpeg";
    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_CANCEL = 255;

    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+)\\.(\\d+)");
    private static final Set<Process> running = new HashSet<>();
    private static final Set<Process> cancelled = new HashSet<>();
    private static volatile StatisticsCallback statisticsCallback;
    private static volatile LogCallback logCallback;
    private static volatile String lastCommandOutput = "";

    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }

    public static void enableLogCallback(LogCallback callback) {
        logCallback = callback;
    }

    /** ffmpeg's output (its log) of the last run that ended. */
    public static String getLastCommandOutput() {
        return lastCommandOutput;
    }

    static void cancelAll() {
        synchronized (running) {
            cancelled.addAll(running);
            for (Process process : running) {
                process.destroy();
            }
        }
    }

    /** Runs the program with the arguments, feeding the callbacks from its log; returns its exit code. */
    static int run(long executionId, String program, String[] arguments) {
        List<String> command = new ArrayList<>(Arrays.asList(program, "-nostdin", "-hide_banner"));
        command.addAll(Arrays.asList(arguments));
        StringBuilder output = new StringBuilder();
        Process process;
        try {
            // Runs ffmpeg as a separate child process, whereas mobile-ffmpeg runs it inside the
            // app through its native library.
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
        } catch (IOException e) {
            lastCommandOutput = e.toString();
            return 1;
        }
        synchronized (running) {
            running.add(process);
        }
        try (InputStream in = process.getInputStream()) {
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = in.read()) != -1) {
                if (c != '\n' && c != '\r') {
                    line.append((char) c);
                } else if (line.length() > 0) {
                    onLine(executionId, line.toString(), output);
                    line.setLength(0);
                }
            }
            if (line.length() > 0) {
                onLine(executionId, line.toString(), output);
            }
            int exitCode = process.waitFor();
            synchronized (running) {
                running.remove(process);
                if (cancelled.remove(process)) {
                    exitCode = RETURN_CODE_CANCEL;
                }
            }
            return exitCode;
        } catch (IOException | InterruptedException e) {
            output.append(e).append('\n');
            process.destroy();
            synchronized (running) {
                running.remove(process);
                return cancelled.remove(process) ? RETURN_CODE_CANCEL : 1;
            }
        } finally {
            lastCommandOutput = output.toString();
        }
    }

    private static void onLine(long executionId, String text, StringBuilder output) {
        output.append(text).append('\n');
        LogCallback log = logCallback;
        if (log != null) {
            log.apply(new LogMessage(executionId, text));
        }
        Matcher m = TIME.matcher(text);
        final StatisticsCallback statistics = statisticsCallback;
        if (statistics != null && m.find()) {
            long ms = ((Long.parseLong(m.group(1)) * 60 + Long.parseLong(m.group(2))) * 60 + Long.parseLong(m.group(3))) * 1000
                    + Math.round(Double.parseDouble("0." + m.group(4)) * 1000);
            // Only the time is filled in here, while mobile-ffmpeg's own Statistics also report
            // frame number, fps, size, bitrate and speed.
            final Statistics reached = new Statistics((int) ms);
            new Handler(Looper.getMainLooper()).post(() -> statistics.apply(reached));
        }
    }
}
