// Stand-in for GPUVideo-android's GlInvertFilter: ffmpeg's negate.
package com.daasuu.gpuv.egl.filter;

public class GlInvertFilter extends GlFilter {

    @Override
    public String getFfmpegFilter() {
        return "negate";
    }
}
