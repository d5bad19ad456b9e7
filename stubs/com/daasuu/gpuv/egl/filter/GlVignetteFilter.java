// Stand-in for GPUVideo-android's GlVignetteFilter: darkens the edges, ffmpeg's vignette; a later start gives a narrower angle.
package com.daasuu.gpuv.egl.filter;

import java.util.Locale;

public class GlVignetteFilter extends GlFilter {
    private float vignetteStart = 0.2f;

    public void setVignetteStart(float vignetteStart) {
        this.vignetteStart = vignetteStart;
    }

    @Override
    public String getFfmpegFilter() {
        return String.format(Locale.US, "vignette=angle=%f", (1 - vignetteStart) * Math.PI / 2);
    }
}
