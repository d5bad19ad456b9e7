/*
 * Runs the main video editing screen: it plays the current working video in a ZVideoView, lists
 * editing features in a horizontal strip, and sends the chosen feature either to another activity
 * or to a helper that reports back through the FFmpegStartListener callbacks. pathinString is the
 * state every path shares: features read the current video from it, and each successful result
 * writes the new file path back and replays it. videoeditedCheck records whether any edit
 * succeeded, which decides how Save behaves. Saving copies the current file into a public folder,
 * registers it with MediaStore and opens the player, and both saving and destruction empty the app
 * cache directory.
 */
package com.caldarel.xillivideoeditor.activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.PorterDuff
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.SystemClock
import android.provider.BaseColumns
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.arthenica.mobileffmpeg.FFmpeg
import com.google.android.gms.ads.AdView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.jaygoo.widget.RangeSeekBar
import com.tbruyelle.rxpermissions3.RxPermissions
import com.caldarel.xillivideoeditor.R
import com.caldarel.xillivideoeditor.activities.addfilters.FilterEditorActivity
import com.caldarel.xillivideoeditor.activities.compress.VideoCompressUtil
import com.caldarel.xillivideoeditor.activities.emptyaudio.AddDummyAudioUtil
import com.caldarel.xillivideoeditor.activities.extractaudio.ExtractAudioUtil
import com.caldarel.xillivideoeditor.activities.interfaces.FFmpegStartListener
import com.caldarel.xillivideoeditor.activities.merge.VideoMerger
import com.caldarel.xillivideoeditor.activities.mute.VideoMuteUtil
import com.caldarel.xillivideoeditor.activities.rotate.VideoRotateUtil
import com.caldarel.xillivideoeditor.activities.speed.VideoSpeedUtil
import com.caldarel.xillivideoeditor.activities.trim.VideoTrimmerActivity
import com.caldarel.xillivideoeditor.activities.videotogif.VideoToGifActivity
import com.caldarel.xillivideoeditor.adapters.SelectionAdapter
import com.caldarel.xillivideoeditor.fragments.addmusic.MusicFeatureFragment
import com.caldarel.xillivideoeditor.utils.AdUtils
import com.caldarel.xillivideoeditor.utils.Constants
import com.caldarel.xillivideoeditor.utils.LinearLayoutManagerWrapper
import com.caldarel.xillivideoeditor.utils.SettingsSharedPref
import com.caldarel.xillivideoeditor.utils.StorageUtil
import com.caldarel.xillivideoeditor.utils.ToastUtil
import com.caldarel.xillivideoeditor.widget.ZVideoView
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.observers.DisposableObserver
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.Serializable
import java.util.Formatter
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import java.util.regex.Pattern
import org.apache.commons.io.FileUtils

/**
 * Acts as its own FFmpegStartListener, registered in onCreate through setmOnFFmpegStartListener,
 * and as the click listener of the feature strip. Feature helpers, progress dialogs and result
 * handling therefore all meet in this one instance, and every helper call below passes
 * mOnFFmpegStartListener, which points back here.
 */
class EditorActivity : AppCompatActivity(), SelectionAdapter.ItemClickListener, FFmpegStartListener {

    /**
     * Obtained in onCreate. Most feature branches log one event through it even when the feature
     * did not start, for example a Trim tap on a clip that is too short, so the events count taps,
     * not completed edits.
     */
    lateinit var fbAnalytics: FirebaseAnalytics
    private var adapterFeatureSelection: SelectionAdapter? = null
    /**
     * Debounce stamp shared by the Save button and the feature strip, in elapsedRealtime
     * milliseconds. A tap within 1000 ms of the last accepted tap is dropped: taps at 5000 and
     * 5600 ms keep only the first, and a feature tap right after Save is dropped as well because
     * both read and write this one field.
     */
    private var mLastClickTime: Long = 0

    /**
     * Set to true by each successful trim, filter or FFmpeg result. Nothing in this class sets it
     * back to false, so after one edit Save skips the not-edited prompt for the rest of this
     * screen's life, even after a replace or a save.
     */
    private var videoeditedCheck = false

    private var mToolbar: Toolbar? = null
    private var mBackButton: ImageView? = null
    private var mAddVideoButton: ImageView? = null
    private var mTitle: TextView? = null
    private var mAppBarLayout: AppBarLayout? = null
    private var mSaveBtn: Button? = null

    private lateinit var pref: SettingsSharedPref

    /**
     * Horizontal progress dialog for every FFmpeg feature except merge; onFFmpegStart builds a new
     * one each time, and finish or failure sets the field back to null after dismissing it.
     */
    private var progressDialog: ProgressDialog? = null
    var prev: ImageView? = null
    var next: ImageView? = null
    var pause: ImageView? = null
    /**
     * Assigned midway through onCreate, after the button listeners that read it are registered.
     * That order works only because those lambdas read the field when tapped, not when they are
     * created.
     */
    lateinit var videoView: ZVideoView
    var seekBar: SeekBar? = null
    var current: TextView? = null
    var total: TextView? = null
    /**
     * Path or URI string of the video currently shown and edited. Every feature reads it and every
     * successful result overwrites it, so the next edit applies on top of the last result rather
     * than the original input.
     */
    var pathinString: String? = null
    /**
     * Filled from the intent extra ArrListStringPath and later refilled by the replace flow; only
     * index 0 is ever played or resolved.
     */
    private var arrPathList: ArrayList<String>? = null
    private var pathinStringGlobal: String? = null

    private var spinnerSpeedlist: List<String>? = null
    private var spinnerQualitylist: List<String>? = null
    /**
     * Feature labels for the strip. Their order is the position contract onItemClick switches on,
     * so adding or reordering an entry means updating both when blocks there as well as
     * gridViewImages.
     */
    private lateinit var gridViewStrings: ArrayList<String>
    /**
     * Icons matched to gridViewStrings by index; both lists must keep the same length and order,
     * including when onCreate removes an entry from each.
     */
    private lateinit var gridViewImages: ArrayList<Int>

    /**
     * Request codes for the trimmer, the filter screen and the player opened after a save. They
     * must differ from each other and from the companion codes, because onActivityResult tells
     * results apart only by these numbers.
     */
    private val TrimCode = 11
    private val FilterCode = 22
    private val SavedOriginal = 33

    /**
     * Ordered input handed to the merger: the current video first, then each picked video whose
     * path resolved.
     */
    private var mSelectedArrForMerge: ArrayList<String>? = null
    private var mSelectedForMerge: List<Uri>? = null

    /**
     * Callback given to every FFmpeg helper; onCreate points it at this activity, and
     * showMergeDialog refuses to merge while it is null.
     */
    var mOnFFmpegStartListener: FFmpegStartListener? = null

    private var mSelectedForReplace: List<Uri>? = null

    /**
     * Full-screen merge progress dialog with its own bar and text views, kept apart from
     * progressDialog so the merge branches of the callbacks touch only these four fields.
     */
    private var mergingProgressDialog: Dialog? = null
    private var probar: ProgressBar? = null
    private var startProgMergeTV: TextView? = null
    private var endProgMergeTV: TextView? = null

    private var durationPattern: Pattern = Pattern.compile("Duration: ([\\d\\w:]{8}[\\w.][\\d]+)")
    private var timePattern: Pattern = Pattern.compile("time=([\\d\\w:]{8}[\\w.][\\d]+)")

