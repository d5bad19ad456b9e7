// Stand-in for mobile-ffmpeg's MediaInformation: what ffprobe reported about a file.
package com.arthenica.mobileffmpeg;

public class MediaInformation {
    private final String duration;

    MediaInformation(String duration) {
        this.duration = duration;
    }

    /** Duration in seconds as ffprobe prints it (e.g. "12.345000"), or null when ffprobe gave none. */
    public String getDuration() {
        return duration;
    }
}
