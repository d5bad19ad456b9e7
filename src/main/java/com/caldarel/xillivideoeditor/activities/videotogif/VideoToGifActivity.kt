/*
 * Hosts a VideoToGifView that loads the video named in the launching intent and reacts to its
 * conversion callbacks through VideoGifListener. When a conversion starts, a horizontal progress
 * dialog appears. Its cancel button stops FFmpeg, and progress callbacks move its bar. When the
 * conversion finishes, the dialog is dismissed and the produced GIF is copied on a background task
 * into a public XilliGifs folder. The copy is then registered as a MediaStore image and opened in
 * GifPlayingActivity. Taps on the save button go to whichever GifClickInterface was last set, and
 * a banner ad loads unless the settings preference says ads were removed.
 */
package com.caldarel.xillivideoeditor.activities.videotogif

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.SystemClock
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.Toolbar
import com.arthenica.mobileffmpeg.FFmpeg
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.appbar.AppBarLayout
import com.caldarel.xillivideoeditor.R
import com.caldarel.xillivideoeditor.activities.GifPlayingActivity
import com.caldarel.xillivideoeditor.utils.AdUtils
import com.caldarel.xillivideoeditor.utils.SettingsSharedPref
import com.caldarel.xillivideoeditor.utils.ToastUtil
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.observers.DisposableObserver
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.util.regex.Pattern
import org.apache.commons.io.FileUtils

/**
 * Deprecation warnings are suppressed because the class uses ProgressDialog, AsyncTask,
 * onBackPressed and Display.getMetrics.
 */
@Suppress("DEPRECATION")
class VideoToGifActivity : AppCompatActivity(), VideoGifListener {

    private var mToolbar: Toolbar? = null
    private var mTitle: TextView? = null
    private var mAppBarLayout: AppBarLayout? = null
    private var progressDialog: ProgressDialog? = null

    private var backimg: ImageView? = null
    private var btnSave: Button? = null

    private var pref: SettingsSharedPref? = null

    var videoLengthInMillis: Long = 0

    /**
     * Holds the elapsedRealtime value of the last accepted save tap, and initView uses it to drop
     * repeat taps.
     */
    private var mLastClickTime: Long = 0


    /**
     * Receives save-button taps; while it is null, a tap on the save button has no effect.
     */
    private var gifClickInterface: GifClickInterface? = null

    private var gifview: VideoToGifView? = null

    private val TAG = "jason"

    // Change pattern as per need
    var durationPattern = Pattern.compile("Duration: ([\\d\\w:]{8}[\\w.][\\d]+)")

    /**
     * Captures a timestamp made of eight digit, word or colon characters, one separator, then
     * digits. For example, "time=00:01:23.45" captures "00:01:23.45", and durationPattern does the
     * same after "Duration: ".
     */
    var timePattern = Pattern.compile("time=([\\d\\w:]{8}[\\w.][\\d]+)")

    companion object {
        // Request code checked in onActivityResult; an OK result carrying it is passed on as this
        // activity's own result.
        const val trimCodeToVPA = 23
        // Extra key under which the launching intent supplies the video path or URI string.
        const val VIDEO_PATH_KEY = "video-file-path"
        const val VIDEO_TRIM_REQUEST_CODE = 1

        private const val COMPRESSED_VIDEO_FILE_NAME = "compress.mp4"
    }

