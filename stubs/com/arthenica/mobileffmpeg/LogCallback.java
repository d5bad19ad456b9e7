// Stand-in for mobile-ffmpeg's LogCallback: told each line ffmpeg writes to its log.
package com.arthenica.mobileffmpeg;

public interface LogCallback {
    void apply(LogMessage message);
}
