/*
 * Checks under Robolectric that the launcher start opens MainActivity, and that the edit,
 * slideshow, studio and settings views are all shown.
 */
package com.caldarel.xillivideoeditor.launch

import com.caldarel.xillivideoeditor.LauncherStart
import com.caldarel.xillivideoeditor.R

import android.view.View
import com.caldarel.xillivideoeditor.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppLaunchTest {
    @Test
    fun launcherOpensHomeWithItsFourButtons() {
        val activity = LauncherStart.launch().get()
        assertTrue(activity is MainActivity)
        // If any of these ids is missing from the layout, findViewById returns null and the !!
        // fails the test before the visibility is compared.
        for (id in intArrayOf(R.id.btn_edit, R.id.btn_slideshow, R.id.btn_studio, R.id.imgsettings)) {
            assertEquals(View.VISIBLE, activity.findViewById<View>(id)!!.visibility)
        }
    }
}
