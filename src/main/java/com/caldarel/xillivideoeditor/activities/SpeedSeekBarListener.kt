/*
 * On release, sets a video factor and an audio factor for the speed stop under the thumb in the
 * two shared references, and copies the video factor into the editor's speedVidfailure field. The
 * two factors are reciprocals: audio 0.75 pairs with video 1 / 0.75 = 1.3333, and audio 2.0 pairs
 * with video 0.5, so a larger audio value always comes with a smaller video value.
 */
package com.caldarel.xillivideoeditor.activities

import android.view.HapticFeedbackConstants
import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar
import java.util.concurrent.atomic.AtomicReference

class SpeedSeekBarListener(
    private val speedVid: AtomicReference<Double?>,
    private val editorActivity: EditorActivity,
    private val speedAud: AtomicReference<Double?>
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
        // Stops 0, 25, 50, 75 and 100 give audio 0.5, 0.75, 1.5, 1.75 and 2.0, with no 1.0 stop;
        // any other value changes nothing.
        when (view.leftSeekBar.progress.toInt()) {
            0 -> {
                speedVid.set(2.0)
                editorActivity.speedVidfailure = speedVid.get()!!
                speedAud.set(0.5)
            }
            25 -> {
                speedVid.set(1.3333333333333333)
                editorActivity.speedVidfailure = speedVid.get()!!
                speedAud.set(0.75)
            }
            50 -> {
                speedVid.set(0.6666666666666666)
                editorActivity.speedVidfailure = speedVid.get()!!
                speedAud.set(1.5)
            }
            75 -> {
                speedVid.set(0.5714285714285714)
                editorActivity.speedVidfailure = speedVid.get()!!
                speedAud.set(1.75)
            }
            100 -> {
                speedVid.set(0.5)
                editorActivity.speedVidfailure = speedVid.get()!!
                speedAud.set(2.0)
            }
        }
    }
}
