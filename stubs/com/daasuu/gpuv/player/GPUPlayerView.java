// Stand-in for GPUVideo-android's GPUPlayerView (a GLSurfaceView rendering an ExoPlayer through a GlFilter): a plain view holding the player and the filter.
package com.daasuu.gpuv.player;

import android.content.Context;
import android.widget.FrameLayout;

import com.daasuu.gpuv.egl.filter.GlFilter;
import com.google.android.exoplayer2.SimpleExoPlayer;

public class GPUPlayerView extends FrameLayout {
    private SimpleExoPlayer player;
    private GlFilter glFilter;

    public GPUPlayerView(Context context) {
        super(context);
    }

    public void setSimpleExoPlayer(SimpleExoPlayer player) {
        this.player = player;
    }

    public void setGlFilter(GlFilter glFilter) {
        this.glFilter = glFilter;
    }

    /** Nothing renders here, so there is no GL thread to resume or pause. */
    public void onResume() {
    }

    public void onPause() {
    }
}
