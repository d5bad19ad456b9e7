// Stand-in for GPUVideo-android's GlSolarizeFilter: inverts what is darker than the threshold (0 to 1),
// per colour, ffmpeg's lutrgb.
package com.daasuu.gpuv.egl.filter;

import java.util.Locale;

public class GlSolarizeFilter extends GlFilter {
    private float threshold = 0.5f;

    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }

    @Override
    public String getFfmpegFilter() {
        String flip = String.format(Locale.US, "'if(lte(val,%f),255-val,val)'", threshold * 255);
        return "lutrgb=r=" + flip + ":g=" + flip + ":b=" + flip;
    }
}
