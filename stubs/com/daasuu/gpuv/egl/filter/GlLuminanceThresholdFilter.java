// Stand-in for GPUVideo-android's GlLuminanceThresholdFilter: white above the threshold (0 to 1), black below, ffmpeg's lutyuv.
package com.daasuu.gpuv.egl.filter;

import java.util.Locale;

public class GlLuminanceThresholdFilter extends GlFilter {
    private float threshold = 0.5f;

    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }

    @Override
    public String getFfmpegFilter() {
        return String.format(Locale.US, "lutyuv=y='255*gt(val,%f)':u=128:v=128", threshold * 255);
    }
}
