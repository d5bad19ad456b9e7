/*
 * Test helpers that start the app the way a home screen does, dump the visible view tree as text
 * and write the window to a PNG; the three functions share no state.
 */
package com.caldarel.xillivideoeditor

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

/** Starts the app's launcher activity as a launcher does: the manifest's MAIN/LAUNCHER intent. */
object LauncherStart {
    fun launch(): ActivityController<out Activity> {
        val context = RuntimeEnvironment.getApplication()
        // The launch intent comes from the manifest's MAIN/LAUNCHER entry; !! fails when there is
        // none.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        // setup takes the activity through create, start and resume before the controller is
        // returned.
        return Robolectric.buildActivity(cls, intent).setup()
    }

    /** Texts and ids of the visible views, one line each. */
    fun describe(view: View, depth: Int = 0, out: StringBuilder = StringBuilder()): StringBuilder {
        // An invisible or gone view is skipped together with all of its children.
        if (view.visibility != View.VISIBLE) return out
        // The resource lookup throws for ids that have no entry name, such as generated ones;
        // those views print without an id.
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.toString()
        out.append("  ".repeat(depth)).append(view.javaClass.simpleName)
        if (id != null) out.append(" #").append(id)
        if (!text.isNullOrEmpty()) out.append(" \"").append(text).append('"')
        out.append('\n')
        // Children go into the same builder, indented two spaces per level, so a child of a
        // depth-1 layout starts with four spaces.
        if (view is ViewGroup) for (i in 0 until view.childCount) describe(view.getChildAt(i), depth + 1, out)
        return out
    }

    fun screenshot(activity: Activity, file: java.io.File) {
        val root = activity.window.decorView
        // createBitmap rejects a zero size, so a window that is not laid out yet still gives a 1x1
        // image.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
