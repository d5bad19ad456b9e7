/*
 * Turns the point where the user lets go of a single-thumb range seek bar into one of five quality
 * labels kept in the shared AtomicReference, with a haptic tick on release; moving the thumb
 * during the drag changes nothing.
 */
package com.caldarel.xillivideoeditor.activities

import android.view.HapticFeedbackConstants
import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar
import java.util.concurrent.atomic.AtomicReference

class CompressQualitySeekBarListener(
    private val qualityName: AtomicReference<String?>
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
        // Only the exact values 0, 25, 50, 75 and 100 match; any other position keeps the earlier
        // label.
        when (view.leftSeekBar.progress.toInt()) {
            0 -> qualityName.set("Lowest")
            25 -> qualityName.set("Low")
            50 -> qualityName.set("Medium")
            75 -> qualityName.set("High")
            100 -> qualityName.set("Highest")
        }
    }
}
