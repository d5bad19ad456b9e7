// Stand-in for GPUVideo-android's GlPosterizeFilter: colorLevels steps per colour, ffmpeg's lutrgb.
package com.daasuu.gpuv.egl.filter;

public class GlPosterizeFilter extends GlFilter {
    private int colorLevels = 10;

    public void setColorLevels(int colorLevels) {
        this.colorLevels = colorLevels;
    }

    @Override
    public String getFfmpegFilter() {
        String step = "floor(val*" + colorLevels + "/255+0.5)*255/" + colorLevels;
        return "lutrgb=r=" + step + ":g=" + step + ":b=" + step;
    }
}
