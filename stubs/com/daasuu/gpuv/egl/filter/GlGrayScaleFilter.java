// Stand-in for GPUVideo-android's GlGrayScaleFilter: ffmpeg's hue with no saturation.
package com.daasuu.gpuv.egl.filter;

public class GlGrayScaleFilter extends GlFilter {

    @Override
    public String getFfmpegFilter() {
        return "hue=s=0";
    }
}
