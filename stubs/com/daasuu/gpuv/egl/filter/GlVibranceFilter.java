// Stand-in for GPUVideo-android's GlVibranceFilter: ffmpeg's vibrance (intensity -2 to 2).
package com.daasuu.gpuv.egl.filter;

import java.util.Locale;

/**
 * Unlike GPUVideo-android, whose filters are GLSL shaders, this stub only builds an ffmpeg filter
 * string.
 */
public class GlVibranceFilter extends GlFilter {
    private float vibrance = 0f;

    public void setVibrance(float vibrance) {
        this.vibrance = vibrance;
    }

    @Override
    public String getFfmpegFilter() {
        return String.format(Locale.US, "vibrance=intensity=%f", Math.max(-2f, Math.min(2f, vibrance)));
    }
}
