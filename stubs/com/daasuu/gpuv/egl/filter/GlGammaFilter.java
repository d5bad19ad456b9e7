// Stand-in for GPUVideo-android's GlGammaFilter: ffmpeg's eq gamma (0.1 to 10, 1 unchanged).
package com.daasuu.gpuv.egl.filter;

import java.util.Locale;

public class GlGammaFilter extends GlFilter {
    private float gamma = 1.2f;

    public void setGamma(float gamma) {
        this.gamma = gamma;
    }

    @Override
    public String getFfmpegFilter() {
        return String.format(Locale.US, "eq=gamma=%f", Math.max(0.1f, gamma));
    }
}
