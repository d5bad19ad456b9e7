// Stand-in for GPUVideo-android's GlHueFilter: turns the hue by degrees, ffmpeg's hue.
package com.daasuu.gpuv.egl.filter;

import java.util.Locale;

public class GlHueFilter extends GlFilter {
    private float hue = 90f;

    public void setHue(float hue) {
        this.hue = hue;
    }

    @Override
    public String getFfmpegFilter() {
        return String.format(Locale.US, "hue=h=%f", hue);
    }
}
