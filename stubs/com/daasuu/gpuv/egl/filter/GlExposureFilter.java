// Stand-in for GPUVideo-android's GlExposureFilter: multiplies the colours by 2 to the power exposure, ffmpeg's lutrgb.
package com.daasuu.gpuv.egl.filter;

import java.util.Locale;

public class GlExposureFilter extends GlFilter {
    private float exposure = 1f;

    public void setExposure(float exposure) {
        this.exposure = exposure;
    }

    @Override
    public String getFfmpegFilter() {
        return String.format(Locale.US, "lutrgb=r=val*%1$f:g=val*%1$f:b=val*%1$f", Math.pow(2, exposure));
    }
}
