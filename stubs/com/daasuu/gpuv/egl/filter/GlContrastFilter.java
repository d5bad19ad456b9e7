// Stand-in for GPUVideo-android's GlContrastFilter: ffmpeg's eq contrast (1 unchanged).
package com.daasuu.gpuv.egl.filter;

import java.util.Locale;

public class GlContrastFilter extends GlFilter {
    private float contrast = 1.2f;

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    @Override
    public String getFfmpegFilter() {
        // Only this stub has this method, because GPUVideo-android applies contrast in an OpenGL
        // fragment shader.
        return String.format(Locale.US, "eq=contrast=%f", contrast);
    }
}
