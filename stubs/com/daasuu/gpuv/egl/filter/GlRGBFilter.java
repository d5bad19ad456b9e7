// Stand-in for GPUVideo-android's GlRGBFilter: scales each colour (1 unchanged), ffmpeg's colorchannelmixer.
package com.daasuu.gpuv.egl.filter;

import java.util.Locale;

public class GlRGBFilter extends GlFilter {
    private float red = 1f;
    private float green = 1f;
    private float blue = 1f;

    public void setRed(float red) {
        this.red = red;
    }

    public void setGreen(float green) {
        this.green = green;
    }

    public void setBlue(float blue) {
        this.blue = blue;
    }

    @Override
    public String getFfmpegFilter() {
        // Only this stub has this method, because GPUVideo-android scales the colours in a
        // fragment shader.
        return String.format(Locale.US, "colorchannelmixer=rr=%f:gg=%f:bb=%f", red, green, blue);
    }
}
