// Stand-in for GPUVideo-android's GlSharpenFilter: ffmpeg's unsharp (sharpness -4 to 4 gives amount -2 to 2).
package com.daasuu.gpuv.egl.filter;

import java.util.Locale;

public class GlSharpenFilter extends GlFilter {
    private float sharpness = 0f;

    public void setSharpness(float sharpness) {
        this.sharpness = sharpness;
    }

    @Override
    public String getFfmpegFilter() {
        return String.format(Locale.US, "unsharp=5:5:%f", sharpness / 2);
    }
}