    @SuppressLint("CheckResult")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_video_to_gif)

        pref = SettingsSharedPref(this)

        setGifMenuItemClickListener(gifClickInterface)

        gifview = findViewById(R.id.trimmer_view_gif)
        var videoPathFromIntent: String? = ""

        val extras = intent.extras
        if (extras != null) {
            videoPathFromIntent = extras.getString(VIDEO_PATH_KEY)
        }

        gifview?.let { it ->
            run {
                it.gifActivityobj(this)
                it.setOnGifVideoListener(this)
                // The activity reference and the listener are handed to the view before
                // initVideoByURI, so callbacks raised while the video initialises already reach
                // this activity.
                it.initVideoByURI(Uri.parse(videoPathFromIntent))
            }
        }


        initView()

        // pref was assigned a few lines above, and the banner is loaded only when removeAdsDialog
        // is false.
        if (!pref?.removeAdsDialog!!) {

            val bannerAdView: AdView = findViewById(R.id.adView)
            AdUtils.loadBannerAd(bannerAdView)
        }

    }


    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    fun setGifMenuItemClickListener(gifMenuItemClickListener: GifClickInterface?) {
        gifClickInterface = gifMenuItemClickListener
    }

    interface GifClickInterface {
        fun gifMenuButtonClickedListener(
            trimmenubtntapped: Boolean,
            activityGif: Activity?
        )
    }


    private fun initView() {
        backimg = findViewById(R.id.backimg)
        backimg?.setOnClickListener { finish() }

        btnSave = findViewById(R.id.btnSaveGif)
        btnSave?.setOnClickListener {
            // Debounce: with a tap accepted at 5000 ms, a tap at 5600 ms is ignored because 600 <
            // 1000, while one at 6100 ms is accepted.
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) return@setOnClickListener
            mLastClickTime = SystemClock.elapsedRealtime()

            // The listener gets true for the save tap and this activity as the context it can work
            // with.
            gifClickInterface?.gifMenuButtonClickedListener(
                true,
                this@VideoToGifActivity
            )

        }
    }


    override fun onPause() {
        super.onPause()
        gifview?.onVideoPause()
        // The video is paused before the view is flagged for restoring, so it is left stopped
        // while the activity is in the background.
        gifview?.setRestoreState(true)
    }


    /**
     * A new dialog is built for every conversion. Because setCancelable(false) blocks back and
     * outside taps, the negative button is the only way to cancel, and it also calls
     * FFmpeg.cancel.
     */
    override fun onStartGif() {

        progressDialog = ProgressDialog(
            ContextThemeWrapper(
                this,
                R.style.AlertDialogCustom
            )
        )
        progressDialog?.setCancelable(false)
        progressDialog?.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        progressDialog?.setIcon(R.mipmap.ic_launcher)
        progressDialog?.setButton(
            DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel)
        ) { dialog, _ ->
            FFmpeg.cancel()
            dialog.dismiss()
        }
        progressDialog?.setTitle(
            getString(R.string.convtogif)
        )

        try {
            // The dialog is not shown while the activity is finishing. getButton yields null for a
            // dialog that was never shown, hence the safe-call chain.
            if (!isFinishing)
                progressDialog?.show()
            progressDialog?.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(
                resources.getColor(R.color.handlecolor)
            )
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    override fun onProgressGif(message: Int, duration: Int) {
        // Only values below 100 update the bar. For example, 42 sets it to 42, but 100 is dropped,
        // so the bar never displays 100 before onFinishGif dismisses it.
        if (message < 100) {
            if (progressDialog != null) {
                if (progressDialog!!.isShowing) progressDialog?.progress = message
            }
        }
    }

    /**
     * The order is: dismiss the dialog, show the completion toast, then hand the produced GIF path
     * to saveOriginalVideo for copying.
     */
    override fun onFinishGif(path: String) {

        try {
            if (progressDialog != null) {
                // The field is cleared only when the dialog was showing, so a dialog that was
                // never shown stays referenced.
                if (progressDialog!!.isShowing) {
                    progressDialog!!.dismiss()
                    progressDialog = null
                }
            }
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
        ToastUtil.longShow(
            this, "" + getString(R.string.vidtogifcompleted)
        )

        saveOriginalVideo(path)
    }


    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == trimCodeToVPA && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data)
        }
    }

    /**
     * A failure only dismisses the dialog and shows no message to the user.
     */
    override fun onFailure(message: String) {
        if (progressDialog != null) {
            if (progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
                progressDialog = null
            }
        }
    }

    override fun onCancelBtn() {
        Toast.makeText(
            this, getString(R.string.concanceled), Toast.LENGTH_SHORT
        ).show()
    }


    /**
     * Copies the GIF only when WRITE_EXTERNAL_STORAGE is granted; without it the method returns
     * silently with no toast.
     */
    @SuppressLint("StaticFieldLeak")
    private fun saveOriginalVideo(originalGifPath: String?) {
        if (this.packageManager.checkPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                packageName
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // doInBackground returns one of three results for onPostExecute to act on: the
            // "f1_exist" marker, null on any failure, or the new file path.
            object : AsyncTask<Void?, Void?, String?>() {
                var newFilepath: String? = null
                var newFilename: String? = null
                override fun doInBackground(vararg params: Void?): String? {

                    var sourceFile: File? = null
                    if (originalGifPath != null) {
                        // Parsing and re-stringifying the path yields a plain path string for
                        // File.
                        sourceFile = File(Uri.parse(originalGifPath).toString())
                    }

                    val oldFilename = sourceFile?.name

                    // Android Q and later use Documents/XilliGifs, and older versions use
                    // XilliGifs at the external storage root. File collapses the doubled separator
                    // in the Q path.
                    val gifsDir: File = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        File(
                            Environment
                                .getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_DOCUMENTS
                                )
                                .toString() + File.separator + "/XilliGifs/"
                        )
                    } else {
                        File(Environment.getExternalStorageDirectory().toString() + "/XilliGifs/")
                    }


                    // The mkdirs result is not checked; if the folder cannot be made, the copy
                    // throws, the catch runs and null is returned.
                    if (!gifsDir.exists()) {
                        gifsDir.mkdirs()
                    }

                    var destFile: File? = null
                    try {
                        // If the source path was null, oldFilename is null and this constructor
                        // throws. The catch then leaves newFilepath null, which produces the "sww"
                        // toast.
                        destFile = File(gifsDir, oldFilename)
                        if (destFile.exists()) {
                            // A same-named file already in XilliGifs is never overwritten; the
                            // marker is returned instead.
                            return "f1_exist"
                        } else {
                            // The copy keeps the source file name, so destFile names the copied
                            // file.
                            FileUtils.copyFileToDirectory(sourceFile, gifsDir)
                            val values = ContentValues()
                            values.put(MediaStore.Images.Media.TITLE, destFile.name)
                            values.put(MediaStore.Images.Media.DISPLAY_NAME, destFile.name)
                            values.put(MediaStore.Images.Media.DESCRIPTION, "")
                            values.put(MediaStore.Images.Media.MIME_TYPE, "image/gif")
                            values.put(
                                MediaStore.Images.Media.DATE_ADDED,
                                System.currentTimeMillis()
                            )
                            values.put(
                                MediaStore.Images.Media.DATE_TAKEN,
                                System.currentTimeMillis()
                            )
                            // The DATA column stores the absolute path, which is the column
                            // getGifID matches against.
                            values.put(MediaStore.Images.ImageColumns.DATA, destFile.absolutePath)
                            applicationContext.contentResolver.insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                values
                            )

                            // Set only after the copy and insert succeed, so any exception earlier
                            // leaves the result null.
                            newFilepath = "$gifsDir/$oldFilename"

                            newFilename = oldFilename

                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return newFilepath
                }

                override fun onPostExecute(result: String?) {
                    super.onPostExecute(result)
                    // The marker is compared by value, so only the exact string "f1_exist" opens
                    // the already-exists dialog.
                    if (result == "f1_exist") {
                        showAlreadyExistDialog()
                    } else if (result == null) {
                        ToastUtil.show(this@VideoToGifActivity, getString(R.string.sww))
                    } else {
                        ToastUtil.show(this@VideoToGifActivity, getString(R.string.savedsuccess))
                        try {
                            val intent = Intent(
                                this@VideoToGifActivity,
                                GifPlayingActivity::class.java
                            )
                            // GifPlayingActivity receives the copied file's path under the
                            // "videoPath" key.
                            intent.putExtra("videoPath", result)
                            startActivity(intent)
                        } catch (e: Exception) {
                        }
                    }
                }
            }.execute()
        }
    }


    internal fun showAlreadyExistDialog() {

        // Create an alert dialog
        val builder = AlertDialog.Builder(
            android.view.ContextThemeWrapper(
                this,
                R.style.DeleteDialogTheme
            )
        )

        // Display a message on alert dialog
        builder.setMessage(getString(R.string.alreadyexist))

        // Set the positive button text and click listener
        builder.setPositiveButton(
            getString(R.string.ok)
        ) { dialog, _ -> dialog.dismiss() }

        // Display the alert dialog on interface
        if (!isDestroyed && !isFinishing)
            // The dialog is shown only while the activity is still alive.
            builder.show()

        // Set a dismiss listener for dialog
        builder.setOnDismissListener {

        }
    }

    /**
     * Looks up the MediaStore id on the io scheduler, then opens GifPlayingActivity on the main
     * thread with the path and id. The disposable container is disposed after the first result.
     */
    private fun loadingVideoIDandstartactivity(newFilepath: String) {
        val compositeDisposable = CompositeDisposable()
        compositeDisposable.add(Observable.fromCallable {
            getGifID(
                this@VideoToGifActivity, newFilepath
            )
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableObserver<Int?>() {
                override fun onNext(gifId: Int?) {
                    val intent = Intent(
                        this@VideoToGifActivity,
                        GifPlayingActivity::class.java
                    )
                    intent.putExtra("videoPath", newFilepath)
                    if (gifId != null) {
                        intent.putExtra("videoID", gifId)
                    }
                    startActivity(intent)
                    compositeDisposable.dispose()
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                }

                override fun onComplete() {}
            }))

    }


    /**
     * Queries MediaStore images for rows whose DATA equals path and returns the last matching _ID,
     * or 0 when no row matches. The cursor is closed in finally even when the query throws.
     */
    private fun getGifID(context: Activity, path: String): Int {
        var id = 0
        var c: Cursor? = null
        try {
            val projection = arrayOf(MediaStore.Images.Media._ID)
            c = context.contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                MediaStore.Images.Media.DATA + "=?",
                arrayOf(path),
                null
            )
            if (c != null && c.moveToFirst()) {
                // the last matching row wins
                do {
                    id = c.getInt(0)
                } while (c.moveToNext())
            }
        } finally {
            if (c != null && !c.isClosed) {
                c.close()
            }
        }
        return id
    }

    /**
     * Converts the screen width from pixels to dp for an adaptive banner. For example, 1080 px at
     * density 2.75 gives 392.7, which toInt truncates to 392 dp.
     */
    private fun getAdSize(): AdSize {
        // Determine the screen width (less decorations) to use for the ad width.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density
        val adWidth = (outMetrics.widthPixels / density).toInt()

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }


}
