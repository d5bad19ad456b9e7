// Stand-in for mobile-ffmpeg's StatisticsCallback: told how far a running ffmpeg has got.
package com.arthenica.mobileffmpeg;

public interface StatisticsCallback {
    void apply(Statistics statistics);
}
