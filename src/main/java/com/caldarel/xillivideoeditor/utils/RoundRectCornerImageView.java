/*
 * Clips everything this image view draws to a rounded rectangle that covers the whole view. onDraw
 * rebuilds the shape each frame from the current size and clips the canvas before the parent draws
 * the image, so the corners of any bitmap are cut away.
 */
package com.caldarel.xillivideoeditor.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RoundRectCornerImageView extends AppCompatImageView {

    /**
     * Corner radius in canvas pixels, used for both the x and y radius; nothing shown changes it.
     */
    private float radius = 40f;
    private Path path;
    private RectF rect;

    public RoundRectCornerImageView(Context context) {
        super(context);
        init();
    }

    public RoundRectCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundRectCornerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt on every draw from the current width and height, so the clip follows any resize.
        rect = new RectF(0, 0, this.getWidth(), this.getHeight());
        // Start from an empty path so shapes from earlier draws don't pile up
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // The clip must be set before super.onDraw so that the parent's drawing is cut to the
        // rounded shape.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
