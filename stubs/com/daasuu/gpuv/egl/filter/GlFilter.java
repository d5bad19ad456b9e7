// Stand-in for GPUVideo-android's GlFilter (an OpenGL shader filter): here a filter is an ffmpeg -vf expression.
package com.daasuu.gpuv.egl.filter;

public class GlFilter {

    /** The ffmpeg video filter doing what this filter does; null passes the frames through unchanged. */
    public String getFfmpegFilter() {
        return null;
    }
}
