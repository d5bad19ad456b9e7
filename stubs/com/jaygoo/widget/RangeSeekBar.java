// Stand-in for jaygoo's RangeSeekBar in single mode: a 0..100 slider snapping to the stops set by the rsb_steps attr.
package com.jaygoo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {
    private final SeekBar leftSeekBar = new SeekBar();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int accent;
    private final float density;
    /** Number of intervals between 0 and 100 (4 gives stops 0/25/50/75/100); 0 means no stops. */
    private final int steps;
    private OnRangeChangedListener listener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        // Reads only rsb_steps; the library's other rsb_ attributes, such as rsb_min, rsb_max and
        // rsb_mode, are ignored here.
        int stepsAttr = getResources().getIdentifier("rsb_steps", "attr", context.getPackageName());
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{stepsAttr});
        steps = a.getInt(0, 0);
        a.recycle();
        TypedValue value = new TypedValue();
        accent = context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true) ? value.data : Color.DKGRAY;
    }

    public SeekBar getLeftSeekBar() {
        return leftSeekBar;
    }

    /**
     * Clamps to a fixed 0..100, while the library clamps to the min and max set through setRange
     * or its attributes.
     */
    public void setProgress(float progress) {
        leftSeekBar.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (40 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    private float trackLeft() {
        return getPaddingLeft() + 12 * density;
    }

    private float trackWidth() {
        return Math.max(1, getWidth() - getPaddingRight() - 12 * density - trackLeft());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float left = trackLeft();
        float width = trackWidth();
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(3 * density);
        canvas.drawLine(left, y, left + width, y, paint);
        for (int i = 0; i <= steps && steps > 0; i++) {
            canvas.drawCircle(left + width * i / steps, y, 4 * density, paint);
        }
        paint.setColor(accent);
        float thumbX = left + width * leftSeekBar.progress / 100f;
        canvas.drawLine(left, y, thumbX, y, paint);
        canvas.drawCircle(thumbX, y, 10 * density, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this, true);
                }
                // fall through: the thumb jumps to the touched stop
            case MotionEvent.ACTION_MOVE:
                float progress = Math.max(0, Math.min(100, (event.getX() - trackLeft()) * 100f / trackWidth()));
                if (steps > 0) {
                    progress = Math.round(progress * steps / 100f) * 100f / steps;
                }
                setProgress(progress);
                if (listener != null) {
                    listener.onRangeChanged(this, progress, progress, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) {
                    listener.onStopTrackingTouch(this, true);
                }
                return true;
            default:
                return true;
        }
    }
}
