// Stand-in for GPUVideo-android's GlBilateralFilter: an edge-preserving blur, ffmpeg's bilateral.
package com.daasuu.gpuv.egl.filter;

import java.util.Locale;

public class GlBilateralFilter extends GlFilter {
    private float blurSize = 1f;

    public void setBlurSize(float blurSize) {
        this.blurSize = blurSize;
    }

    @Override
    public String getFfmpegFilter() {
        return String.format(Locale.US, "bilateral=sigmaS=%f:sigmaR=0.1", blurSize * 10);
    }
}
