/*
 * Turns GPUMp4Composer export callbacks into feedback on FilterEditorActivity: progress updates
 * the activity's progress dialog, and every outcome dismisses a showing dialog and posts a toast
 * through runOnUiThread. Success hands the output path back as the activity result and finishes, a
 * failure restarts the activity, and a cancel only informs the user. Because outcomes null the
 * reference of a showing dialog, progress calls that arrive later find nothing to update.
 */
package com.caldarel.xillivideoeditor.activities.addfilters

import android.app.Activity
import android.util.Log
import android.widget.Toast

import com.daasuu.gpuv.composer.GPUMp4Composer
import com.caldarel.xillivideoeditor.R

class FilterComposerListener internal constructor(private val activity: FilterEditorActivity) :
    GPUMp4Composer.Listener {
    override fun onProgress(progress: Double) {
        Log.d(activity.TAG, "onProgress = $progress")
        if (activity.progressDialog != null) {
            if (activity.progressDialog!!.isShowing) {
                // Progress is scaled to percent and truncated, so 0.426 becomes 42.
                activity.runOnUiThread { activity.progressDialog?.progress = (progress * 100).toInt() }
            }
        }
    }

    override fun onCompleted() {
        Log.d(activity.TAG, "onCompleted()")
        try {
            if (activity.progressDialog != null) {
                if (activity.progressDialog!!.isShowing) {
                    activity.progressDialog?.dismiss()
                    // The reference is cleared only if the dialog was showing; a hidden dialog
                    // stays referenced.
                    activity.progressDialog = null
                }
            }
        } catch (ex: IllegalArgumentException) {
            ex.printStackTrace()
        }
        activity.runOnUiThread {
            Toast.makeText(activity, activity.getString(R.string.filterdone), Toast.LENGTH_SHORT)
                .show()
        }
        val intent = activity.intent
        // The launching intent is reused as the result, with the output path added under
        // pathfromFilter.
        intent.putExtra("pathfromFilter", activity.destFinalPath)
        activity.setResult(Activity.RESULT_OK, intent)
        activity.finish()
    }

    override fun onCanceled() {
        try {
            if (activity.progressDialog != null) {
                if (activity.progressDialog!!.isShowing) {
                    activity.progressDialog?.dismiss()
                    activity.progressDialog = null
                }
            }
        } catch (ex: IllegalArgumentException) {
            ex.printStackTrace()
        }
        activity.runOnUiThread {
            Toast.makeText(
                activity,
                activity.getString(R.string.filtercancelled),
                Toast.LENGTH_SHORT
            ).show()
        }
        Log.d(activity.TAG, "onCanceled")
    }

    override fun onFailed(exception: Exception) {
        try {
            if (activity.progressDialog != null) {
                if (activity.progressDialog!!.isShowing) {
                    activity.progressDialog?.dismiss()
                    activity.progressDialog = null
                }
            }
        } catch (ex: IllegalArgumentException) {
            ex.printStackTrace()
        }
        //Failed to add the track to the muxer
        if (exception.message == "Failed to add the track to the muxer") {
            activity.runOnUiThread {
                Toast.makeText(
                    activity,
                    activity.getString(R.string.cantfilterthisvideo),
                    Toast.LENGTH_SHORT
                ).show()
                // The restart is queued on the UI thread together with the toast.
                activity.restartThisActivity()
            }
        } else {
            //other exception occurs
            activity.runOnUiThread {
                Toast.makeText(activity, activity.getString(R.string.filterstopped), Toast.LENGTH_SHORT)
                    .show()
                activity.restartThisActivity()
            }
        }
        Log.e(activity.TAG, "onFailed()", exception)
    }
}
