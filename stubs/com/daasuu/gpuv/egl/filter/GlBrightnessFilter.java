// Stand-in for GPUVideo-android's GlBrightnessFilter: ffmpeg's eq brightness (-1 to 1).
package com.daasuu.gpuv.egl.filter;

import java.util.Locale;

public class GlBrightnessFilter extends GlFilter {
    private float brightness = 0f;

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    @Override
    public String getFfmpegFilter() {
        // Only this stub has this method, because GPUVideo-android applies brightness in an OpenGL
        // fragment shader.
        return String.format(Locale.US, "eq=brightness=%f", brightness);
    }
}