    /**
     * Setup order matters here: the lists are built before the device check may shorten them, the
     * adapter is created after that check, and playback starts only after the prepared and
     * completion listeners are attached, so the first prepare already drives the seek bar.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.editor_activity)

        spinnerSpeedlist = listOf(getString(R.string.slow), getString(R.string.fast))
        spinnerQualitylist = listOf(
            getString(R.string.lowest),
            getString(R.string.low),
            getString(R.string.medium),
            getString(R.string.high),
            getString(R.string.highest)
        )

        gridViewStrings = arrayListOf(
            getString(R.string.trim),
            getString(R.string.merge),
            getString(R.string.speed),
            getString(R.string.compress),
            getString(R.string.addfilter),
            getString(R.string.addmusic),
            getString(R.string.rotate),
            getString(R.string.gif),
            getString(R.string.extractaudio),
            getString(R.string.dummyaudio),
            getString(R.string.mute)
        )

        gridViewImages = arrayListOf(
            R.drawable.trim_edit,
            R.drawable.merge_edit,
            R.drawable.speed_edit,
            R.drawable.compress_edit,
            R.drawable.filters_edit,
            R.drawable.addmusic,
            R.drawable.rotate_edit,
            R.drawable.gif_edit,
            R.drawable.extract_audio_edit,
            R.drawable.dummyaudio,
            R.drawable.mute_edit
        )

        // Obtain Firebase Analytics Instance
        fbAnalytics = FirebaseAnalytics.getInstance(this)

        //Setting Shared Pref
        pref = SettingsSharedPref(this)

        // The empty list is replaced at once by the intent extra, which is null when the extra is
        // absent; later code reaches it through safe calls.
        arrPathList = ArrayList()
        arrPathList = intent.getStringArrayListExtra("ArrListStringPath")

        try {
            // The first entry is resolved to a file path for editing, while the play call further
            // down uses the raw entry; any resolution error is swallowed and leaves pathinString
            // null.
            pathinString = arrPathList?.get(0)?.let { getRealPathFromURI(Uri.parse(it), this) }
        } catch (e: Exception) {
        }

        //AdMob Full Screen Interstitial Ad load
        AdUtils.loadInterstitialAd(this)

        prev = this@EditorActivity.findViewById(R.id.prev)
        next = this@EditorActivity.findViewById(R.id.next)
        pause = this@EditorActivity.findViewById(R.id.pause)
        seekBar = this@EditorActivity.findViewById(R.id.seekbar)
        current = this@EditorActivity.findViewById(R.id.current)
        total = this@EditorActivity.findViewById(R.id.total)

        //toolbar
        mBackButton = this@EditorActivity.findViewById(R.id.backimg)

        //AddVideoReplace Button
        mAddVideoButton = this@EditorActivity.findViewById(R.id.btnaddvideo)

        //SaveBtn
        mSaveBtn = this@EditorActivity.findViewById(R.id.btnSave)
        // With no edits this pauses playback and asks before saving the untouched file. With edits
        // it counts one action for the interstitial, then either shows the ad or saves at once and
        // logs the click.
        mSaveBtn?.setOnClickListener {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) return@setOnClickListener
            mLastClickTime = SystemClock.elapsedRealtime()

            // The not-edited branch deliberately pauses first, so the video is not running behind
            // the confirmation dialog.
            if (!videoeditedCheck) {
                //Stop Video if Playing!
                if (videoView.isPlaying) {
                    videoView.pause()
                    pause?.setImageResource(R.drawable.playmain)
                }

                showVideoNotEditedDialog()
            } else {
                //AdMob Interstitial Ad
                AdUtils.loadInterstitialAd(this@EditorActivity)
                AdUtils.setActionCounter()

                // The ad shows only when one is loaded and the shared action counter has reached
                // the interval. The callback is attached right after show(), and in this branch
                // the listener itself neither saves nor logs, leaving the follow-up to
                // EditorSaveAdCallback.
                if (AdUtils.mInterstitialAd != null && AdUtils.actionCounter >= AdUtils.fullScreenAdIntervalCount) {
                    AdUtils.mInterstitialAd?.show(this@EditorActivity)
                    AdUtils.mInterstitialAd?.fullScreenContentCallback = EditorSaveAdCallback(this@EditorActivity)
                } else {
                    saveOriginalVideo()

                    val bundle = Bundle()
                    bundle.putString("save_video", "Save Btn clicked in Editor Activity")
                    fbAnalytics.logEvent("SaveButtonClick", bundle)
                }
            }
        }

        // Behaves like the system back key: pause, then confirm through showUnsavedChangesDialog,
        // whose Yes button is the only place this screen calls finish().
        mBackButton?.setOnClickListener {
            if (videoView.isPlaying) {
                videoView.pause()
                pause?.setImageResource(R.drawable.playmain)
            }

            //Show Alert Dialog if User Did edit Video but Not saved yet tap on BackBtn!
            showUnsavedChangesDialog()
        }

        // Pauses so the clip is not playing behind the confirm dialog; the picker opens only after
        // the user confirms there.
        mAddVideoButton?.setOnClickListener {
            if (videoView.isPlaying) {
                videoView.pause()
                pause?.setImageResource(R.drawable.playmain)
            }

            showConfirmReplaceDialog()
        }

        //Feature Selection Adapter
        val recyclerView: RecyclerView = this@EditorActivity.findViewById(R.id.nearby_recycler)
        // When the brand or manufacturer string matches the checked value, index 4 (the filter
        // entry) is removed from both lists, which shifts every later feature one place left.
        // onItemClick mirrors this with a separate when block in which Add Music is position 4 and
        // Mute is 9, instead of 5 and 10.
        if (Build.BRAND == "vivo" || Build.MANUFACTURER == "vivo") {
            gridViewStrings.removeAt(4) //Remove Filter Feature
            gridViewImages.removeAt(4)
        }

        // The adapter is built from the already shortened lists, so its positions match whichever
        // when block onItemClick will use.
        adapterFeatureSelection = SelectionAdapter(this@EditorActivity, gridViewStrings, gridViewImages)
        recyclerView.layoutManager = LinearLayoutManagerWrapper(this@EditorActivity, LinearLayoutManager.HORIZONTAL, false)
        adapterFeatureSelection?.setClickListener(this)
        recyclerView.adapter = adapterFeatureSelection


        //Add OnPrepared Listener to VideoView
        videoView = this@EditorActivity.findViewById(R.id.VideoVView)
        // Each prepare, including the one after every playVideo call, resets the seek bar maximum
        // to the new duration and restarts the polling loop in setVideoProgress.
        videoView.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
            override fun onPrepared(mp: MediaPlayer?) {
                setVideoProgress()
            }
        })

        // The end of playback only flips the button back to the play icon, so the next tap on it
        // goes down the start() branch of setPause.
        videoView.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(mp: MediaPlayer?) {
                pause?.setImageResource(R.drawable.playmain)
            }
        })

        //Get Video Path From a VIEW Intent
        val sendingIntent = this.intent
        // A VIEW intent carries the video as its data URI; the resolved path becomes the working
        // video and is played. Any failure is printed and leaves the earlier state in place.
        if (sendingIntent != null && Intent.ACTION_VIEW == sendingIntent.action) {
            try {
                val videoUri: Uri? = sendingIntent.data
                var realPathSending: String? = null
                if (videoUri != null) {
                    realPathSending = getRealPathFromURI(videoUri, this)
                }
                pathinString = realPathSending

                if (realPathSending != null) {
                    //play the video
                    val videoUriPlay = Uri.parse(realPathSending)
                    // The resolved path string is parsed back into a Uri only for playback;
                    // pathinString keeps the plain path.
                    playVideo(videoUriPlay)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Also plays the raw first entry of arrPathList, so when both the list and a VIEW intent
        // are present, the list entry is the one left playing. An empty list throws on get(0) here
        // and the error is ignored.
        try {
            val videoUriPlay: Uri = Uri.parse(arrPathList?.get(0))
            playVideo(videoUriPlay)

        } catch (e: Exception) {
        }

        // Wires the back, forward and play/pause buttons; the skip buttons read current_pos, which
        // stays 0 until the progress loop first runs.
        revVideo()
        fastfVideo()
        setPause()

        // From here on every feature helper reports to this activity; before this call
        // mOnFFmpegStartListener is null.
        setmOnFFmpegStartListener(this)

        //AdMob Banner
        if (!pref.removeAdsDialog) {
            AdUtils.loadBannerAd(this@EditorActivity.findViewById<AdView>(R.id.adView))
        }
    }

    /**
     * Copies the current video unchanged into a public folder and registers it in MediaStore on a
     * background AsyncTask. When WRITE_EXTERNAL_STORAGE is not granted nothing happens, not even a
     * message. The task result drives onPostExecute: the sentinel f1_exist means a same-named file
     * is already there, null means failure, and any other value is the new path.
     */
    fun saveOriginalVideo() {
        if (packageManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, packageName) == PackageManager.PERMISSION_GRANTED) {
            @SuppressLint("StaticFieldLeak")
            val saveTask: AsyncTask<Void?, Void?, String?> = object : AsyncTask<Void?, Void?, String?>() {
                // Stays null unless every step of the copy and the MediaStore insert succeeds,
                // which is how a failure reaches onPostExecute as null.
                var newFilepath: String? = null
                var newFilename: String? = null

                override fun doInBackground(vararg params: Void?): String? {
                    var sourceFile: File? = null
                    if (pathinString != null) {
                        sourceFile = File(Uri.parse(pathinString).toString())
                    }

                    var newfileName: String? = null
                    if (sourceFile != null) {
                        // The source's file name is reused unchanged as the name of the copy, so
                        // two different sources with the same name collide in the target folder.
                        newfileName = sourceFile.name
                    }

                    // From Android 10 (API 29) the folder sits under the public Documents
                    // directory, on earlier versions directly under the external storage root;
                    // mkdirs creates it on the first save.
                    val foldername = "/XilliVideos/"

                    val filepath: File
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        filepath = File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
                                .toString() + File.separator + foldername
                        )
                    } else {
                        filepath = File(Environment.getExternalStorageDirectory().toString() + foldername)
                    }

                    if (!filepath.exists()) {
                        filepath.mkdirs()
                    }

                    // If the working path is null, newfile stays null and the !! below throws
                    // inside the try; the catch swallows it, newFilepath stays null, and the user
                    // sees the generic error toast.
                    var newfile: File? = null
                    val name: String? = sourceFile?.name
                    if(name != null) {
                        newfile = File(filepath, name)
                    }
                    try {
                        // An existing file with the same name stops the save before copying, so
                        // saving the same unedited source twice shows the already-exists dialog
                        // instead of overwriting the first copy.
                        if(newfile!!.exists()){
                            return "f1_exist"
                        }
                        // copyFileToDirectory keeps the source name, which is why the metadata
                        // read and the MediaStore row below rebuild the path as the folder plus
                        // newfileName.
                        FileUtils.copyFileToDirectory(sourceFile, filepath)

                        // The duration is read back from the copy so the MediaStore row carries it
                        // in milliseconds. A missing duration makes the !! throw, and the save
                        // reports failure even though the file was already copied.
                        val retriever = MediaMetadataRetriever()
                        retriever.setDataSource(filepath.toString() + "/" + newfileName)
                        val dur = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                        val durationMs = dur!!.toLong()

                        retriever.release()

                        // The row is keyed by the DATA column holding the full path, which is
                        // exactly what getVideoID later matches to find the new id; DATE_TAKEN is
                        // the save time in epoch milliseconds.
                        val values = ContentValues()
                        val tsLong = System.currentTimeMillis()
                        values.put(MediaStore.Video.Media.DATE_TAKEN, tsLong)
                        values.put(MediaStore.Video.Media.MIME_TYPE, "video/*")
                        values.put(MediaStore.Video.Media.DATA, filepath.toString() + "/" + newfileName)
                        values.put(MediaStore.Video.Media.DURATION, durationMs)
                        contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
                        newFilepath = filepath.toString() + "/" + newfileName
                        newFilename = newfileName
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    return newFilepath
                }

                // Runs on the main thread with the background result. The success branch hands off
                // to the player first and then deletes every file directly inside the StorageUtil
                // cache directory.
                override fun onPostExecute(newPath: String?) {
                    super.onPostExecute(newPath)

                    if(newPath =="f1_exist"){
                        //Now Show Dialog
                        showAlreadyExistDialog()
                    }else if(newPath == null){
                        ToastUtil.show(this@EditorActivity, getString(R.string.sww))
                    }else{
                        ToastUtil.show(this@EditorActivity, getString(R.string.savedsuccess))

                        try {
                            // newPath is non-null in this branch; the id lookup inside
                            // loadingVideoIDandstartactivity runs asynchronously, so the cache
                            // cleanup below starts before the player opens.
                            newPath?.let { loadingVideoIDandstartactivity(it) }

                            //Delete the app Cache dir! when the Video is Saved in the Main Storage!
                            try {
                                val cacheDir = File(StorageUtil.getCacheDir())
                                // Only direct children are removed: File.delete does not recurse,
                                // so a non-empty subfolder in the cache directory survives.
                                val children = cacheDir.list()

                                if (children != null) {
                                    for (i in children.indices) {
                                        File(cacheDir, children[i]).delete()
                                    }
                                }
                            } catch (e: IllegalStateException) {
                                e.printStackTrace()
                            } catch (e: IOException) {
                                Log.e("EditorActivity", "Error deleting cache dir", e)
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
            }
            // AsyncTask.execute runs doInBackground off the main thread and then onPostExecute
            // back on it.
            saveTask.execute()
        }
    }

    /**
     * Opens the Matisse video picker for exactly one video; the choice arrives in onActivityResult
     * under codefor_replacevideo, where it becomes the working video.
     */
    private fun replaceVideo() {
        Matisse.from(this@EditorActivity)
            .choose(MimeType.ofVideo())
            .showSingleMediaType(true)
            .theme(R.style.Matisse_Yellow)
            .countable(false)
            .maxSelectable(1)
            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            .thumbnailScale(0.85f)
            .imageEngine(GlideEngine())
            .showPreview(false)
            .forResult(codefor_replacevideo)
    }

    private fun setmOnFFmpegStartListener(onffmpegstartListener: FFmpegStartListener?) {
        mOnFFmpegStartListener = onffmpegstartListener
    }

    /**
     * Results are matched by request code in independent if blocks. Only trim and filter results
     * set videoeditedCheck; a result from the post-save player reloads the path it returns without
     * changing the flag.
     */
    @SuppressLint("CheckResult")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Builds the merge list with the current video first, so it leads the list given to
        // VideoMerger. Picks whose path cannot be resolved are skipped, and a finishing activity
        // shows no confirmation at all.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
            mSelectedArrForMerge = ArrayList()

            //get current playing Video path
            if (pathinString != null) {
                val videoUri: Uri = Uri.parse(pathinString)
                mSelectedArrForMerge!!.add(videoUri.toString())
            }

            mSelectedForMerge = Matisse.obtainResult(data)
            val size = mSelectedForMerge!!.size
            for (i in 0 until size) {
                // Each pick is a content URI from Matisse and goes through getRealPathFromURI,
                // which may return a temp-file copy instead of the original path.
                val selectedfilepath = mSelectedForMerge?.get(i)?.let { getRealPathFromURI(it, this) }

                if (selectedfilepath != null)
                    mSelectedArrForMerge?.add(selectedfilepath)
            }

            if (!this@EditorActivity.isFinishing) {
                showMergeDialog(mSelectedArrForMerge)
            }
        }

        //Return From Replace Video
        if (requestCode == codefor_replacevideo && resultCode == RESULT_OK) {
            // The list is cleared before filling, so afterwards it holds only the new pick, not
            // the videos passed in at launch.
            if (arrPathList == null) {
                arrPathList = ArrayList()
            }
            arrPathList?.clear()

            mSelectedForReplace = Matisse.obtainResult(data)
            for (i in mSelectedForReplace!!.indices) {
                val selectedfilepath = getRealPathFromURI(mSelectedForReplace!![i], this)

                if (selectedfilepath != null)
                    arrPathList?.add(selectedfilepath)
            }
            //Keep the current video when the picked one has no readable path
            if (arrPathList!!.isEmpty()) return

            // The resolved path becomes the working video; videoeditedCheck is left untouched, so
            // an earlier edit still counts after a replace.
            val videoUri: Uri = Uri.parse(arrPathList!![0])
            pathinString = videoUri.toString()
            // Re-attaches the same prepare handler onCreate set, so the time labels and seek bar
            // follow the new clip.
            videoView.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                override fun onPrepared(mp: MediaPlayer?) {
                    setVideoProgress()
                }
            })

