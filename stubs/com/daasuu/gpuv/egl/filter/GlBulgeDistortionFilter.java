// Stand-in for GPUVideo-android's GlBulgeDistortionFilter: magnifies the centre, ffmpeg's lenscorrection with a negative k1.
package com.daasuu.gpuv.egl.filter;

public class GlBulgeDistortionFilter extends GlFilter {

    @Override
    public String getFfmpegFilter() {
        return "lenscorrection=k1=-0.5:k2=0";
    }
}
