// Stand-in for GPUVideo-android's GlPixelationFilter: blocks of pixel by pixel, ffmpeg's pixelize.
package com.daasuu.gpuv.egl.filter;

public class GlPixelationFilter extends GlFilter {
    private float pixel = 1f;

    public void setPixel(float pixel) {
        this.pixel = pixel;
    }

    @Override
    public String getFfmpegFilter() {
        return "pixelize=width=" + Math.max(1, Math.round(pixel)) + ":height=" + Math.max(1, Math.round(pixel));
    }
}
