// Stand-in for jaygoo's RangeSeekBar SeekBar: one thumb of a RangeSeekBar and its progress.
package com.jaygoo.widget;

public class SeekBar {
    float progress;

    public float getProgress() {
        return progress;
    }
}
