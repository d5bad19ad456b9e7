/*
 * Copies a finished slideshow video from its path into a XilliVideos folder in external storage on
 * a background thread, then adds it to MediaStore with its duration. doInBackground returns the
 * new path, null on any exception, or the marker "f1_exist" when a file of that name is already
 * there. onPostExecute runs on the main thread and turns that result into the exists dialog, an
 * error toast, or the saved toast followed by loadingVideoIDandstartactivity.
 */
package com.caldarel.xillivideoeditor.activities.slideshow

import android.content.ContentValues
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log

import com.caldarel.xillivideoeditor.R
import com.caldarel.xillivideoeditor.utils.ToastUtil

import java.io.File

import org.apache.commons.io.FileUtils

class SlideShowSaveTask internal constructor(private val pathinString: String?, private val activity: SlideShowActivity) : AsyncTask<Void?, Void?, String?>() {
    var newFilename: String? = null
    var newFilepath: String? = null

    override fun doInBackground(vararg params: Void?): String? {
        var sourceFile: File? = null
        if (pathinString != null) {
            // The string is used as a file path, so a plain absolute path is expected here.
            sourceFile = File(Uri.parse(pathinString).toString())
        }

        val oldname = sourceFile?.name

        val path: File
        // From Android Q the folder sits under the public Documents directory; on older versions
        // it sits directly under the external storage root.
        path = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
                .toString() + File.separator + "/XilliVideos/")
        } else {
            File(Environment.getExternalStorageDirectory().toString() + "/XilliVideos/")
        }
        Log.e("mTag", "path name $path")

        if (!path.exists()) {
            path.mkdirs()
        }
        val filename = sourceFile?.name
        Log.e("mTag", "path name $filename")

        var destFile: File? = null
        if (filename != null) {
            destFile = File(path, filename)
        }
        // Returning the marker before the copy means an existing file with that name is never
        // overwritten.
        if (destFile!!.exists()) {
            return "f1_exist"
        }
        try {
            FileUtils.copyFileToDirectory(sourceFile!!, path)

            val retriever = MediaMetadataRetriever()
            val duration = try {
                // The duration is read from the copy, in milliseconds, as text. A missing or
                // unparsable value throws into the catch, which returns null while the copied file
                // stays in the folder.
                retriever.setDataSource("$path/$oldname")
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!.toLong()
            } finally {
                retriever.release()
            }
            val values = ContentValues()

            values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis())
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/*")
            values.put(MediaStore.Video.Media.DATA, "$path/$oldname")

            values.put(MediaStore.Video.Media.DURATION, duration)
            activity.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

        // These fields are set only when the copy and insert succeed.
        newFilename = oldname
        newFilepath = "$path/$oldname"
        return newFilepath
    }

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        if (result == "f1_exist") {
            activity.showAlreadyExistDialog()
        } else if (result == null) {
            ToastUtil.show(activity, activity.getString(R.string.sww))
        } else {
            try {
                ToastUtil.show(activity, activity.getString(R.string.savedsuccess))
                if (result != null) {
                    activity.loadingVideoIDandstartactivity(result)
                }
            } catch (e: Exception) {
            }
        }
    }
}
