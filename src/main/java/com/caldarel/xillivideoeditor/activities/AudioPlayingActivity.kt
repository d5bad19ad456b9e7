/*
 * Plays one audio file, whose path comes in the launching intent, on a player screen with a seek
 * bar, 10-second skip buttons and a play/pause toggle. The same screen offers share, delete,
 * save-a-copy and home actions. onCreate reads the intent, starts a background MediaStore id
 * lookup, wires every button, then prepares and starts the MediaPlayer. A 100 ms handler loop
 * keeps the seek bar, the time label and current_pos in step with the player, and the skip buttons
 * read current_pos. savedAudioPath is set by the caller branch or by a successful save, and share
 * and delete use it in preference to audioPath.
 */
package com.caldarel.xillivideoeditor.activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.PorterDuff
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.LayerDrawable
import android.media.AudioManager
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.SystemClock
import android.provider.MediaStore
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.ads.AdView
import com.google.firebase.analytics.FirebaseAnalytics
import com.snatik.storage.Storage
import com.caldarel.xillivideoeditor.R
import com.caldarel.xillivideoeditor.utils.AdUtils
import com.caldarel.xillivideoeditor.utils.AppController
import com.caldarel.xillivideoeditor.utils.SettingsSharedPref
import com.caldarel.xillivideoeditor.utils.StorageUtil
import com.caldarel.xillivideoeditor.utils.ToastUtil
import com.caldarel.xillivideoeditor.utils.longpressmenuoptions.LongPressOptions
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.observers.DisposableObserver
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.io.IOException
import java.util.Formatter
import java.util.Locale
import org.apache.commons.io.FileUtils

/**
 * Views and the player are nullable fields filled in onCreate. Most handlers dereference them with
 * !!, so they assume onCreate has completed.
 */
