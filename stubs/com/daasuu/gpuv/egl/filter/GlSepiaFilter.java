// Stand-in for GPUVideo-android's GlSepiaFilter: ffmpeg's colorchannelmixer with the sepia matrix.
package com.daasuu.gpuv.egl.filter;

public class GlSepiaFilter extends GlFilter {

    @Override
    public String getFfmpegFilter() {
        return "colorchannelmixer=.393:.769:.189:0:.349:.686:.168:0:.272:.534:.131";
    }
}
