// Stand-in for GPUVideo-android's GlSaturationFilter: ffmpeg's eq saturation (0 grey, 1 unchanged).
package com.daasuu.gpuv.egl.filter;

import java.util.Locale;

public class GlSaturationFilter extends GlFilter {
    private float saturation = 1f;

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    @Override
    public String getFfmpegFilter() {
        return String.format(Locale.US, "eq=saturation=%f", saturation);
    }
}
