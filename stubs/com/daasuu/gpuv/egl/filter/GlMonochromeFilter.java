// Stand-in for GPUVideo-android's GlMonochromeFilter: the luminance tinted brown, mixed with the
// original by intensity (0 to 1), as one ffmpeg colorchannelmixer matrix.
package com.daasuu.gpuv.egl.filter;

import java.util.Locale;

public class GlMonochromeFilter extends GlFilter {
    private static final float[] TINT = {1.2f, 0.9f, 0.6f};
    private static final float[] LUMINANCE = {.2125f, .7154f, .0721f};
    private float intensity = 1f;

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    @Override
    public String getFfmpegFilter() {
        StringBuilder mixer = new StringBuilder("colorchannelmixer=");
        for (int out = 0; out < 3; out++) {
            for (int in = 0; in < 3; in++) {
                float weight = intensity * TINT[out] * LUMINANCE[in] + (out == in ? 1 - intensity : 0);
                mixer.append(String.format(Locale.US, "%c%c=%f:", "rgb".charAt(out), "rgb".charAt(in), weight));
            }
        }
        return mixer.substring(0, mixer.length() - 1);
    }
}