            try {
                val videoUriPlay: Uri = Uri.parse(arrPathList?.get(0))
                playVideo(videoUriPlay)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        if (requestCode == SavedOriginal && resultCode == RESULT_OK) {
            // The post-save player returns the saved file's path under pathfromVP, and that file
            // becomes the working video again.
            pathinString = data?.getStringExtra("pathfromVP")
            playVideo(Uri.parse(pathinString))
        }


        // The trimmer returns its output under the same pathfromVP key. Only RESULT_OK replaces
        // the video and marks it edited; a cancelled trim keeps the current one.
        if (requestCode == TrimCode) {
            if (resultCode == RESULT_OK) {
                pathinString = data?.getStringExtra("pathfromVP")
                playVideo(Uri.parse(pathinString))
                videoeditedCheck = true
            }
        }

        // The filter screen returns its output under its own key, pathfromFilter, and is otherwise
        // handled like a trim.
        if (requestCode == FilterCode) {
            if (resultCode == RESULT_OK) {
                pathinString = data?.getStringExtra("pathfromFilter")
                playVideo(Uri.parse(pathinString))
                videoeditedCheck = true
            }
        }
    }

    /**
     * Deletes the direct children of the cache directory while the activity goes away, then drops
     * every pending handler message so the 100 ms progress loop stops touching the player.
     */
    override fun onDestroy() {
        try {
            val dir = File(StorageUtil.getCacheDir())
            val children = dir.list()
            if (children != null) {
                if (children.size != 0) { //Delete all the files in the cache directory
                    for (i in children.indices) {
                        File(dir, children[i]).delete()
                    }
                }
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: IOException) {
            Log.e("EditorActivity", "Error deleting cache dir", e)
        } catch (e: NullPointerException) {
            Log.e("EditorActivity", "NUll SHIT", e)
        }

        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Pauses playback when the screen leaves the foreground and resets the icon, so on return the
     * video sits paused until the play button resumes it.
     */
    override fun onPause() {
        super.onPause()

        if (videoView.isPlaying) {
            videoView.pause()
            pause?.setImageResource(R.drawable.playmain)
        }
    }

    /**
     * Does not call super, so back never closes the screen directly; the screen finishes only
     * through the Yes button of the unsaved-changes dialog.
     */
    override fun onBackPressed() {

        if (videoView.isPlaying) {
            videoView.pause()
            pause?.setImageResource(R.drawable.playmain)
        }

        showUnsavedChangesDialog()
    }

    /**
     * Receives the answer to requestPermission. Neither branch acts, so a granted permission takes
     * effect only on the next feature tap.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: kotlin.IntArray) {
        when (requestCode) {
            RequestPermissionCode -> {
                run {
                    if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        //Permission Granted
                    }
                    if (grantResults.size > 0 && grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                        //Permission Not Granted
                    }
                }
            }
        }
    }

    /**
     * Turns a picker or intent URI into a file path. Document URIs from the media provider are
     * mapped to their MediaStore row by id, other content URIs are queried directly, file URIs
     * return their path, and any other scheme returns null.
     */
    private fun getRealPathFromURI(contentURI: Uri, context: Context): String? {
        var yourRealPath: String? = null
        val isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT

        Log.i("URI", "" + contentURI.toString())
        if (isKitKat && contentURI.toString().contains("media.documents")) {
            val wholeID: String = (contentURI.toString())
            // Split at the encoded colon, use second item in the array
            val id: String? = wholeID.split(Regex("/")).toTypedArray()[wholeID.split(Regex("/")).toTypedArray().size - 1]
            val temp: List<String?> = id!!.split(Regex("%3A")).toMutableList()
            val fileId: String? = temp[1]
            val selection: String = "_id=?"
            val databaseName: String? = temp[0]
            val uri: Uri?

            // Image and video documents get their media store content URI here
            if (databaseName == "image") {
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            } else if (databaseName == "video") {
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            } else {
                // For any kind other than image or video the uri is null, and getDataColumn then
                // skips the query and returns null.
                uri = null
            }

            yourRealPath = getDataColumn(context, uri, selection, arrayOf(temp[1]))
        } else if ("content".equals(contentURI.scheme, ignoreCase = true)) {
            // Plain content URIs, such as those Matisse returns, are asked for their _data column
            // directly, without a selection.
            yourRealPath = getDataColumn(context, contentURI, null, null)
        } else if ("file".equals(contentURI.scheme, ignoreCase = true)) {
            yourRealPath = contentURI.path
        }

        return yourRealPath
    }

    /**
     * Reads the _data column of the first matching row. When the provider rejects that column with
     * IllegalArgumentException, the content is copied into a temp file in the context cache dir
     * and that path is returned instead, so callers still get a readable file. SecurityException
     * and copy I/O failures return null, as does a null uri or an empty result.
     */
    private fun getDataColumn(context: Context, uri: Uri?, selection: String?,
                              selectionArgs: Array<String?>?): String? {
        var cursor: Cursor? = null
        val column = "_data"
        val projection = arrayOf(column)

        try {
            cursor = uri?.let { context.contentResolver.query(it, projection, selection, selectionArgs, null) }

            if (cursor != null && cursor.moveToFirst()) {
                val index = cursor.getColumnIndexOrThrow(column)
                val filePath = cursor.getString(index)
                cursor.close()
                return filePath
            }
        } catch (iae: IllegalArgumentException) {
            iae.printStackTrace()
            // The temp file is created before the null check, with a generated name and the .tmp
            // suffix that createTempFile uses for a null suffix.
            val outputPath = File.createTempFile("tmp", null, context.cacheDir).absolutePath

            if (uri == null) {
                cursor?.close()
                return null
            }

            try {
                val parcelFileDescriptor = context.contentResolver.openFileDescriptor(uri, "r")
                if (parcelFileDescriptor == null) {
                    cursor?.close()
                    return null
                }
                val inputStream = FileInputStream(parcelFileDescriptor.fileDescriptor)
                val outputStream = FileOutputStream(outputPath)
                // Copies in 4096-byte chunks until read returns -1 at end of stream; finally
                // closes both streams and the descriptor even when a write fails.
                val buf = ByteArray(1024 * 4)
                var len: Int = 0

                try {
                    while (inputStream.read(buf).also { len = it } != -1) {
                        outputStream.write(buf, 0, len)
                    }
                } finally {
                    inputStream.close()
                    outputStream.close()
                    parcelFileDescriptor.close()
                }
                // The returned path points into the cache directory, so it is deleted by the cache
                // cleanup on save and in onDestroy.
                return File(outputPath).absolutePath
            } catch (ioe: IOException) {
                ioe.printStackTrace()
                cursor?.close()
                return null
            }

        } catch (se: SecurityException) {
            se.printStackTrace()
            cursor?.close()
            return null
        } finally {
            // The finally block closes the cursor on every path, including the early returns
            // above.
            cursor?.close()
        }
        return null
    }

    /**
     * Requests write and read storage together under RequestPermissionCode; the answer arrives in
     * onRequestPermissionsResult.
     */
    private fun requestPermission() {

        val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        ActivityCompat.requestPermissions(this, permissions, RequestPermissionCode)
    }

    /**
     * Asks for WRITE_EXTERNAL_STORAGE through RxPermissions on every tap, then runs the debounced
     * feature for the tapped position. A position means different features depending on the device
     * check in onCreate, so the two when blocks below must match the two list layouts. A denial
     * falls back to the platform permission request.
     */
    override fun onItemClick(view: View?, position: Int) {
        val rxPermissions = RxPermissions(this)

        rxPermissions
            .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe { granted ->
                if (granted) {
                    // The debounce is applied only after the permission answer, so a tap that
                    // triggered a permission prompt still updates the stamp once granted.
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) return@subscribe
                    mLastClickTime = SystemClock.elapsedRealtime()

                    //Check For vivo Device Issue!
                    if (Build.BRAND == "vivo" || Build.MANUFACTURER == "vivo"){
                        when(position){
                            0 -> {
                                //Stop Video if Playing!
                                if (videoView.isPlaying) {
                                    videoView.pause()
                                    pause?.setImageResource(R.drawable.playmain)
                                }

                                //"Trim"
                                if (!TextUtils.isEmpty(pathinString)) {
                                    val retriever = MediaMetadataRetriever()
                                    try {
                                        retriever.setDataSource(this@EditorActivity, Uri.parse(pathinString))
                                        val time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                                        if (time != null) {
                                            val timeInMillisec = time.toLong()
                                            val videolong = TimeUnit.MILLISECONDS.toSeconds(timeInMillisec)


                                            // Trim needs a readable duration over 3 whole seconds.
                                            // toSeconds truncates, so 3,999 ms counts as 3 and is
                                            // refused, while 4,000 ms gives 4 and opens the
                                            // trimmer; a null duration shows the trouble toast
                                            // instead.
                                            if (videolong > 3) {
                                                val bundle = Bundle()
                                                bundle.putString("video-file-path", pathinString)
                                                val intent = Intent(this@EditorActivity, VideoTrimmerActivity::class.java)
                                                intent.putExtras(bundle)
                                                startActivityForResult(intent, TrimCode)
                                            } else {
                                                Toast.makeText(this@EditorActivity, getString(R.string.notrimfour), Toast.LENGTH_SHORT).show()
                                            }
                                        } else {
                                            Toast.makeText(this@EditorActivity, getString(R.string.troubletrim), Toast.LENGTH_SHORT).show()
                                        }
                                    } catch (exception: Exception) {
                                        exception.printStackTrace()
                                    } finally {
                                        // release runs in finally, so the retriever is freed on
                                        // every path, including a failure to parse the duration.
                                        retriever.release()
                                    }

                                }

                                val bundle = Bundle()
                                bundle.putString("trim", "Trim clicked in Editor Activity")
                                fbAnalytics.logEvent("TrimBtnEditor", bundle)
                            }

                            // Opens the picker for one more video; the current video is prepended
                            // in onActivityResult, so the merge list holds the current video plus
                            // the pick.
                            1 -> {
                                //Stop Video if Playing!
                                if (videoView.isPlaying) {
                                    videoView.pause()
                                    pause?.setImageResource(R.drawable.playmain)
                                }

                                //merge
                                Matisse.from(this@EditorActivity)
                                    .choose(MimeType.ofVideo())
                                    .showSingleMediaType(true)
                                    .theme(R.style.Matisse_Yellow)
                                    .countable(true)
                                    .maxSelectable(1)
                                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                    .thumbnailScale(0.85f)
                                    .imageEngine(GlideEngine())
                                    .showPreview(false)
                                    .forResult(REQUEST_CODE_CHOOSE)

                                Toast.makeText(this@EditorActivity, getString(R.string.selectmorethenone), Toast.LENGTH_SHORT).show()

                                val bundle = Bundle()
                                bundle.putString("merge", "Merge clicked in Editor Activity")
                                fbAnalytics.logEvent("MergeBtnEditor", bundle)
                            }

                            2 -> {
                                //Stop Video if Playing!
                                if (videoView.isPlaying) {
                                    videoView.pause()
                                    pause?.setImageResource(R.drawable.playmain)
                                }

                                //Speed
                                showSpeedBottomDialog()

                                val bundle = Bundle()
                                bundle.putString("speed", "Speed clicked in Editor Activity")
                                fbAnalytics.logEvent("SpeedBtnEditor", bundle)
                            }

                            3 -> {
                                //Stop Video if Playing!
                                if (videoView.isPlaying) {
                                    videoView.pause()
                                    pause?.setImageResource(R.drawable.playmain)
                                }

                                //Compress
                                showCompressBottomDialog()

                                val bundle = Bundle()
                                bundle.putString("compress", "Compress clicked in Editor Activity")
                                fbAnalytics.logEvent("CompressBtnEditor", bundle)
                            }

                            // Add Music may first show an interstitial. In that branch the music
                            // sheet is not opened here and no analytics event is logged, leaving
                            // the next step to EditorVivoAddMusicAdCallback.
                            4 -> {
                                //AddMusic
                                //AdMob Interstitial Ad
                                AdUtils.loadInterstitialAd(this@EditorActivity)
                                AdUtils.setActionCounter()

                                if (AdUtils.mInterstitialAd != null && AdUtils.actionCounter >= AdUtils.fullScreenAdIntervalCount) {
                                    AdUtils.mInterstitialAd?.show(this@EditorActivity)
                                    AdUtils.mInterstitialAd?.fullScreenContentCallback = EditorVivoAddMusicAdCallback(this@EditorActivity)
                                } else {
                                    //Stop Video if Playing!
                                    if (videoView.isPlaying) {
                                        videoView.pause()
                                        pause?.setImageResource(R.drawable.playmain)
                                    }

                                    //AddMusic Technically>>>...!
                                    val bundle = Bundle()

                                    // If the duration cannot be read, the exception is printed and
                                    // the sheet still opens, but with an empty argument bundle
                                    // lacking both videoPath and videoDuration, because both are
                                    // put only after the duration parses.
                                    try {
                                        //Get The Video Duration of the Selected Video
                                        val retriever = MediaMetadataRetriever()
                                        try {
                                            retriever.setDataSource(this@EditorActivity, Uri.parse(pathinString))
                                            val time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!
                                            val videoDuration = time.toLong()

                                            //Put Selected Video Path to a bundle
                                            bundle.putString("videoPath", pathinString)
                                            //Put Selected Video Duration to a bundle
                                            bundle.putLong("videoDuration", videoDuration)
                                        } catch (exception: Exception) {
                                            exception.printStackTrace()
                                        } finally {
                                            retriever.release()
                                        }

                                        val musicFragment = MusicFeatureFragment()
                                        musicFragment.arguments = bundle
                                        // The IllegalStateException catch covers a fragment
                                        // manager that refuses the transaction, for example after
                                        // the activity state has been saved.
                                        musicFragment.show(supportFragmentManager, "BOTTOM_SHEET")
                                    } catch (e: IllegalStateException) {
                                        e.printStackTrace()
                                    }

                                    val analyticsBundle = Bundle()
                                    analyticsBundle.putString("addMusic", "Add Music clicked in Editor Activity")
                                    fbAnalytics.logEvent("AddMusicBtnEditor", analyticsBundle)
                                }
                            }

                            5 -> {
                                //Stop Video if Playing!
                                if (videoView.isPlaying) {
                                    videoView.pause()
                                    pause?.setImageResource(R.drawable.playmain)
                                }

                                //Rotate
                                showRotateBottomDialog()

                                val bundle = Bundle()
                                bundle.putString("rotate", "Rotate clicked in Editor Activity")
                                fbAnalytics.logEvent("RotateBtnEditor", bundle)
                            }

                            6 ->{
                                //Stop Video if Playing!
                                if (videoView.isPlaying) {
                                    videoView.pause()
                                    pause?.setImageResource(R.drawable.playmain)
                                }

                                //"Gif
                                if (!TextUtils.isEmpty(pathinString)) {
                                    val retriever = MediaMetadataRetriever()
                                    try {
                                        retriever.setDataSource(this@EditorActivity, Uri.parse(pathinString))
                                        val time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                                        if (time != null) {
                                            val timeInMillisec = time.toLong()
                                            val videolong = TimeUnit.MILLISECONDS.toSeconds(timeInMillisec)


                                            // Same duration rule as trim, more than 3 whole
                                            // seconds, but the GIF screen is started without a
                                            // result, so this activity's video and edit flag stay
                                            // as they are.
                                            if (videolong > 3) {
                                                val bundle = Bundle()
                                                bundle.putString("video-file-path", pathinString)
                                                val intent = Intent(this@EditorActivity, VideoToGifActivity::class.java)
                                                intent.putExtras(bundle)
                                                startActivity(intent)

                                            } else {
                                                Toast.makeText(this@EditorActivity, getString(R.string.nogiffour), Toast.LENGTH_SHORT).show()
                                            }
                                        } else {
                                            Toast.makeText(this@EditorActivity, getString(R.string.troublegif), Toast.LENGTH_SHORT).show()
                                        }
                                    } catch (exception: Exception) {
                                        exception.printStackTrace()
                                    } finally {
                                        retriever.release()
                                    }

                                }


                                val bundle = Bundle()
                                bundle.putString("gif", "Gif clicked in Editor Activity")
                                fbAnalytics.logEvent("GifBtnEditor", bundle)
                            }

                            7 -> {
                                //extractaudio
                                //Stop Video if Playing!
                                if (videoView.isPlaying) {
                                    videoView.pause()
                                    pause?.setImageResource(R.drawable.playmain)
                                }

                                // Extraction requires an audio track; a null path short-circuits
                                // to false and shows the no-audio toast.
                                val detectVideoHaveAudioTrack = pathinString != null && isVideoHaveAudioTrack(pathinString!!)

                                // The helper gets both a URI and the raw path; its output is
                                // opened in AudioPlayingActivity by onFFmpegFinish rather than
                                // replacing the working video.
                                if (detectVideoHaveAudioTrack) {
                                    //Calling Static Method
                                    ExtractAudioUtil.extractaudio(this@EditorActivity,
                                        Uri.parse(pathinString), pathinString,
                                        mOnFFmpegStartListener)
                                } else {
                                    Toast.makeText(this@EditorActivity, "Cant extract audio from Video as it has no audio!",
                                        Toast.LENGTH_SHORT).show()
                                }

                                val bundle = Bundle()
                                bundle.putString("extractaudio", "Extract Audio clicked in Editor Activity")
                                fbAnalytics.logEvent("ExtractAudioBtnEditor", bundle)
                            }

                            8 -> {
                                //DummyAudio
                                //Stop Video if Playing!
                                if (videoView.isPlaying) {
                                    videoView.pause()
                                    pause?.setImageResource(R.drawable.playmain)
                                }

                                // Dummy audio is offered only for videos without an audio track,
                                // the reverse of mute and extract; a null path skips the feature
                                // silently but still logs the event.
                                if (pathinString != null) {
                                    //Detect if video have Audio Stream or not
                                    //If there is an audio stream then show Alert Dialog
                                    val detectVideoHaveAudioTrack = isVideoHaveAudioTrack(pathinString!!)


                                    if (!detectVideoHaveAudioTrack) {
                                        AddDummyAudioUtil.dummyAudio(this@EditorActivity, Uri.parse(pathinString),
                                            mOnFFmpegStartListener)
                                    } else {
                                        showdialogAudioConditions(getString(R.string.alertmute),
                                            getString(R.string.vidhasaudiostream))
                                    }
                                }

                                val bundle = Bundle()
                                bundle.putString("dummyAudio", "Dummy Audio clicked in Editor Activity")
                                fbAnalytics.logEvent("DummyAUdioBtnEditor", bundle)
                            }

                            9 -> {
                                //Mute
                                //Stop Video if Playing!
                                if (videoView.isPlaying) {
                                    videoView.pause()
                                    pause?.setImageResource(R.drawable.playmain)
                                }

                                // Mute needs an existing audio track; without one the user is told
                                // the video is already silent and no job starts.
                                if (pathinString != null) {
                                    //Detect if video have Audio Stream or not
                                    //If there is no audio stream then show Alert Dialog
                                    val detectVideoHaveAudioTrack = isVideoHaveAudioTrack(pathinString!!)


                                    if (detectVideoHaveAudioTrack) {
                                        VideoMuteUtil.mute(this@EditorActivity,
                                            Uri.parse(pathinString), mOnFFmpegStartListener)
                                    } else {
                                        showdialogAudioConditions(getString(R.string.alertmute),
                                            getString(R.string.vidalreadymuted))
                                    }
                                }

                                val bundle = Bundle()
                                bundle.putString("mute", "Mute clicked in Editor Activity")
                                fbAnalytics.logEvent("MuteBtnEditor", bundle)
                            }

                            else -> {

                            }
                        }

                    } else{ //Not Vivo Device Issue
                        // Positions in this block follow the full eleven-entry list in the order
                        // of gridViewStrings: filter is 4, and every feature after it sits one
                        // place later than in the block above.
                        when(position){
                            0 -> {
                                //Stop Video if Playing!
                                if (videoView.isPlaying) {
                                    videoView.pause()
                                    pause?.setImageResource(R.drawable.playmain)
                                }

                                //"Trim"
                                if (!TextUtils.isEmpty(pathinString)) {
                                    val retriever = MediaMetadataRetriever()
                                    try {
                                        retriever.setDataSource(this@EditorActivity, Uri.parse(pathinString))
                                        val time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                                        if (time != null) {
                                            val timeInMillisec = time.toLong()
                                            val videolong = TimeUnit.MILLISECONDS.toSeconds(timeInMillisec)


                                            // Same rule as in the other block: more than 3 whole
                                            // seconds of readable duration, so 3,500 ms is refused
                                            // and 4,200 ms opens the trimmer.
                                            if (videolong > 3) {
                                                val bundle = Bundle()
                                                bundle.putString("video-file-path", pathinString)
                                                val intent = Intent(this@EditorActivity, VideoTrimmerActivity::class.java)
                                                intent.putExtras(bundle)
                                                startActivityForResult(intent, TrimCode)
                                            } else {
                                                Toast.makeText(this@EditorActivity, getString(R.string.notrimfour), Toast.LENGTH_SHORT).show()
                                            }
                                        } else {
                                            Toast.makeText(this@EditorActivity, getString(R.string.troubletrim), Toast.LENGTH_SHORT).show()
                                        }
                                    } catch (exception: Exception) {
                                        exception.printStackTrace()
                                    } finally {
                                        retriever.release()
                                    }

                                }

                                val bundle = Bundle()
                                bundle.putString("trim", "Trim clicked in Editor Activity")
                                fbAnalytics.logEvent("TrimBtnEditor", bundle)
                            }

                            1 -> {
                                //Stop Video if Playing!
                                if (videoView.isPlaying) {
                                    videoView.pause()
                                    pause?.setImageResource(R.drawable.playmain)
                                }

                                //merge
                                Matisse.from(this@EditorActivity)
                                    .choose(MimeType.ofVideo())
                                    .showSingleMediaType(true)
                                    .theme(R.style.Matisse_Yellow)
                                    .countable(true)
                                    .maxSelectable(1)
                                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                    .thumbnailScale(0.85f)
                                    .imageEngine(GlideEngine())
                                    .showPreview(false)
                                    .forResult(REQUEST_CODE_CHOOSE)

                                Toast.makeText(this@EditorActivity, getString(R.string.selectmorethenone), Toast.LENGTH_SHORT).show()

                                val bundle = Bundle()
                                bundle.putString("merge", "Merge clicked in Editor Activity")
                                fbAnalytics.logEvent("MergeBtnEditor", bundle)
                            }

                            2 -> {
                                //Stop Video if Playing!
                                if (videoView.isPlaying) {
                                    videoView.pause()
                                    pause?.setImageResource(R.drawable.playmain)
                                }

                                //Speed
                                showSpeedBottomDialog()

                                val bundle = Bundle()
                                bundle.putString("speed", "Speed clicked in Editor Activity")
                                fbAnalytics.logEvent("SpeedBtnEditor", bundle)
                            }

                            3 -> {
                                //Stop Video if Playing!
                                if (videoView.isPlaying) {
                                    videoView.pause()
                                    pause?.setImageResource(R.drawable.playmain)
                                }

                                //Compress
                                showCompressBottomDialog()

                                val bundle = Bundle()
                                bundle.putString("compress", "Compress clicked in Editor Activity")
                                fbAnalytics.logEvent("CompressBtnEditor", bundle)
                            }

                            // The filter screen is started for a result without the duration check
                            // trim and GIF use; its output returns under FilterCode and is handled
                            // in onActivityResult.
                            4 -> {
                                //Stop Video if Playing!
                                if (videoView.isPlaying) {
                                    videoView.pause()
                                    pause?.setImageResource(R.drawable.playmain)
                                }

                                //Filter Feature
                                val bundle = Bundle()
                                bundle.putString("video-file-path", pathinString)
                                val intent = Intent(this@EditorActivity, FilterEditorActivity::class.java)
                                intent.putExtras(bundle)
                                startActivityForResult(intent, FilterCode)

                                val analyticsBundle = Bundle()
                                analyticsBundle.putString("filter", "Filter clicked in Editor Activity")
                                fbAnalytics.logEvent("FilterBtnEditor", analyticsBundle)
                            }

                            // Same ad gate as the Add Music branch above, with
                            // EditorAddMusicAdCallback as the follow-up when the ad is shown.
                            5 -> {
                                //AddMusic
                                //AdMob Interstitial Ad
                                AdUtils.loadInterstitialAd(this@EditorActivity)
                                AdUtils.setActionCounter()

                                if (AdUtils.mInterstitialAd != null && AdUtils.actionCounter >= AdUtils.fullScreenAdIntervalCount) {
                                    AdUtils.mInterstitialAd?.show(this@EditorActivity)
                                    AdUtils.mInterstitialAd?.fullScreenContentCallback = EditorAddMusicAdCallback(this@EditorActivity)
                                } else {

                                    //Stop Video if Playing!
                                    if (videoView.isPlaying) {
                                        videoView.pause()
                                        pause?.setImageResource(R.drawable.playmain)
                                    }

                                    //AddMusic Technically>>>...!
                                    val bundle = Bundle()

                                    // As in the other block, an unreadable duration still opens
                                    // the music sheet, just with an empty argument bundle.
                                    try {
                                        //Get The Video Duration of the Selected Video
                                        val retriever = MediaMetadataRetriever()
                                        try {
                                            retriever.setDataSource(this@EditorActivity, Uri.parse(pathinString))
                                            val time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!
                                            val videoDuration = time.toLong()

                                            //Put Selected Video Path to a bundle
                                            bundle.putString("videoPath", pathinString)
                                            //Put Selected Video Duration to a bundle
                                            bundle.putLong("videoDuration", videoDuration)
                                        } catch (exception: Exception) {
                                            exception.printStackTrace()
                                        } finally {
                                            retriever.release()
                                        }

                                        val musicFragment = MusicFeatureFragment()
                                        musicFragment.arguments = bundle
                                        musicFragment.show(supportFragmentManager, "BOTTOM_SHEET")
                                    } catch (e: IllegalStateException) {
                                        e.printStackTrace()
                                    }

                                    val analyticsBundle = Bundle()
                                    analyticsBundle.putString("addMusic", "Add Music clicked in Editor Activity")
                                    fbAnalytics.logEvent("AddMusicBtnEditor", analyticsBundle)
                                }
                            }

                            6 -> {
                                //Stop Video if Playing!
                                if (videoView.isPlaying) {
                                    videoView.pause()
                                    pause?.setImageResource(R.drawable.playmain)
                                }

                                //Rotate
                                showRotateBottomDialog()

                                val bundle = Bundle()
                                bundle.putString("rotate", "Rotate clicked in Editor Activity")
                                fbAnalytics.logEvent("RotateBtnEditor", bundle)
                            }

                            7 -> {
                                //Stop Video if Playing!
                                if (videoView.isPlaying) {
                                    videoView.pause()
                                    pause?.setImageResource(R.drawable.playmain)
                                }

                                //"Gif
                                if (!TextUtils.isEmpty(pathinString)) {
                                    val retriever = MediaMetadataRetriever()
                                    try {
                                        retriever.setDataSource(this@EditorActivity, Uri.parse(pathinString))
                                        val time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                                        if (time != null) {
                                            val timeInMillisec = time.toLong()
                                            val videolong = TimeUnit.MILLISECONDS.toSeconds(timeInMillisec)


                                            if (videolong > 3) {
                                                val bundle = Bundle()
                                                bundle.putString("video-file-path", pathinString)
                                                val intent = Intent(this@EditorActivity, VideoToGifActivity::class.java)
                                                intent.putExtras(bundle)
                                                startActivity(intent)

                                            } else {
                                                Toast.makeText(this@EditorActivity, getString(R.string.nogiffour), Toast.LENGTH_SHORT).show()
                                            }
                                        } else {
                                            Toast.makeText(this@EditorActivity, getString(R.string.troublegif), Toast.LENGTH_SHORT).show()
                                        }
                                    } catch (exception: Exception) {
                                        exception.printStackTrace()
                                    } finally {
                                        retriever.release()
                                    }

                                }

                                val bundle = Bundle()
                                bundle.putString("gif", "Gif clicked in Editor Activity")
                                fbAnalytics.logEvent("GifBtnEditor", bundle)
                            }

                            8 -> {
                                //extractaudio
                                //Stop Video if Playing!
                                if (videoView.isPlaying) {
                                    videoView.pause()
                                    pause?.setImageResource(R.drawable.playmain)
                                }

                                // The short-circuit keeps isVideoHaveAudioTrack from being called
                                // with a null path.
                                val detectVideoHaveAudioTrack : Boolean = pathinString != null && isVideoHaveAudioTrack(pathinString!!)

                                if (detectVideoHaveAudioTrack) {
                                    //Calling Static Method
                                    ExtractAudioUtil.extractaudio(this@EditorActivity,
                                        Uri.parse(pathinString), pathinString,
                                        mOnFFmpegStartListener)
                                } else {
                                    Toast.makeText(this@EditorActivity, "Cant extract audio from Video as it has no audio!",
                                        Toast.LENGTH_SHORT).show()
                                }

                                val bundle = Bundle()
                                bundle.putString("extractaudio", "Extract Audio clicked in Editor Activity")
                                fbAnalytics.logEvent("ExtractAudioBtnEditor", bundle)
                            }

                            9 -> {
                                //DummyAudio
                                //Stop Video if Playing!
                                if (videoView.isPlaying) {
                                    videoView.pause()
                                    pause?.setImageResource(R.drawable.playmain)
                                }

                                if (pathinString != null) {
                                    //Detect if video have Audio Stream or not
                                    //If there is an audio stream then show Alert Dialog
                                    val detectVideoHaveAudioTrack = isVideoHaveAudioTrack(pathinString!!)


                                    // Only a video with no audio track gets dummy audio; one that
                                    // already has audio gets an explanation dialog instead.
                                    if (!detectVideoHaveAudioTrack) {
                                        AddDummyAudioUtil.dummyAudio(this@EditorActivity, Uri.parse(pathinString),
                                            mOnFFmpegStartListener)
                                    } else {
                                        showdialogAudioConditions(getString(R.string.alertmute),
                                            getString(R.string.vidhasaudiostream))
                                    }
                                }

                                val bundle = Bundle()
                                bundle.putString("dummyAudio", "Dummy Audio clicked in Editor Activity")
                                fbAnalytics.logEvent("DummyAUdioBtnEditor", bundle)
                            }

                            10 -> {
                                //Mute
                                //Stop Video if Playing!
                                if (videoView.isPlaying) {
                                    videoView.pause()
                                    pause?.setImageResource(R.drawable.playmain)
                                }

                                if (pathinString != null) {
                                    //Detect if video have Audio Stream or not
                                    //If there is no audio stream then show Alert Dialog
                                    val detectVideoHaveAudioTrack = isVideoHaveAudioTrack(pathinString!!)


                                    // Only a video with an audio track can be muted.
                                    if (detectVideoHaveAudioTrack) {
                                        VideoMuteUtil.mute(this@EditorActivity,
                                            Uri.parse(pathinString), mOnFFmpegStartListener)
                                    } else {
                                        showdialogAudioConditions(getString(R.string.alertmute),
                                            getString(R.string.vidalreadymuted))
                                    }
                                }

                                val bundle = Bundle()
                                bundle.putString("mute", "Mute clicked in Editor Activity")
                                fbAnalytics.logEvent("MuteBtnEditor", bundle)
                            }

                            else -> {

                            }
                        }

                    } //End Else Block

                } else {
                    // Permission has not been granted, therefore prompt the user to grant permission
                    requestPermission()
                }
            }
    }

    /**
     * Builds the progress UI for a starting job: merge gets a full-screen dialog with its own bar
     * and a cancel control, every other feature gets a fresh horizontal ProgressDialog whose
     * Cancel button calls FFmpeg.cancel. The when below then titles and shows that dialog, so a
     * non-merge feature name not listed there builds the dialog but never shows it.
     */
    override fun onFFmpegStart(featurename: String?) {
       if(featurename == Constants.MERGE){
            mergingProgressDialog = Dialog(this, R.style.PauseDialog)
            mergingProgressDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            mergingProgressDialog!!.setCancelable(false)
            mergingProgressDialog!!.setContentView(R.layout.dialog_mergin_progress)

            val inflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val customView = inflater.inflate(R.layout.dialog_mergin_progress, null)

            mergingProgressDialog!!.setContentView(customView)
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

           probar = mergingProgressDialog!!.findViewById(R.id.mergprog)
           // Tints the bar drawable in the handle color with SRC_IN, which replaces its color
           // while keeping its shape.
           probar?.progressDrawable?.setColorFilter(resources.getColor(R.color.handlecolor), PorterDuff.Mode.SRC_IN)
           startProgMergeTV = mergingProgressDialog!!.findViewById(R.id.progPercTxt)
           endProgMergeTV = mergingProgressDialog!!.findViewById(R.id.progEndTxt)

           //AdMob Banner
           if (!pref.removeAdsDialog) {
               AdUtils.loadBannerAd(findViewById<AdView>(R.id.adView))
           }

           val cancelmerge : TextView? = mergingProgressDialog!!.findViewById(R.id.cancelmerge)

           // Cancel dismisses the dialog before FFmpeg.cancel, so a later failure or finish
           // callback finds it no longer showing and does not dismiss it again.
           cancelmerge!!.setOnClickListener(View.OnClickListener {
               mergingProgressDialog?.dismiss()
               FFmpeg.cancel()
           })

            // Showing a dialog on a finishing activity can fail with a bad window token, so each
            // show in this method is guarded this way.
            if (!this@EditorActivity.isFinishing) {
                mergingProgressDialog?.show()
            }

        }else{
            // The themed context applies the AlertDialogCustom style; building a new dialog per
            // start means no progress value from an earlier job carries over.
            progressDialog = ProgressDialog(ContextThemeWrapper(this, R.style.AlertDialogCustom))
            progressDialog!!.setCancelable(false)
            progressDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            progressDialog!!.setIcon(R.mipmap.ic_launcher)
            progressDialog!!.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel)
            ) { dialog, which ->
                FFmpeg.cancel()
                dialog.dismiss()
            }
        }

