/*
 * A bar with two thumbs over a time range in milliseconds, built in code by its users (the music
 * trim panel, the trimmer and the GIF view). A dragged thumb stays at least min_cut_time from the
 * other one; the listener gets the MotionEvent action of each step.
 */
package com.caldarel.xillivideoeditor.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.caldarel.xillivideoeditor.R;

public class RangeSeekBar extends View {

    public enum Thumb { MIN, MAX }

    public interface OnRangeSeekBarChangeListener {
        /**
         * Gets the values after each step, the masked MotionEvent action (DOWN, MOVE, UP or
         * CANCEL) and the thumb of the gesture; isMin is true exactly when that thumb is MIN.
         */
        void onRangeSeekBarValuesChanged(RangeSeekBar bar, long minValue, long maxValue, int action,
                                         boolean isMin, Thumb pressedThumb);
    }

    /** The smallest distance between the two thumbs, in ms. */
    public long min_cut_time;

    /**
     * Ends of the whole range, fixed at construction; the selection starts as all of it. valueToX
     * divides by their difference, so they must differ.
     */
    private final long absoluteMinValue;
    private final long absoluteMaxValue;
    private long selectedMinValue;
    private long selectedMaxValue;
    private boolean notifyWhileDragging;
    /**
     * Set on ACTION_DOWN and cleared on UP or CANCEL. While it is null, other events are consumed
     * and change nothing.
     */
    private Thumb pressedThumb;
    private OnRangeSeekBarChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;

    public RangeSeekBar(Context context, long absoluteMinValue, long absoluteMaxValue) {
        super(context);
        this.absoluteMinValue = absoluteMinValue;
        this.absoluteMaxValue = absoluteMaxValue;
        selectedMinValue = absoluteMinValue;
        selectedMaxValue = absoluteMaxValue;
        // 12 dp in px. The track is inset by this at both ends, so a thumb at either end is drawn
        // whole.
        thumbRadius = 12 * getResources().getDisplayMetrics().density;
    }

    public long getSelectedMinValue() {
        return selectedMinValue;
    }

    public void setSelectedMinValue(long value) {
        // Clamped to the whole range only; min_cut_time and the other thumb apply just while
        // dragging.
        selectedMinValue = Math.max(absoluteMinValue, Math.min(value, absoluteMaxValue));
        invalidate();
    }

    public long getSelectedMaxValue() {
        return selectedMaxValue;
    }

    public void setSelectedMaxValue(long value) {
        selectedMaxValue = Math.max(absoluteMinValue, Math.min(value, absoluteMaxValue));
        invalidate();
    }

    public boolean isNotifyWhileDragging() {
        return notifyWhileDragging;
    }

    /** Whether the listener hears every ACTION_MOVE, or only ACTION_DOWN and ACTION_UP. */
    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    private float valueToX(long value) {
        // Width 424, radius 12, range 0..10000 and value 5000 give x = 12 + 400 * 0.5 = 212.
        return (float) (thumbRadius + (getWidth() - 2 * thumbRadius)
                * ((double) (value - absoluteMinValue) / (absoluteMaxValue - absoluteMinValue)));
    }

    private long xToValue(float x) {
        // The inverse of valueToX, with the fraction clamped to 0..1 so that touches past either
        // end give that end: x 112 on the same bar gives 2500.
        double fraction = Math.max(0, Math.min(1, (x - thumbRadius) / (getWidth() - 2 * thumbRadius)));
        return absoluteMinValue + Math.round(fraction * (absoluteMaxValue - absoluteMinValue));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            // The nearer thumb is taken, and a touch left of the min thumb always takes MIN. When
            // both thumbs sit at one x, a touch on or right of them takes MAX, so they can still
            // be pulled apart.
            pressedThumb = Math.abs(x - valueToX(selectedMinValue)) < Math.abs(x - valueToX(selectedMaxValue))
                    || x < valueToX(selectedMinValue) ? Thumb.MIN : Thumb.MAX;
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (pressedThumb == null) {
            return true;
        } else if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            long value = xToValue(event.getX());
            if (pressedThumb == Thumb.MIN) {
                // MIN stays between the range start and max minus min_cut_time: with max 8000 and
                // min_cut_time 1000, a drag to 7500 leaves min at 7000.
                selectedMinValue = Math.max(absoluteMinValue, Math.min(value, selectedMaxValue - min_cut_time));
            } else {
                // MAX stays between min plus min_cut_time and the range end.
                selectedMaxValue = Math.min(absoluteMaxValue, Math.max(value, selectedMinValue + min_cut_time));
            }
            invalidate();
        }
        // Read before the reset, so the UP or CANCEL report still names the dragged thumb.
        Thumb thumb = pressedThumb;
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            pressedThumb = null;
        }
        // DOWN, UP and CANCEL are always reported, MOVE only with notifyWhileDragging; the DOWN
        // report carries unchanged values.
        if (listener != null && (action != MotionEvent.ACTION_MOVE || notifyWhileDragging)) {
            listener.onRangeSeekBarValuesChanged(this, selectedMinValue, selectedMaxValue, action,
                    thumb == Thumb.MIN, thumb);
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width comes from the layout. Height asks for three thumb radii, 36 dp, unless the spec
        // fixes or caps it.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (thumbRadius * 3), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float minX = valueToX(selectedMinValue);
        float maxX = valueToX(selectedMaxValue);
        paint.setStrokeWidth(thumbRadius / 2);
        paint.setColor(Color.GRAY);
        // Draws the grey track over the full inset length first, then the selected span and both
        // thumbs in handlecolor on top of it.
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.handlecolor));
        canvas.drawLine(minX, y, maxX, y, paint);
        canvas.drawCircle(minX, y, thumbRadius, paint);
        canvas.drawCircle(maxX, y, thumbRadius, paint);
    }
}
