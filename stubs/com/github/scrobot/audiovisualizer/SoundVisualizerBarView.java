// Stand-in for scrobot's audiovisualizer SoundVisualizerBarView: draws bars from the bytes of an audio file.
package com.github.scrobot.audiovisualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SoundVisualizerBarView extends View {
    private static final int BARS = 64;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Mean magnitude of the bytes in each of BARS equal slices of the file, relative to the largest (0..1). */
    private float[] levels;

    public SoundVisualizerBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedValue value = new TypedValue();
        paint.setColor(context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true) ? value.data : Color.GRAY);
    }

    /** Reads the whole file (a content:// or file:// Uri) and redraws its bars. */
    public void updateVisualizer(Uri uri) throws IOException {
        byte[] bytes;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[65536];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            bytes = out.toByteArray();
        }
        float[] newLevels = new float[BARS];
        float max = 0;
        for (int bar = 0; bar < BARS; bar++) {
            int from = (int) ((long) bytes.length * bar / BARS);
            int to = (int) ((long) bytes.length * (bar + 1) / BARS);
            long sum = 0;
            for (int i = from; i < to; i++) {
                sum += Math.abs(bytes[i]);
            }
            newLevels[bar] = to > from ? (float) sum / (to - from) : 0;
            max = Math.max(max, newLevels[bar]);
        }
        for (int bar = 0; bar < BARS && max > 0; bar++) {
            newLevels[bar] /= max;
        }
        levels = newLevels;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (levels == null) {
            return;
        }
        float slot = (float) getWidth() / BARS;
        float height = getHeight();
        for (int bar = 0; bar < BARS; bar++) {
            float barHeight = Math.max(1, levels[bar] * height);
            canvas.drawRect(bar * slot + slot * 0.15f, height - barHeight, (bar + 1) * slot - slot * 0.15f, height, paint);
        }
    }
}