class AudioPlayingActivity : AppCompatActivity() {
    private var mediaPlayer: MediaPlayer? = null
    private var btnHome: RelativeLayout? = null
    private var btnShare: RelativeLayout? = null
    private var btnDelete: RelativeLayout? = null
    private var current: TextView? = null
    private var total: TextView? = null
    /**
     * Playback position in milliseconds. The 100 ms loop in setAudioProgress and seek-bar releases
     * refresh it, so it can trail the real player position by up to one tick.
     */
    private var current_pos = 0.0
    /**
     * Track length in milliseconds. It is also used as the seek bar maximum, so bar progress
     * equals the position in ms.
     */
    private var total_duration = 0.0
    private var seekBar: SeekBar? = null
    private var prev: ImageView? = null
    private var next: ImageView? = null
    private var pause: ImageView? = null
    private var mMusicTitle: TextView? = null
    /**
     * MediaStore row id passed to the delete helper. It stays 0 until the background lookup
     * returns a match or a save inserts a new row.
     */
    private var audioID = 0
    private var mBackButton: ImageView? = null
    private var audioPath: String? = null
    /**
     * Shared by the home, share, delete and save buttons, so a click on any of them within one
     * second of another is ignored.
     */
    private var lastClickTime: Long = 0
    private var fbAnalytics: FirebaseAnalytics? = null
    private var lottieanim: LottieAnimationView? = null
    private var camefrom: String? = null
    private var btnSaveAudio: RelativeLayout? = null
    /**
     * When set, this path is used instead of audioPath for share and delete.
     */
    private var savedAudioPath: String? = null
    private var pref: SettingsSharedPref? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_music_playing)

        fbAnalytics = FirebaseAnalytics.getInstance(this)
        pref = SettingsSharedPref(this)

        audioPath = intent.getStringExtra("audioPath")
        camefrom = intent.getStringExtra("cameFrom")

        // The lookup is asynchronous, so audioID may still be 0 if a button is pressed right after
        // the screen opens.
        audioPath?.let { setAudioIdFromPath(it) }

        // Files opened from this caller are already saved copies, so their own path counts as the
        // saved path, and the save button is hidden below.
        if (camefrom == "SavedAudiosFragWBanner") {
            savedAudioPath = audioPath
        }


        mediaPlayer = MediaPlayer()
        lottieanim = findViewById(R.id.animation_view)

        mMusicTitle = findViewById(R.id.musicTitle)
        // The title is the text after the last slash, for example "/sdcard/a/clip.mp3" gives
        // "clip.mp3". A path without a slash gives lastIndexOf -1, so substring(0) returns the
        // whole string.
        val songText = audioPath?.substring(audioPath!!.lastIndexOf("/") + 1)
        mMusicTitle?.text = songText


        mBackButton = findViewById(R.id.backimg)
        mBackButton!!.setOnClickListener { finish() }

        prev = findViewById(R.id.prev)
        next = findViewById(R.id.next)
        pause = findViewById(R.id.pause)
        seekBar = findViewById(R.id.seekbar)
        current = findViewById(R.id.current)
        total = findViewById(R.id.total)
        btnHome = findViewById(R.id.homebtnMplaying)
        btnShare = findViewById(R.id.shareRlbtn)
        btnDelete = findViewById(R.id.deleteRlbtn)
        btnSaveAudio = findViewById(R.id.saveRlbtn)

        if (camefrom == "SavedAudiosFragWBanner") {
            btnSaveAudio!!.visibility = View.GONE
        }


        btnHome?.setOnClickListener {
            // Debounce example: a click at 5000 ms sets lastClickTime, and a click at 5600 ms is
            // dropped because 600 < 1000.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return@setOnClickListener
            lastClickTime = SystemClock.elapsedRealtime()
            // Pausing first keeps the audio from playing on while MainActivity comes up.
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.pause()
                pause!!.setImageResource(R.drawable.playmain)
            }
            val intent = Intent(this, MainActivity::class.java)
            // NEW_TASK with CLEAR_TASK makes MainActivity the only activity of a fresh task, and
            // finishAffinity then finishes this task's activities.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            try {
                finishAffinity()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)

            // Deletes each direct entry of the cache directory. dir.list() returns null when the
            // path is not a readable directory, hence the check.
            try {
                val dir = File(StorageUtil.getCacheDir())
                val children = dir.list()
                if (children != null) {
                    for (i in children.indices) {
                        File(dir, children[i]).delete()
                    }
                }
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            } catch (e: IOException) {
                Log.e("MusicPLayingActivity", "Error deleting cache dir", e)
            } catch (e: NullPointerException) {
                Log.e("MusicPLayingActivity", "NUll SHIT", e)
            }

        }

        btnShare?.setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return@setOnClickListener
            lastClickTime = SystemClock.elapsedRealtime()
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.pause()
                pause!!.setImageResource(R.drawable.playmain)
                lottieanim!!.pauseAnimation()
            }
            // The saved copy, when there is one, is shared in place of the source path.
            savedAudioPath?.let { path ->
                LongPressOptions.shareFileAudio(this, path)
            } ?: run {
                LongPressOptions.shareFileAudio(this, this.audioPath!!)
            }

            val eventBundle = Bundle()
            eventBundle.putString("share", "Share clicked from Video Playing Actvity")
            fbAnalytics!!.logEvent("SharebtnVPA", eventBundle)
        }

        btnDelete?.setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return@setOnClickListener
            lastClickTime = SystemClock.elapsedRealtime()
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.pause()
                pause!!.setImageResource(R.drawable.playmain)
                lottieanim!!.pauseAnimation()
            }
            // The same preference as share: the saved copy's path is deleted if one exists,
            // otherwise audioPath.
            if (savedAudioPath != null) {
                LongPressOptions.deleteFileFromMusicScreen(
                    false,
                    savedAudioPath,
                    audioID,
                    this
                )
            } else {
                LongPressOptions.deleteFileFromMusicScreen(
                    false,
                    this.audioPath,
                    audioID,
                    this
                )
            }
        }

        btnSaveAudio!!.setOnClickListener {

            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return@setOnClickListener
            lastClickTime = SystemClock.elapsedRealtime()
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.pause()
                pause!!.setImageResource(R.drawable.playmain)
                lottieanim!!.pauseAnimation()
            }
            // The copy runs in the background, and the button is hidden only after a successful
            // result.
            saveOriginalAudio()

        }

        // The launching intent must carry an audioPath extra, or this !! throws.
        val uri = Uri.parse(audioPath!!)

        // playAudio prepares synchronously and starts playback at once, switching the toggle to
        // the pause icon.
        playAudio(uri)
        mediaPlayer?.setOnPreparedListener { mp -> setAudioProgress() }
        // On reaching the end, only the icon and animation reset. The player keeps its position
        // and the seek loop keeps running.
        mediaPlayer?.setOnCompletionListener {
            pause!!.setImageResource(R.drawable.playmain)
            lottieanim!!.pauseAnimation()
        }

        // These three calls only attach click listeners to the prev, next and pause views.
        rewindAudio()
        fastForwardAudio()
        setPause()

        // The counter lives in AppController and is incremented on every open. The dialog appears
        // on values 1 and 5, and at 8 the counter resets to 0, so the next open makes it 1 again
        // and the pattern repeats every 8 opens.
        AppController.rateusDialogCheck++
        when (AppController.rateusDialogCheck) {
            1 -> showRateUsDialog()
            5 -> showRateUsDialog()
            8 -> AppController.rateusDialogCheck = 0
        }

        // Loads a banner ad into the layout's AdView.
        val adView = findViewById<AdView>(R.id.adView)
        AdUtils.loadBannerAd(adView)

    }

    // looks up the MediaStore id of the audio file in the background
    private fun setAudioIdFromPath(path: String) {
        // The observer disposes its own composite after the first value, ending the subscription.
        val cdSongs = CompositeDisposable()
        cdSongs.add(
            Observable.fromCallable { getAudioID(this, path)!! }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<Int?>() {
                    // getAudioID returns 0 rather than null when no row matches, so a miss stores
                    // 0 here.
                    override fun onNext(id: Int?) {
                        if (id != null) audioID = id
                        cdSongs.dispose()
                    }
                    // A failed query leaves audioID at its current value.
                    override fun onError(e: Throwable) {}
                    override fun onComplete() {}
                })
        )
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        // Pausing on leave keeps playback from continuing in the background, and the icon shows
        // play on return.
        if (mediaPlayer!!.isPlaying) {
            mediaPlayer!!.pause()
            pause!!.setImageResource(R.drawable.playmain)
            lottieanim!!.pauseAnimation()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // stop is called only while playing. After release the player cannot be used, so nothing
        // may touch mediaPlayer later in this activity.
        if (mediaPlayer!!.isPlaying) {
            mediaPlayer!!.stop()
        }
        mediaPlayer!!.release()

        LongPressOptions.deleteFileFromMusicScreen(
            false,
            audioPath,
            audioID,
            this
        )
        savedAudioPath=null
    }

    /**
     * Builds a yes/no confirmation whose message ends with the given string. "No" just cancels.
     * "Yes" deletes the file at audioPath through Storage and closes the screen.
     */
    fun deleteFile(context: Context, selectedVideoDelete: String) {
        val builder =
            AlertDialog.Builder(context)
        builder.setTitle(context.resources.getString(R.string.confirm_delete))
        builder.setMessage(context.resources.getString(R.string.are_you_sure_to_delete) + selectedVideoDelete)
        builder.setNegativeButton(
            context.resources.getString(R.string.no)
        ) { dialog, which ->
            dialog.cancel()

        }
        builder.setPositiveButton(
            context.resources.getString(R.string.yes),
            DialogInterface.OnClickListener { dialog, which ->
                val storage = Storage(applicationContext)
                storage.deleteFile(audioPath!!)
                dialog.cancel()
                finish()
            })
        builder.show()
    }

    /**
     * Sets the music stream, loads the URI, prepares on the calling thread and starts playback,
     * then shows the pause icon and runs the Lottie animation. Any exception is printed, and the
     * player is left unstarted.
     */
    @Suppress("NewApi")
    private fun playAudio(audioUri: Uri) {
        try {
            mediaPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
            mediaPlayer!!.setDataSource(this, audioUri)
            mediaPlayer!!.prepare()
            mediaPlayer!!.start()
            pause!!.setImageResource(R.drawable.pausemain)
            lottieanim!!.playAnimation()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Reads position and duration once, fills both labels, and sizes the seek bar. It then starts
     * a self-reposting 100 ms loop and installs the drag listener that seeks the player.
     */
    private fun setAudioProgress() {
            current_pos = mediaPlayer!!.currentPosition.toDouble()
            total_duration = mediaPlayer!!.duration.toDouble()
            total!!.text = stringForTime(total_duration.toLong())
            current!!.text = stringForTime(current_pos.toLong())
            // For example, a 180000 ms track gives a bar max of 180000, and a position of 45000
            // shows as "00:45" with progress 45000.
            seekBar!!.max = total_duration.toInt()
            // The Handler is bound to the main looper here, so the loop can touch views directly.
            val handler = Handler()
            handler.postDelayed(object : Runnable {
                override fun run() {
                    try {
                        current_pos = mediaPlayer!!.currentPosition.toDouble()
                        current!!.text = stringForTime(current_pos.toLong())
                        seekBar!!.progress = current_pos.toInt()
                        // Reposting inside the try means an IllegalStateException, such as after
                        // release, skips the repost and ends the loop.
                        handler.postDelayed(this, 100)
                    } catch (e: IllegalStateException) {
                        e.printStackTrace()
                    }
                }
            }, 100)
            seekBar!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // The player seeks only when the thumb is released, not during the drag, and
                // current_pos is updated at once so the skip buttons use the new spot.
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    current_pos = seekBar.progress.toDouble()
                    mediaPlayer?.seekTo(current_pos.toInt())
                }

                override fun onProgressChanged(
                    seekBar: SeekBar,
                    progress: Int,
                    fromUser: Boolean
                ) {
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
            })
    }

    /**
     * Queries MediaStore audio for rows whose DATA column equals the path and projects only _ID.
     * It returns 0 if there is no cursor or no match.
     */
    private fun getAudioID(context: Activity, path: String): Int? {
        val musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        val selection = MediaStore.Audio.Media.DATA + "=?"
        val projection = arrayOf(
            MediaStore.Audio.Media._ID
        )
        val selectionArgs = arrayOf(path)
        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(musicUri, projection, selection, selectionArgs, null)
            if (cursor != null && cursor.moveToFirst()) {
                var audioId = cursor.getInt(0)
                // When several rows share the path, the loop leaves the last row's id in audioId.
                do {
                    audioId = cursor.getInt(0)
                } while (cursor.moveToNext())

                return audioId
            }
        } finally {
            // The finally block closes the cursor on every exit, including the early return and
            // exceptions.
            if (cursor != null && !cursor.isClosed) {
                cursor.close()
            }
        }
        return 0
    }

    /**
     * Formats milliseconds as h:mm:ss once an hour is reached, else mm:ss. For example, 3725000 ms
     * gives 3725 s, which is 1 h, 2 min, 5 s, shown as "1:02:05". 83000 ms gives "01:23".
     */
    fun stringForTime(timeMs: Long): String {
        // The upper bound is one millisecond short of 24 hours. Zero, negative or larger values
        // all give "00:00".
        if (timeMs in 1..86399999) {
            val totalSeconds = timeMs / 1000
            val seconds = (totalSeconds % 60).toInt()
            val minutes = (totalSeconds / 60 % 60).toInt()
            val hours = (totalSeconds / 3600).toInt()
            val stringBuilder = StringBuilder()
            val mFormatter = Formatter(stringBuilder, Locale.getDefault())
            return if (hours > 0) {
                mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
            } else {
                mFormatter.format("%02d:%02d", minutes, seconds).toString()
            }
        } else {
            return "00:00"
        }
    }


    /**
     * Jumps back 10 s from current_pos, for example 25000 ms to 15000 ms.
     */
    private fun rewindAudio() {

        prev!!.setOnClickListener { mediaPlayer?.seekTo(current_pos.toInt() - 10000) }

    }

    /**
     * Jumps 10 s ahead of current_pos, for example 25000 ms to 35000 ms.
     */
    private fun fastForwardAudio() {

        next!!.setOnClickListener { mediaPlayer?.seekTo(current_pos.toInt() + 10000) }

    }

    /**
     * Toggles playback, keeping the icon and animation in step. The icon shows the action a tap
     * will take next.
     */
    private fun setPause() {
        pause!!.setOnClickListener {
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.pause()
                pause!!.setImageResource(R.drawable.playmain)
                lottieanim!!.pauseAnimation()
            } else {
                mediaPlayer!!.start()
                pause!!.setImageResource(R.drawable.pausemain)
                lottieanim!!.playAnimation()
            }
        }
    }

    /**
     * Copies the playing file into an XilliAudios folder and registers it in MediaStore on a
     * background thread. On the main thread it then reports "already saved", failure or success.
     * Without WRITE_EXTERNAL_STORAGE granted, nothing happens and no message is shown.
     */
    private fun saveOriginalAudio() {
        val permissionCheck: Int =
            packageManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, packageName)
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            object : AsyncTask<Void?, Void?, String?>() {
                var newFilepath: String? = null
                var newFilename: String? = null
                override fun doInBackground(vararg params: Void?): String? {
                    // The path string is used as a plain file path.
                    val sourceFile = audioPath?.let { File(Uri.parse(it).toString()) }

                    val selectedFileName = sourceFile?.name

                    // On Android Q and later the folder sits under the public Documents directory,
                    // otherwise under the external storage root.
                    val audiosDir: File?
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        audiosDir = File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).toString()
                                    + File.separator + "/XilliAudios/"
                        )
                    } else {
                        audiosDir = File(
                            Environment.getExternalStorageDirectory()
                                .toString() + "/XilliAudios/"
                        )
                    }

                    if (!audiosDir.exists()) {
                        audiosDir.mkdirs()
                    }
                    val destFile: File?
                    if (selectedFileName != null) {
                        destFile = File(audiosDir, selectedFileName)
                    } else {
                        destFile = null
                    }

                    try {
                        // The "f1_exist" marker tells onPostExecute to show the already-saved
                        // dialog instead of copying over the file.
                        if (destFile!!.exists()) {
                            return "f1_exist"
                        } else {
                            // copyFileToDirectory keeps the file name, so the copy lands at
                            // audiosDir/selectedFileName, which the lines below rely on.
                            FileUtils.copyFileToDirectory(sourceFile, audiosDir)

                            // Read the duration of the copied file
                            val retriever = MediaMetadataRetriever()
                            // The duration is read from the new copy in milliseconds for the
                            // MediaStore row.
                            retriever.setDataSource(audiosDir.toString() + "/" + selectedFileName)
                            val duration =
                                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!
                                    .toLong()
                            retriever.release()

                            val values = ContentValues()
                            val currentTimeMillis = System.currentTimeMillis()
                            values.put(MediaStore.Audio.AudioColumns.DATE_TAKEN, currentTimeMillis)
                            val mimetype = "audio/*"
                            var audioTitle: String? = null
                            val extensionCheck: Int? = selectedFileName?.indexOf(".")
                            // The title drops the last extension only when the first dot is past
                            // index 0. "song.v2.mp3" becomes "song.v2", while ".mp3" leaves the
                            // title null.
                            if (extensionCheck!! > 0) {
                                audioTitle = selectedFileName?.lastIndexOf(".")
                                    ?.let { selectedFileName.substring(0, it) }
                            }

                            values.put(MediaStore.Audio.AudioColumns.MIME_TYPE, mimetype)
                            values.put(MediaStore.Audio.AudioColumns.ARTIST, "XilliEditor")
                            values.put(MediaStore.Audio.AudioColumns.TITLE, audioTitle)
                            values.put(
                                MediaStore.Audio.AudioColumns.DATA,
                                audiosDir.toString() + "/" + selectedFileName
                            )
                            values.put(MediaStore.Audio.AudioColumns.DURATION, duration)
                            // A successful insert replaces audioID with the new row's id, so later
                            // deletes target the copy.
                            contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values)
                                ?.let { audioID = ContentUris.parseId(it).toInt() }
                            newFilename = selectedFileName
                            newFilepath = audiosDir.toString() + "/" + selectedFileName
                            return newFilepath

                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // On any exception newFilepath is still null, which onPostExecute reports with
                    // the generic error toast.
                    return newFilepath
                }

                override fun onPostExecute(result: String?) {
                    super.onPostExecute(result)

                    if (result == "f1_exist") {
                        showAlreadyExistDialog()
                    } else if (result == null) {
                        ToastUtil.show(this@AudioPlayingActivity, getString(R.string.sww))
                    } else {
                        // Pointing savedAudioPath at the copy makes share and delete act on it
                        // from now on.
                        savedAudioPath = result
                        ToastUtil.show(this@AudioPlayingActivity, getString(R.string.savedsuccess) + " " + result)
                        //change UI buttons
                        if (btnSaveAudio!!.visibility == View.VISIBLE) btnSaveAudio!!.visibility =
                            View.GONE
                    }
                }

            }.execute()
        }
    }

    /**
     * Shows a themed one-button notice that the file is already saved.
     */
    private fun showAlreadyExistDialog() {
        val builder = AlertDialog.Builder(
            ContextThemeWrapper(
                this,
                R.style.DeleteDialogTheme
            )
        )
        builder.setMessage(getString(R.string.audioalreadysaved))
            .setPositiveButton(
                getString(R.string.ok)
            ) { dialog, id -> dialog.dismiss() }


        // The dialog is shown only while the activity is alive, since the background task can
        // finish after it closes.
        if (!isDestroyed && !isFinishing) {
            builder.show()
        }
        builder.setOnDismissListener(DialogInterface.OnDismissListener { })
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * Shows a non-cancelable custom rating dialog. Ratings above 3 turn the main button into a
     * Play Store link, and 3 or below just close it.
     */
    fun showRateUsDialog() {
        val dialogBuilder: AlertDialog.Builder = AlertDialog.Builder(this, R.style.PauseDialog)
        val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        @SuppressLint("InflateParams") val dialogView: View =
            inflater.inflate(R.layout.dialogbgrateus, null)
        dialogBuilder.setView(dialogView)
        dialogBuilder.setCancelable(false)
        val alertDialog: AlertDialog = dialogBuilder.create()
        alertDialog.show()

        val closeDialog: ImageView? = alertDialog.findViewById(R.id.closedialog)
        val btnNow: Button? = alertDialog.findViewById(R.id.btnNow)
        val btnLater: Button? = alertDialog.findViewById(R.id.btnLater)

        btnLater?.setOnClickListener {
            if (alertDialog.isShowing) {
                alertDialog.dismiss()
            }
        }
        val ratingBar = alertDialog.findViewById<RatingBar?>(R.id.ratingbar_default)
        // In a RatingBar's LayerDrawable, layer 2 is the filled progress, 1 the secondary progress
        // and 0 the empty background. The filled stars are tinted handlecolor, the empty ones
        // starcolorempty.
        val drawable = ratingBar!!.progressDrawable as LayerDrawable

        drawable.getDrawable(2).setColorFilter(
            resources.getColor(R.color.handlecolor),
            PorterDuff.Mode.SRC_ATOP
        )
        drawable.getDrawable(1).setColorFilter(
            resources.getColor(R.color.handlecolor),
            PorterDuff.Mode.SRC_ATOP
        )

        drawable.getDrawable(0).setColorFilter(
            resources.getColor(R.color.starcolorempty),
            PorterDuff.Mode.SRC_ATOP
        )
        alertDialog.show()

        closeDialog?.setOnClickListener(View.OnClickListener { alertDialog.dismiss() })


        // The runnable runs first after 100 ms and is removed as soon as the user picks a rating.
        val ratingPollTask: Handler = Handler()
        val ratingPollRunnable: Runnable =
            AudioPlayingActivityRatingStarsRunnable(ratingBar, ratingPollTask)

        ratingPollTask.postDelayed(ratingPollRunnable, 100)

        // Each touch installs the rating listener, so only user-driven changes set the button.
        // Returning false lets the RatingBar still handle the touch.
        ratingBar.setOnTouchListener(
            View.OnTouchListener { v, event ->
                ratingBar.onRatingBarChangeListener =
                    RatingBar.OnRatingBarChangeListener { ratingBarLocal, rating, fromUser ->
                        ratingPollTask.removeCallbacks(ratingPollRunnable)
                        ratingBar.rating = rating
                        // For example, 3.0 keeps the button at "OK", while 3.5 switches it to
                        // "rate us".
                        if (rating <= 3.0f)
                            btnNow?.text = getString(R.string.ok)
                        else
                            btnNow?.text = getString(R.string.rate_us)

                        btnNow!!.setOnClickListener(View.OnClickListener {
                            alertDialog.dismiss()
                            // Only ratings above 3 open the store. At 3 or below the tap just
                            // dismisses.
                            if (rating > 3.0 && rating <= 5.0) {
                                try {
                                    try {
                                        // Opens this package's Play Store details page in a new
                                        // task.
                                        startActivity(
                                            Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                                            ).addFlags(
                                                Intent.FLAG_ACTIVITY_NEW_TASK
                                            )
                                        )
                                        val bundle = Bundle()
                                        bundle.putString(
                                            "ratenowDialog",
                                            "Rate now dialog btn in VideoPlayingActivity"
                                        )
                                        fbAnalytics!!.logEvent("RateNowBtnDialogVPA", bundle)
                                    } catch (activityNotFound: ActivityNotFoundException) {
                                        // Shown when no app can handle the store link.
                                        Toast.makeText(
                                            this@AudioPlayingActivity,
                                            resources.getString(R.string.playstore_not_found),
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                    alertDialog.dismiss()
                                } catch (e: Exception) {
                                }
                            }
                        })
                    }

                false
            })

        // The thumbImage background must be an AnimationDrawable, or this cast throws.
        val imageView = dialogView.findViewById<View>(R.id.thumbImage)
        val animationDrawable = imageView.background as AnimationDrawable
        animationDrawable.start()
    }

}
