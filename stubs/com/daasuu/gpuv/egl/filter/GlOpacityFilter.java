// Stand-in for GPUVideo-android's GlOpacityFilter: fades the picture towards the black behind it, ffmpeg's colorchannelmixer.
package com.daasuu.gpuv.egl.filter;

import java.util.Locale;

public class GlOpacityFilter extends GlFilter {
    private float opacity = 1f;

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    @Override
    public String getFfmpegFilter() {
        return String.format(Locale.US, "colorchannelmixer=rr=%1$f:gg=%1$f:bb=%1$f", opacity);
    }
}
