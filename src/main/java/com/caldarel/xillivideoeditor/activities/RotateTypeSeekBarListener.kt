/*
 * Maps the release point of a single-thumb range seek bar to a rotation or flip label in the
 * shared AtomicReference. The haptic tick uses FLAG_IGNORE_GLOBAL_SETTING, so it plays even when
 * the user has turned haptics off; the drag itself updates nothing.
 */
package com.caldarel.xillivideoeditor.activities

import android.view.HapticFeedbackConstants
import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar
import java.util.concurrent.atomic.AtomicReference

class RotateTypeSeekBarListener(
    private val rotateType: AtomicReference<String?>
) : OnRangeChangedListener {
    override fun onRangeChanged(
        view: RangeSeekBar,
        leftValue: Float,
        rightValue: Float,
        isFromUser: Boolean
    ) {
    }

    override fun onStartTrackingTouch(view: RangeSeekBar, isLeft: Boolean) {
    }

    override fun onStopTrackingTouch(view: RangeSeekBar, isLeft: Boolean) {
        view.performHapticFeedback(
            HapticFeedbackConstants.VIRTUAL_KEY,
            HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
        )
        // There are six stops 20 apart, from 0 to 100; any other value leaves the previous label
        // in place.
        when (view.leftSeekBar.progress.toInt()) {
            0 -> rotateType.set("90 Degrees")
            20 -> rotateType.set("180 Degrees")
            40 -> rotateType.set("270 Degrees")
            60 -> rotateType.set("360 Degrees")
            80 -> rotateType.set("Flip Horizontal")
            100 -> rotateType.set("Flip Vertical")
        }
    }
}
