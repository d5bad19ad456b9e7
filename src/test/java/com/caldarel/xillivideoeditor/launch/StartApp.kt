package com.caldarel.xillivideoeditor.launch

import com.caldarel.xillivideoeditor.LauncherStart

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The start command (README): not part of the test run; prints the home screen and writes target/home.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val activity = LauncherStart.launch().get()
        print(LauncherStart.describe(activity.window.decorView))
        val png = File("target/home.png")
        LauncherStart.screenshot(activity, png)
        println("screenshot: " + png.absolutePath)
    }
}
