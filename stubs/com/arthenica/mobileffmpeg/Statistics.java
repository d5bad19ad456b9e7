// Stand-in for mobile-ffmpeg's Statistics: the time reached, read from ffmpeg's "time=" progress lines.
package com.arthenica.mobileffmpeg;

public class Statistics {
    private final int time;

    Statistics(int time) {
        this.time = time;
    }

    /** Output time reached, in milliseconds. */
    public int getTime() {
        return time;
    }
}
