// Stand-in for GPUVideo-android's GlLuminanceFilter: grey from the luminance weights, ffmpeg's colorchannelmixer.
package com.daasuu.gpuv.egl.filter;

public class GlLuminanceFilter extends GlFilter {

    @Override
    public String getFfmpegFilter() {
        return "colorchannelmixer=.2125:.7154:.0721:0:.2125:.7154:.0721:0:.2125:.7154:.0721";
    }
}
