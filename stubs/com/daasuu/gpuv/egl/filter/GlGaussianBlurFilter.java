// Stand-in for GPUVideo-android's GlGaussianBlurFilter: ffmpeg's gblur.
package com.daasuu.gpuv.egl.filter;

public class GlGaussianBlurFilter extends GlFilter {

    @Override
    public String getFfmpegFilter() {
        return "gblur=sigma=4";
    }
}
