// Stand-in for GPUVideo-android's GlFilterGroup: its filters one after another, an ffmpeg filter chain.
package com.daasuu.gpuv.egl.filter;

public class GlFilterGroup extends GlFilter {
    private final GlFilter[] filters;

    public GlFilterGroup(GlFilter... glFilters) {
        filters = glFilters;
    }

    @Override
    public String getFfmpegFilter() {
        StringBuilder chain = new StringBuilder();
        for (GlFilter filter : filters) {
            String vf = filter.getFfmpegFilter();
            if (vf != null) {
                chain.append(chain.length() == 0 ? "" : ",").append(vf);
            }
        }
        return chain.length() == 0 ? null : chain.toString();
    }
}
