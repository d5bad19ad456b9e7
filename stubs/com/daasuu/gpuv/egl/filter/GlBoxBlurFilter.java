// Stand-in for GPUVideo-android's GlBoxBlurFilter: a box blur, ffmpeg's boxblur (radius in pixels).
package com.daasuu.gpuv.egl.filter;

public class GlBoxBlurFilter extends GlFilter {
    private float blurSize = 1f;

    public void setBlurSize(float blurSize) {
        this.blurSize = blurSize;
    }

    @Override
    public String getFfmpegFilter() {
        return "boxblur=" + Math.round(blurSize * 8);
    }
}