        // Each title is chosen by the feature name its helper passes. Every branch shows the
        // dialog before calling getButton, because an AlertDialog creates its buttons only when
        // shown and getButton would find none earlier.
        when (featurename) {

            "add_audio_to_video" -> {
                progressDialog?.setTitle(getString(R.string.addingaudtovid))

                if (!this@EditorActivity.isFinishing) {
                    progressDialog?.show()
                }

                //Draw Cancel button in the handle color
                progressDialog?.getButton(DialogInterface.BUTTON_NEGATIVE)
                    ?.setTextColor(resources.getColor(R.color.handlecolor))

            }

            "speed_video_only" ->{
                progressDialog?.setTitle(getString(R.string.chngingvidspeed))

                if (!this@EditorActivity.isFinishing) {
                    progressDialog?.show()
                }

                //Draw Cancel button in the handle color
                progressDialog?.getButton(DialogInterface.BUTTON_NEGATIVE)
                    ?.setTextColor(resources.getColor(R.color.handlecolor))
            }

            "dummyaudio" -> {
                progressDialog?.setTitle(getString(R.string.addingdumaudio))

                if (!this@EditorActivity.isFinishing) {
                    progressDialog?.show()
                }
                //Draw Cancel button in the handle color
                progressDialog?.getButton(DialogInterface.BUTTON_NEGATIVE)
                    ?.setTextColor(resources.getColor(R.color.handlecolor))
            }

            "rotate" -> {
                progressDialog?.setTitle(getString(R.string.rotatingvid))

                if (!this@EditorActivity.isFinishing) {
                    progressDialog?.show()
                }
                //Draw Cancel button in the handle color
                progressDialog?.getButton(DialogInterface.BUTTON_NEGATIVE)
                    ?.setTextColor(resources.getColor(R.color.handlecolor))
            }

            "compress" -> {
                progressDialog?.setTitle(getString(R.string.compressngvid))

                if (!this@EditorActivity.isFinishing) {
                    progressDialog?.show()
                }
                //Draw Cancel button in the handle color
                progressDialog?.getButton(DialogInterface.BUTTON_NEGATIVE)
                    ?.setTextColor(resources.getColor(R.color.handlecolor))
            }

            "extract_audio" -> {
                //ExtractAudio
                progressDialog?.setTitle(getString(R.string.extractingaudio))

                if (!this@EditorActivity.isFinishing) {
                    progressDialog?.show()
                }
                //Draw Cancel button in the handle color
                progressDialog?.getButton(DialogInterface.BUTTON_NEGATIVE)
                    ?.setTextColor(resources.getColor(R.color.handlecolor))
            }

            "mute" -> {
                //Mute
                progressDialog?.setTitle(getString(R.string.remvingaudio))

                if (!this@EditorActivity.isFinishing) {
                    progressDialog?.show()
                }
                //Draw Cancel button in the handle color
                progressDialog?.getButton(DialogInterface.BUTTON_NEGATIVE)
                    ?.setTextColor(resources.getColor(R.color.handlecolor))
            }

            "speed" -> {
                progressDialog?.setTitle(getString(R.string.chngingvidspeed))

                if (!this@EditorActivity.isFinishing) {
                    progressDialog?.show()
                }
                //Draw Cancel button in the handle color
                progressDialog?.getButton(DialogInterface.BUTTON_NEGATIVE)
                    ?.setTextColor(resources.getColor(R.color.handlecolor))
            }
        }
    }

    /**
     * Only values under 100 are applied, so the bar never shows full; completion is signalled by
     * onFFmpegFinish dismissing the dialog. For merge the labels read, for example, 42% and 42 /
     * 100 when the bar maximum is 100; the duration argument is not used.
     */
    override fun onFFmpegProgress(featurename: String?, progress: Int, duration: Int) {

        if(progress < 100) {
            if (featurename == Constants.MERGE) {

                probar?.progress = progress

                 // runOnUiThread posts the label update to the main thread when called from
                 // another thread and runs it directly when already there.
                 runOnUiThread(Runnable {
                    startProgMergeTV?.setText("$progress%")
                    endProgMergeTV?.setText("$progress / ${probar?.max}")

                })

                Log.e("progstartmerge", "${probar?.progress} %")
                Log.e("progendmerge", "${probar?.progress} / ${probar?.max}")

            } else {
                //Progress Effect
                progressDialog?.setProgress(progress)
            }
        }
    }

    /**
     * Closes the matching progress dialog and applies the result. Every listed feature except
     * extract_audio makes newPath the working video, replays it and sets videoeditedCheck;
     * extract_audio instead opens the audio in AudioPlayingActivity and leaves the video as it
     * was.
     */
    override fun onFFmpegFinish(featurename: String?, newPath: String?) {

        if(featurename == Constants.MERGE){
            try {
                // The finishing and destroyed checks avoid dismissing a dialog whose window is
                // gone; the IllegalArgumentException catch covers a dialog already detached from
                // the window manager.
                if (!this@EditorActivity.isFinishing && !this@EditorActivity.isDestroyed) {
                    if (mergingProgressDialog != null && mergingProgressDialog!!.isShowing) {
                        mergingProgressDialog?.dismiss()
                        mergingProgressDialog = null
                    }
                }
            } catch (e : IllegalArgumentException){
                e.printStackTrace()
            }
        }else{
        try {
            if (!this@EditorActivity.isFinishing && !this@EditorActivity.isDestroyed) {
                if (progressDialog != null && progressDialog!!.isShowing) {
                    progressDialog?.dismiss()
                    progressDialog = null
                }
            }
        } catch (e : IllegalArgumentException){
            e.printStackTrace()
        }
        }

        // Names here must match the strings each helper passes; an unlisted name only closes the
        // dialog and changes nothing else.
        when(featurename){

            "add_audio_to_video" -> {
                pathinString = newPath
                // newPath must be a plain file path here, because it goes through File and
                // Uri.fromFile before playback; the same holds for every branch below that replays
                // the result.
                val playvid : Uri = Uri.fromFile(File(pathinString))
                playVideo(playvid)
                videoeditedCheck = true

                ToastUtil.show(this@EditorActivity, getString(R.string.audioaddedsucces))
            }

            //Speed
            "speed_video_only" -> {
                pathinString = newPath
                val playvid : Uri = Uri.fromFile(File(pathinString))
                playVideo(playvid)
                videoeditedCheck = true

                ToastUtil.show(this@EditorActivity, getString(R.string.speed_done))
            }

            //DummyAudio
            "dummyaudio" -> {
                pathinString = newPath
                val playvid : Uri = Uri.fromFile(File(pathinString))
                playVideo(playvid)
                videoeditedCheck = true

                ToastUtil.show(this@EditorActivity, getString(R.string.dummy_audio_done))
            }
            //Rotate
            "rotate" -> {
                pathinString = newPath
                val playvid : Uri = Uri.fromFile(File(pathinString))
                playVideo(playvid)
                videoeditedCheck = true

                ToastUtil.show(this@EditorActivity, getString(R.string.rotate_done))
            }

            //Compress
            "compress" ->{
                pathinString = newPath
                val playvid : Uri = Uri.fromFile(File(pathinString))
                playVideo(playvid)
                videoeditedCheck = true
                
                ToastUtil.show(this@EditorActivity, getString(R.string.compress_done))
            }
            //ExtractAudio
            "extract_audio" -> {
                //Audio Playing Activity
                val intent = Intent(this@EditorActivity, AudioPlayingActivity::class.java)
                // The extracted audio path goes only to the player screen; pathinString still
                // names the video, so later features keep working on it.
                intent.putExtra("audioPath", newPath)
                startActivity(intent)

                ToastUtil.show(this@EditorActivity, getString(R.string.audioextractiondone))
            }

            "mute" ->{
                pathinString = newPath
                val playmute :  Uri = Uri.fromFile(File(pathinString))
                playVideo(playmute)
                videoeditedCheck = true

                ToastUtil.show(this@EditorActivity, getString(R.string.mute_done))
            }

            //Merge
            "merge" ->{
                pathinString = newPath
                val playmerged: Uri = Uri.fromFile(File(pathinString))
                playVideo(playmerged)
                videoeditedCheck = true

                ToastUtil.show(this@EditorActivity, getString(R.string.mergeddone))
            }

            "speed" -> {
                pathinString = newPath
                val playvidspeed : Uri = Uri.fromFile(File(pathinString))
                playVideo(playvidspeed)
                videoeditedCheck = true

                ToastUtil.show(this@EditorActivity, getString(R.string.speed_done))
            }

        } //End When Block
    }

    /**
     * Handles both errors and user cancels the same way: it dismisses the matching dialog and
     * shows the feature's cancelled toast, keeping the working video unchanged. Speed gets one
     * extra path for videos without audio.
     */
    override fun onFFmpegFailure(featurename: String?, message: String?) {
        if(featurename == Constants.MERGE){
            if (mergingProgressDialog != null && mergingProgressDialog!!.isShowing) {
                mergingProgressDialog?.dismiss()
                mergingProgressDialog = null
            }
        }else{
            if (progressDialog != null && progressDialog!!.isShowing) {
                progressDialog?.dismiss()
                progressDialog = null
            }
        }

        when(featurename){
            "add_audio_to_video" -> {
                ToastUtil.show(this@EditorActivity, getString(R.string.addmusiccancelled))
            }

            "speed_video_only" ->{
                ToastUtil.show(this@EditorActivity, getString(R.string.speed_canceled))
            }

            "dummyaudio" ->{
                ToastUtil.show(this@EditorActivity, getString(R.string.dummy_cancelled))
            }

            "rotate" ->{
                ToastUtil.show(this@EditorActivity, getString(R.string.rotation_cancelled))
            }

            "compress" ->{
                ToastUtil.show(this@EditorActivity, getString(R.string.compress_cancelled))
            }

            "extract_audio" ->{
                ToastUtil.show(this@EditorActivity, getString(R.string.audioextractioncancelled))
            }

            "mute" ->{
                ToastUtil.show(this@EditorActivity, getString(R.string.mute_cancelled))
            }

            "merge" ->{
                ToastUtil.show(this@EditorActivity, getString(R.string.merge_canceled))
            }

            "speed" -> {
                // These two messages are the filter error for a missing audio stream in the two
                // speed presets, setpts 2.0 with atempo 0.5 and setpts 0.5 with atempo 2.0. On a
                // match the job reruns video-only with speedVidfailure; any other message,
                // including one from a run with other factors, just shows the cancel toast.
                if(message!!.contains("Stream specifier ':a' in filtergraph description [0:v]setpts=2.0*PTS[v];[0:a]atempo=0.5[a] matches no streams.")
                || message.contains("Stream specifier ':a' in filtergraph description [0:v]setpts=0.5*PTS[v];[0:a]atempo=2.0[a] matches no streams.")){
                    //Toast Failed But try for Video Without Audio!
                    ToastUtil.show(this@EditorActivity, getString(R.string.speed_failed_video))

                    //Restart For Video Without Audio!
                    VideoSpeedUtil.speedVideoOnly(this@EditorActivity, Uri.parse(pathinString),
                        speedVidfailure, mOnFFmpegStartListener)
                }else{
                    ToastUtil.show(this@EditorActivity, getString(R.string.speed_canceled))
                }
            }
        }
    }

    /**
     * Left empty: each dialog's own cancel handler already dismisses it.
     */
    override fun onFFmpegCancel() {

    }

    /**
     * Reacts only to a merge reporting this exact message, by explaining that one of the clips
     * lacks an audio stream; any other feature or text is ignored.
     */
    override fun onFFmpegVideoNoAudio(featurename: String?, message: String?) {
        if(featurename == Constants.MERGE){
            if(message?.equals("Video Without Audio Stream found")!!){
                if(!this@EditorActivity.isFinishing) {
                    showMergeFailDialog()
                }
            }
        }
    }

    /**
     * Looks up the MediaStore id of the saved file on the io scheduler and, back on the main
     * thread, opens VideoPlayingActivity for a SavedOriginal result with the path and the id.
     * onError is empty, so a failed lookup opens nothing and shows nothing.
     */
    private fun loadingVideoIDandstartactivity(newFilepath: String){
        val disposables = CompositeDisposable()

        val videoIdDisposable: Disposable = Observable.fromCallable { getVideoID(this, newFilepath) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableObserver<Int>() {
                override fun onNext(id: Int) {
                    val intent = Intent(this@EditorActivity, VideoPlayingActivity::class.java)
                    intent.putExtra("fromVidSave", true)
                    intent.putExtra("videoPath", newFilepath)
                    intent.putExtra("videoID", id as Serializable)
                    // The player is started for a result so the path it sends back under
                    // pathfromVP can reload the editor in onActivityResult.
                    this@EditorActivity.startActivityForResult(intent, SavedOriginal)

                    if (!disposables.isDisposed) {
                        disposables.dispose()
                    }
                }

                override fun onError(e: Throwable) {}

                override fun onComplete() {}
            })
        disposables.add(videoIdDisposable)
    }

    /**
     * Finds the MediaStore row whose DATA column equals path exactly. If several rows match, the
     * loop keeps the last id read; with no match the result is 0, which the caller passes on
     * unchanged.
     */
    private fun getVideoID(context: Activity, path: String): Int {
        var id = 0
        val uri: Uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        val selection : String = MediaStore.Video.Media.DATA
        val projection : Array<String> = arrayOf(BaseColumns._ID)

        var cursor: Cursor? = null
        try{
            cursor = context.contentResolver.query(uri, projection, "$selection=?", arrayOf(path), null)
            if(cursor!= null && cursor.moveToFirst()){
                do{
                    id = cursor.getInt(0)
                }while (cursor.moveToNext())
            }
        }finally {
            if(cursor != null && !cursor.isClosed){
                cursor.close()
            }
        }
        return id
    }

    /**
     * Shown when a save finds a file with the same name already in the target folder; the show is
     * skipped while the activity is finishing or destroyed.
     */
    private fun showAlreadyExistDialog() {
        val builder = AlertDialog.Builder(android.view.ContextThemeWrapper(this@EditorActivity, R.style.DeleteDialogTheme))
        builder.setMessage(getString(R.string.alreadyexist))
            .setPositiveButton(getString(R.string.ok), DialogInterface.OnClickListener { dialog, p1 ->
                dialog.dismiss()
            })

        if (!this@EditorActivity.isDestroyed && !this@EditorActivity.isFinishing) {
            builder.show()
        }

        builder.setOnDismissListener { dialog: DialogInterface? ->
        }
    }

    /**
     * Explains a merge that stopped because a clip has no audio stream; only OK is offered and the
     * working video stays as it was.
     */
    private fun showMergeFailDialog() {
        val builder = AlertDialog.Builder(android.view.ContextThemeWrapper(this@EditorActivity, R.style.DeleteDialogTheme))
        builder.setTitle(getString(R.string.probmergvids))
            .setMessage(getString(R.string.vidnothaveaudstream))
            .setPositiveButton(getString(R.string.ok), DialogInterface.OnClickListener { dialog, i ->
                dialog.dismiss()
            })
            .show()


        builder.setOnDismissListener {
        }
    }

    /**
     * Yes saves the untouched file through the same ad gate as the Save button. When the ad shows,
     * the dialog is handed to EditorUneditedSaveAdCallback instead of being dismissed here, and
     * this listener does not save.
     */
    private fun showVideoNotEditedDialog() {
        val builder = AlertDialog.Builder(android.view.ContextThemeWrapper(this@EditorActivity, R.style.DeleteDialogTheme))
        builder.setTitle(getString(R.string.infovideonotedited))
            .setMessage(getString(R.string.vidnoteditedtext))
            .setPositiveButton(getString(R.string.yess), DialogInterface.OnClickListener { dialog, i ->
                //AdMob Interstitial Ad
                AdUtils.loadInterstitialAd(this)
                AdUtils.setActionCounter()

                if (AdUtils.mInterstitialAd != null && AdUtils.actionCounter >= AdUtils.fullScreenAdIntervalCount) {
                    AdUtils.mInterstitialAd?.show(this)
                    AdUtils.mInterstitialAd?.fullScreenContentCallback = EditorUneditedSaveAdCallback(this, dialog)
                } else {
                    saveOriginalVideo()

                    val bundle = Bundle()
                    bundle.putString("save_video", "Save Btn clicked in Editor Activity")
                    fbAnalytics.logEvent("SaveButtonClick", bundle)

                    dialog.dismiss()
                }
            })
            .setNegativeButton(getString(R.string.cancel), DialogInterface.OnClickListener { dialog, i ->
                dialog.dismiss()
            })
            .show()


        builder.setOnDismissListener {
        }
    }

    /**
     * Continue opens the single-video picker through replaceVideo; the replacement itself happens
     * only when a pick comes back in onActivityResult.
     */
    private fun showConfirmReplaceDialog() {
        val builder = AlertDialog.Builder(android.view.ContextThemeWrapper(this@EditorActivity, R.style.DeleteDialogTheme))
        builder.setTitle(getString(R.string.replacethisvid))
            .setMessage(getString(R.string.curentwillbereplaced))
            .setPositiveButton(getString(R.string.conti)) { dialog, i ->
                replaceVideo()
                dialog.dismiss()
            }
            .setNegativeButton(getString(R.string.cancel), DialogInterface.OnClickListener { dialog, i ->
                dialog.dismiss()
            })
            .show()

        builder.setOnDismissListener {
        }
    }

    /**
     * Yes finishes the screen, after which onDestroy empties the cache directory; Cancel keeps the
     * editor open with the video paused.
     */
    private fun showUnsavedChangesDialog() {
        //Ask the User to confirm leaving the Editor
        val builder = AlertDialog.Builder(android.view.ContextThemeWrapper(this@EditorActivity, R.style.DeleteDialogTheme))
        builder.setTitle(getString(R.string.cancelchanges))
            .setMessage(getString(R.string.aysediting))
            .setPositiveButton(getString(R.string.yess), DialogInterface.OnClickListener { dialog, i ->
                finish()
                dialog.dismiss()
            })
            .setNegativeButton(getString(R.string.cancel), DialogInterface.OnClickListener { dialog, i ->
                dialog.dismiss()
            })
            .show()


        builder.setOnDismissListener {
        }
    }

    /**
     * One OK dialog for the audio preconditions of mute and dummy audio; the caller supplies both
     * title and message.
     */
    private fun showdialogAudioConditions(title: String, msg: String) {
        val builder = AlertDialog.Builder(android.view.ContextThemeWrapper(this@EditorActivity, R.style.DeleteDialogTheme))
        builder.setTitle(title)
            .setMessage(msg)
            .setPositiveButton(getString(R.string.ok), DialogInterface.OnClickListener { dialog, i -> dialog.dismiss() })
            .show()

        builder.setOnDismissListener { dialogInterface ->
        }
    }

    //Merge Dialog
    private fun showMergeDialog(mergeArrPath: ArrayList<String>?) {
        val builder = AlertDialog.Builder(android.view.ContextThemeWrapper(this@EditorActivity, R.style.DeleteDialogTheme))
        builder.setTitle(getString(R.string.merge))
            .setMessage(getString(R.string.areusuretomerge))
            .setPositiveButton(getString(R.string.yess)) { dialog, i ->
                if (mergeArrPath != null && mOnFFmpegStartListener != null) {
                    VideoMerger().with(this@EditorActivity)
                        .setCallback(mOnFFmpegStartListener!!)
                        .setVideoFiles(mergeArrPath)
                        .merge()
                }

                dialog.dismiss()
            }
            .setNegativeButton(getString(R.string.cancel)) { dialog, i -> dialog.dismiss() }.show()

        builder.setOnDismissListener {
        }
    }

    //Speed Feature
    var speedVidfailure = 0.0

    /**
     * The initial factors are 2/3 for video and 1.5 for audio, reciprocals whose product is 1. The
     * AtomicReference holders let SpeedSeekBarListener replace the values that the done button
     * reads later, since the lambda below cannot reassign a local.
     */
    private fun showSpeedBottomDialog() {
        val speedVid = AtomicReference<Double?>(2.0 / 3.0)
        val speedAud = AtomicReference<Double?>(1.5)

        speedVidfailure = speedVid.get()!!

        val bottom_sheetDialog = BottomSheetDialog(this@EditorActivity)
        bottom_sheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        bottom_sheetDialog.setCancelable(true)
        bottom_sheetDialog.setContentView(R.layout.speed_feature_main_layout)

        val seekBar = bottom_sheetDialog.findViewById<RangeSeekBar>(R.id.sb_steps_5)
        // The bar starts at 50, paired with the initial factors set above.
        seekBar?.setProgress(50f)
        seekBar?.setOnRangeChangedListener(SpeedSeekBarListener(speedVid, this, speedAud))

        val ivDone = bottom_sheetDialog.findViewById<ImageView>(R.id.iv_done)
        val ivClose = bottom_sheetDialog.findViewById<ImageView>(R.id.iv_close)

        ivDone?.setOnClickListener {
            if (pathinString != null) {
                // Done passes whatever factors the listener last stored; with no working path it
                // only closes the sheet.
                VideoSpeedUtil.speedAudioVideo(this@EditorActivity,
                    Uri.parse(pathinString), speedVid.get()!!, speedAud.get()!!,
                    mOnFFmpegStartListener)
            }

            bottom_sheetDialog.dismiss()
        }

        ivClose?.setOnClickListener { view: View? -> bottom_sheetDialog.dismiss() }
        bottom_sheetDialog.show()
    }

    /**
     * Quality defaults to Medium with the bar at 50; CompressQualitySeekBarListener swaps the name
     * in the shared holder, and done passes the current name to VideoCompressUtil together with
     * the working path and URI.
     */
    private fun showCompressBottomDialog() {
        val qualityName = AtomicReference<String?>("Medium")
        val bottom_sheetDialog = BottomSheetDialog(this)
        bottom_sheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        bottom_sheetDialog.setCancelable(true)
        bottom_sheetDialog.setContentView(R.layout.compress_feature_main_layout)

        val seekBar = bottom_sheetDialog.findViewById<RangeSeekBar>(R.id.sb_steps_5)
        seekBar?.setProgress(50f)
        seekBar?.setOnRangeChangedListener(CompressQualitySeekBarListener(qualityName))

        val ivDone = bottom_sheetDialog.findViewById<ImageView>(R.id.iv_done)
        val ivClose = bottom_sheetDialog.findViewById<ImageView>(R.id.iv_close)

        ivDone?.setOnClickListener { view ->
            if (pathinString != null) {
                VideoCompressUtil.compress(this@EditorActivity, pathinString, Uri.parse(pathinString), 0, qualityName.get(), mOnFFmpegStartListener)
            }

            bottom_sheetDialog.dismiss()
        }

        ivClose?.setOnClickListener { view -> bottom_sheetDialog.dismiss() }
        bottom_sheetDialog.show()
    }

    /**
     * Rotation defaults to the 90 Degrees label with the bar at 0; the listener replaces the label
     * in the holder, and done passes it as-is to VideoRotateUtil.
     */
    private fun showRotateBottomDialog() {
        val rotateType = AtomicReference<String?>("90 Degrees")
        val bottom_sheetDialog = BottomSheetDialog(this)
        bottom_sheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        bottom_sheetDialog.setCancelable(true)
        bottom_sheetDialog.setContentView(R.layout.rotate_feature_main_layout)

        val seekBar = bottom_sheetDialog.findViewById<RangeSeekBar>(R.id.sb_steps_5)
        seekBar?.setProgress(0.0f)
        seekBar?.setOnRangeChangedListener(RotateTypeSeekBarListener(rotateType))

        val ivDone = bottom_sheetDialog.findViewById<ImageView>(R.id.iv_done)
        val ivClose = bottom_sheetDialog.findViewById<ImageView>(R.id.iv_close)

        ivDone?.setOnClickListener { view ->
            if (pathinString != null) {
                VideoRotateUtil.rotate(
                    this@EditorActivity,
                    Uri.parse(pathinString), rotateType.get(), mOnFFmpegStartListener)
            }

            bottom_sheetDialog.dismiss()
        }

        ivClose?.setOnClickListener { view -> bottom_sheetDialog.dismiss() }
        bottom_sheetDialog.show()
    }

    //Check if Video Have Audio Track or Not
    private fun isVideoHaveAudioTrack(path: String): Boolean {
        //get Boolean to Check if Video Have Audio Track or Not!
        val retriever = MediaMetadataRetriever()
        // Starts false, so a read failure or a missing key counts as no audio: mute and extract
        // then refuse, while dummy audio goes ahead.
        var videoHasAudio = false

        try {
            retriever.setDataSource(path)

            val hasAudio: String? = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO)

            if(hasAudio != null){
                // The key reports the text yes when the file has an audio track; any other value
                // leaves the result false.
                videoHasAudio = hasAudio == "yes"
            }
        } catch (e: Exception){
            e.printStackTrace()
        } finally {
            retriever.release()
        }

        return videoHasAudio
    }

    //Non-Feature Methods

    var handler = Handler()
    /**
     * Loads the URI and starts playback at once, switching the button to the pause icon;
     * preparation completes asynchronously, and the prepare listener then starts the progress
     * loop.
     */
    private fun playVideo(videouri: Uri) {
        try {
            videoView.setVideoURI(videouri)
            videoView.start()

            pause?.setImageResource(R.drawable.pausemain)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //Video Progress
    var total_duration = 0.0
    /**
     * Last known playback position in milliseconds, updated every 100 ms by the progress loop and
     * on seek; the skip buttons compute their targets from it.
     */
    var current_pos = 0.0
    /**
     * Called on each prepare: writes both time labels, sets the bar maximum to the duration in
     * milliseconds, and restarts polling. removeCallbacksAndMessages first drops the loop of the
     * previous clip, so replaying after every edit does not stack extra loops.
     */
    private fun setVideoProgress() {
        //video Duration
        current_pos = videoView.getCurrentPosition().toDouble()
        total_duration = videoView.getDuration().toDouble()

        //display video Duration
        total?.text = stringForTime(total_duration.toLong())
        current?.text = stringForTime(current_pos.toLong())

        //set Progress till end Of Video
        seekBar?.max = total_duration.toInt()
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(object : Runnable {
            override fun run() {
                try {
                    current_pos = videoView.currentPosition.toDouble()
                    //Display current position
                    current?.text = stringForTime(current_pos.toLong())
                    seekBar?.progress = current_pos.toInt()

                    // The runnable re-posts itself every 100 ms, so the label and bar trail
                    // playback by about that much; if the player throws IllegalStateException the
                    // re-post is skipped and the loop stays stopped until the next prepare.
                    handler.postDelayed(this, 100)
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                }
            }
        }, 100)

        seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            // Seeking happens only when the finger lifts, using the bar value as milliseconds
            // because the maximum is the duration in ms; for a 60,000 ms clip, releasing at the
            // middle seeks to about 30,000.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                current_pos = seekBar.progress.toDouble()
                videoView.seekTo(current_pos.toInt())
            }
        })
    }

    //PrevVideo
    private fun revVideo() {
        //Decrements
        prev?.setOnClickListener {
            // Jumps back 10 seconds from current_pos: at 25,300 ms it seeks to 15,300; near the
            // start the target is negative, for example -7,000 from 3,000, and goes to seekTo
            // as-is.
            videoView.seekTo(current_pos.toInt() - 10000)
        }
    }

    //nextVideo
    private fun fastfVideo() {
        // Jumps ahead 10 seconds from current_pos, with no clamp at the end of the clip.
        next?.setOnClickListener { videoView.seekTo(current_pos.toInt() + 10000) }
    }

    //PauseVideo/PlayVideo
    private fun setPause() {
        // Toggles on the player's real state rather than on the icon, so the icon resyncs after
        // any path that paused without updating it.
        pause?.setOnClickListener {
            if (videoView.isPlaying) {
                videoView.pause()
                pause?.setImageResource(R.drawable.playmain)
            } else {
                videoView.start()
                pause?.setImageResource(R.drawable.pausemain)
            }
        }
    }

    //Video Duration...
    fun stringForTime(timeMs: Long): String {
        // Zero, negative values and values of a full day or more all print 00:00.
        if (timeMs <= 0 || timeMs >= 24 * 60 * 60 * 1000) {
            return "00:00"
        }
        // Example: 3,725,000 ms gives 3725 s, so 5 s, 62 % 60 = 2 min and 1 h, printed 1:02:05;
        // 65,000 ms has no hours and prints 01:05.
        val totalSeconds = timeMs / 1000
        val seconds = (totalSeconds % 60).toInt()
        val minutes = (totalSeconds / 60 % 60).toInt()
        val hours = (totalSeconds / 3600).toInt()
        val formatBuilder = StringBuilder()
        // A new Formatter over a fresh builder per call keeps earlier output out of the result;
        // Locale.getDefault decides the digits used.
        val formatter = Formatter(formatBuilder, Locale.getDefault())
        return if (hours > 0) {
            formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
        } else {
            formatter.format("%02d:%02d", minutes, seconds).toString()
        }
    }

    /**
     * Request codes for the merge picker, the replace picker and the permission request; like the
     * private codes above they must stay distinct, because onActivityResult and
     * onRequestPermissionsResult switch on them.
     */
    companion object {
        const val REQUEST_CODE_CHOOSE = 1100
        const val codefor_replacevideo = 11121
        const val RequestPermissionCode = 1
    }
}
