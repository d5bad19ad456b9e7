// Stand-in for mobile-ffmpeg's FFprobe: runs Debian's ffprobe (/usr/bin/ffprobe) and reads the format section.
package com.arthenica.mobileffmpeg;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class FFprobe {

    /** Runs ffprobe -show_format on the file; null when ffprobe fails. */
    public static MediaInformation getMediaInformation(String path) {
        try {
            Process process = new ProcessBuilder("/usr/bin/ffprobe", "-v", "error", "-show_format", path).start();
            String duration = null;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("duration=") && !line.equals("duration=N/A")) {
                        duration = line.substring("duration=".length());
                    }
                }
            }
            return process.waitFor() == 0 ? new MediaInformation(duration) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
