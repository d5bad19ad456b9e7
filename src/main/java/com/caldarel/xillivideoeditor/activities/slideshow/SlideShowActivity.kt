/*
 * Lets the user pick between two and fifteen images, reorder or remove them in a grid, optionally
 * attach a trimmed audio track, and render them into a slideshow video through MovieMaker and
 * FFmpeg. The image path list is filled in onActivityResult and edited by onItemClick. The apply
 * and audio buttons both read that list and refuse to act until it holds at least two paths. The
 * audio path arrives through TrimmedAudioPathForSlideshow and is cleared whenever the audio switch
 * turns off. FFmpegStartListener callbacks drive a progress dialog. On success the output is
 * handed to SlideShowSaveTask and later opened in VideoPlayingActivity with its MediaStore id.
 * onDestroy empties the app cache directory.
 */
package com.caldarel.xillivideoeditor.activities.slideshow

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.arthenica.mobileffmpeg.FFmpeg
import com.kyleduo.switchbutton.SwitchButton
import com.caldarel.xillivideoeditor.R
import com.caldarel.xillivideoeditor.activities.VideoPlayingActivity
import com.caldarel.xillivideoeditor.activities.interfaces.FFmpegStartListener
import com.caldarel.xillivideoeditor.adapters.SlideShowAdapter
import com.caldarel.xillivideoeditor.fragments.addmusic.MusicFeatureFragment
import com.caldarel.xillivideoeditor.utils.AdUtils
import com.caldarel.xillivideoeditor.utils.Constants
import com.caldarel.xillivideoeditor.utils.SettingsSharedPref
import com.caldarel.xillivideoeditor.utils.StorageUtil
import com.caldarel.xillivideoeditor.utils.ToastUtil
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.observers.DisposableObserver
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.Serializable

class SlideShowActivity : AppCompatActivity(), SlideShowAdapter.ItemClickListener,
    GetSlideShowAudioListener, FFmpegStartListener {
    private lateinit var mRecyclerImages:RecyclerView
    private lateinit var mBtnOpenimageGallery:ImageView
    private lateinit var mSwitchEnableAudio:SwitchButton
    private lateinit var mBtnOpenAudioGallery:ImageView
    private lateinit var mBtnApply:Button
    private lateinit var mImgBack:ImageView
    private lateinit var mTvaudioFromgallery:TextView
    private lateinit var mTvSelectedImages:TextView
    private var arrPathList:ArrayList<String>?=null
    private var mSelectedForReplace: List<Uri>? = null
    private var adapterFeatureSelection:SlideShowAdapter?=null
    private var mLastClickTime: Long = 0
    /**
     * Request code for the Matisse image picker; onActivityResult only reacts to results carrying
     * this code.
     */
    private val codefor_singleimage = 10031
    /**
     * Only used to estimate the slideshow length passed to the music picker; the value actually
     * sent to MovieMaker is the literal 5 in the apply handler.
     */
    private var secondsForaSingleImage=5
    /**
     * Mirrors the audio switch state and is passed to MovieMaker.enableAudio when rendering.
     */
    private var audioCheck=false
    /**
     * Created anew in each onFFmpegStart call and set back to null once dismissed in the finish or
     * failure callbacks.
     */
    private var progressDialog: ProgressDialog? = null
    private lateinit var pref: SettingsSharedPref
    /**
     * Path of the trimmed track delivered by TrimmedAudioPathForSlideshow. It may still be null
     * while the switch is on if the user never picked music.
     */
    private var audioFilePath: String? = null
    /**
     * Request code used when opening VideoPlayingActivity after a slideshow is saved.
     */
    private val SavedOriginalSlideShow = 333

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_slide_show)
        pref = SettingsSharedPref(this)
        initView()
        initListeners()
        if (!pref.removeAdsDialog) {
            AdUtils.loadBannerAd(findViewById(R.id.adView));
        }
    }


    /**
     * All handlers are wired once here and work on the shared fields rather than on local copies.
     */
    private fun initListeners() {
        mBtnApply.setOnClickListener {
            // A slideshow needs at least two images, so a null, empty or single-item list shows
            // the same hint instead of rendering.
            if(arrPathList==null||arrPathList!!.size==0||arrPathList!!.size==1)
            {
                Toast.makeText(this,getString(R.string.select_images_first),Toast.LENGTH_SHORT).show()
            }
            else {
                // The builder receives the current path order, so any drag reordering in the grid
                // changes the frame order of the output. Progress comes back through this activity
                // as the FFmpegStartListener callback.
                MovieMaker.with(this)
                    .setFile(arrPathList!!)
                    .enableAudio(audioCheck)
                    .setAudio(audioFilePath)
                    .setTduration(5)
                    .setDurationFadeT(5)
                    .setCallback(this)
                    .convert()
            }
        }

        mImgBack.setOnClickListener {
            finish()
        }

        // Picks up to 15 still images. The picker result returns asynchronously to
        // onActivityResult under codefor_singleimage.
        mBtnOpenimageGallery.setOnClickListener {
            try {
                Matisse.from(this)
                    .choose(MimeType.of(MimeType.BMP, MimeType.JPEG, MimeType.PNG,MimeType.WEBP))
                    .showSingleMediaType(true)
                    .theme(R.style.Matisse_Yellow)
                    .countable(false)
                    .showPreview(false)
                    .maxSelectable(15)
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                    .thumbnailScale(0.85f)
                    .imageEngine(GlideEngine())
                    .forResult(codefor_singleimage)
                // Changing the image set invalidates any chosen track, so the switch is turned off
                // and the audio path dropped. The switch listener clears the path as well.
                if(mSwitchEnableAudio.isChecked)
                {
                    mSwitchEnableAudio.isChecked=false;
                    audioFilePath=null
                }
                recreate()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // The music sheet is only offered once at least two images exist, because the track length
        // it needs depends on the image count.
        mBtnOpenAudioGallery.setOnClickListener {
            if(arrPathList==null||arrPathList!!.size==0||arrPathList!!.size==1)
            {
                Toast.makeText(this,getString(R.string.select_images_first),Toast.LENGTH_SHORT).show()
            }
            else {
                val mBundle = Bundle()
                try {
                    try {
                        // The duration is the image count times five seconds, in milliseconds; for
                        // example 4 images give 4 × 5000 = 20000.
                        val videodur=(arrPathList?.size?.times(secondsForaSingleImage*1000L)).toString().toLong()
                        mBundle.putString("from", "SlideShowActivity");
                        mBundle.putLong("videoDuration",videodur);
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                        val musicFragment = MusicFeatureFragment()
                        musicFragment.setArguments(mBundle)
                        musicFragment.show(supportFragmentManager, "BOTTOM_SHEET")

                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                }
            }
        }

        // Turning the switch off clears audioFilePath, so any code that unchecks the switch also
        // forgets the chosen track.
        mSwitchEnableAudio.setOnCheckedChangeListener { view, isChecked ->
            if(isChecked)
            {
                audioCheck=true
                mTvaudioFromgallery.visibility=View.VISIBLE
                mBtnOpenAudioGallery.visibility=View.VISIBLE
                mTvaudioFromgallery.setText(getString(R.string.choose_music_from_storage))
            }
            else
            {
                audioCheck=false
                mTvaudioFromgallery.visibility=View.GONE
                mBtnOpenAudioGallery.visibility=View.GONE
                audioFilePath=null
            }
        }
    }

    private fun initView() {
        mBtnApply=findViewById(R.id.btnApply);
        mImgBack=findViewById(R.id.imgBack)
        mBtnOpenimageGallery=findViewById(R.id.btnOpenimageGallery)
        mRecyclerImages=findViewById(R.id.recyclerImages)
        mSwitchEnableAudio=findViewById(R.id.switchEnableAudio)
        mTvaudioFromgallery=findViewById(R.id.tvaudioFromgallery)
        mTvSelectedImages=findViewById(R.id.tvimagesFromgallery)
        mBtnOpenAudioGallery=findViewById(R.id.btnOpenAudioGallery)
    }

    /**
     * Rebuilds the whole grid from a fresh picker result. Canceled picks and other request codes
     * are ignored.
     */
    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == codefor_singleimage && resultCode == RESULT_OK) {
            // The existing list is cleared and reused, or created when it is still null, so
            // earlier selections never carry over.
            arrPathList?.clear()
            if(arrPathList == null)
            {
                arrPathList = ArrayList()
            }
            adapterFeatureSelection=null
            mSelectedForReplace = null
            mSelectedForReplace = Matisse.obtainResult(data)
            // Fewer than two picked images leave the previous list cleared and only show a toast.
            if (mSelectedForReplace?.size!! > 1) {
                for (uri in mSelectedForReplace!!)
                {
                    // URIs that cannot be resolved to a path are skipped. The list can therefore
                    // end up shorter than the selection, while the label below still shows the
                    // selection count.
                    var uriPath = getRealPathFromURI(uri, this)
                    uriPath?.let {
                        arrPathList?.add(uriPath)
                    }
                }
                adapterFeatureSelection = SlideShowAdapter(this, arrPathList!!)
                // A new five-column grid and adapter are installed on every successful pick,
                // replacing the previous ones.
                findViewById<RecyclerView>(R.id.recyclerImages).setLayoutManager(GridLayoutManager(this, 5))
                adapterFeatureSelection?.setClickListener(this)
                findViewById<RecyclerView>(R.id.recyclerImages).setAdapter(adapterFeatureSelection)

                if(arrPathList!=null&&arrPathList!!.size>0) {
                    findViewById<RecyclerView>(R.id.recyclerImages).visibility=View.VISIBLE
                    findViewById<ImageView>(R.id.imgAddImages).visibility=View.INVISIBLE
                }
                val callback: ItemTouchHelper.Callback = MovieTouchHelper(adapterFeatureSelection) // Create an `ItemTouchHelper` and attach it to the `RecyclerView`.
                val itemTouchHelper = ItemTouchHelper(callback)
                itemTouchHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.recyclerImages))
                findViewById<TextView>(R.id.tvimagesFromgallery).text="${mSelectedForReplace?.size} ${getString(R.string.imgselected)}"

            }
            else
            {
                Toast.makeText(this,getString(R.string.pl_sel_two_or_more),Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Turns a picker URI into a filesystem path, or null. Document URIs are tried first, then any
     * content URI, then file URIs.
     */
    private fun getRealPathFromURI(contentURI: Uri, context: Context): String? {
        val isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
        Log.i("URI",""+contentURI.toString())
        val uriString = "" + contentURI.toString()
        var contentUri: Uri? = null
        // DocumentProvider
        if (isKitKat && uriString.contains("media.documents")) {
            // The last path segment holds the type and id separated by an encoded colon. For
            // example, "image%3A42" splits into type "image" and id "42", which are then used to
            // look up the row in the images table.
            val parts = uriString.split("/").toTypedArray()
            val document = parts[parts.size - 1]
            val id = document.split("%3A").toTypedArray()[1]
            val type = document.split("%3A").toTypedArray()[0]
            // only image documents are resolved; other types leave contentUri null
            if ("image" == type) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            } else if ("video" == type) {
            } else if ("audio" == type) {
            }
            val selection = "_id=?"
            val selectionArgs = arrayOf(id)
            return getDataColumn(context, contentUri, selection, selectionArgs)
        }
        // MediaStore (and general)
        if ("content".equals(contentURI.scheme, ignoreCase = true)) {
            return getDataColumn(context, contentURI, null, null)
        }
        // File
        if ("file".equals(contentURI.scheme, ignoreCase = true)) {
            return contentURI.path
        }
        return null
    }

    /**
     * Reads the "_data" path column for the URI. When the provider lacks that column, the content
     * is copied into a cache file whose path is returned instead.
     */
    private fun getDataColumn(context: Context, uri: Uri?, selection: String?, selectionArgs: Array<String>?): String? {
        var cursor: Cursor? = null
        val column = "_data"
        val projection = arrayOf(column)
        try {
            // A null URI, as left by non-image documents, skips the query, and the method falls
            // through to return null.
            cursor = if (uri != null) context.contentResolver.query(uri, projection, selection, selectionArgs, null) else null
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow raises IllegalArgumentException when "_data" is absent,
                // which routes control into the copy branch below.
                val index = cursor.getColumnIndexOrThrow(column)
                return cursor.getString(index)
            }
        } catch (ex: IllegalArgumentException) {
            ex.printStackTrace()
            // the column is not available: copy the content into a cache file instead
            val pathfromuri = File.createTempFile("tmp", null, context.cacheDir).absolutePath
            if(uri==null)
            {
                return null;
            }
            try {
                val parcelFileDescriptor = context.contentResolver.openFileDescriptor(uri, "r")
                    ?: return null
                val fileDescriptor = parcelFileDescriptor.fileDescriptor
                val `in` = FileInputStream(fileDescriptor)
                val out = FileOutputStream(pathfromuri)
                // Copies the bytes in 4096-byte chunks until read returns -1 at end of stream.
                val buffer = ByteArray(4096)
                var len = `in`.read(buffer)
                while (len != -1) {
                    out.write(buffer, 0, len)
                    len = `in`.read(buffer)
                }
                `in`.close()
                out.close()
                parcelFileDescriptor.close()
                return File(pathfromuri).absolutePath
            } catch (e: IOException) {
                e.printStackTrace()
            }
        } catch (ex: SecurityException) {
            ex.printStackTrace()
        } finally {
           if(cursor!=null)
           {
               cursor.close()
           }
        }
        return null
    }

    /**
     * Called by the adapter when a grid item is tapped, and removes that image.
     */
    override fun onItemClick(view: View?, position: Int) {

        // Taps within one second of the previous accepted tap are ignored. The same timestamp is
        // also checked in onFFmpegFinish.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime()
        arrPathList?.removeAt(position)
        adapterFeatureSelection?.notifyItemRemoved(position)
        // Rebinds the items after the removed one so their positions stay in step with the list.
        arrPathList?.let { adapterFeatureSelection?.notifyItemRangeChanged(position, it.size) }
        findViewById<TextView>(R.id.tvimagesFromgallery).text="${arrPathList?.size} ${getString(R.string.imgselected)}"
        if(arrPathList?.size==0)
        {
            findViewById<RecyclerView>(R.id.recyclerImages).visibility=View.INVISIBLE
            findViewById<ImageView>(R.id.imgAddImages).visibility=View.VISIBLE
            findViewById<TextView>(R.id.tvimagesFromgallery).text=getString(R.string.select_images_first)
        }
        // One remaining image cannot form a slideshow, so it is dropped too and the screen returns
        // to its empty state. Unchecking the switch also discards the chosen audio through the
        // switch listener.
        if(arrPathList?.size==1)
        {
            arrPathList?.clear()
            adapterFeatureSelection?.notifyDataSetChanged()
            findViewById<RecyclerView>(R.id.recyclerImages).visibility=View.INVISIBLE
            findViewById<ImageView>(R.id.imgAddImages).visibility=View.VISIBLE
            findViewById<TextView>(R.id.tvimagesFromgallery).text=getString(R.string.choose_images_from_gallery)
            if(mSwitchEnableAudio.isChecked)
            {
                mSwitchEnableAudio.isChecked=false
            }
        }
    }

    /**
     * Receives the trimmed track from the music sheet. The path must not be null, because the !!
     * throws before anything is stored.
     */
    override fun TrimmedAudioPathForSlideshow(path: String?) {

        Toast.makeText(
            this, getString(R.string.audioadded) + " " + File(path!!).name,
            Toast.LENGTH_SHORT
        ).show()
        mTvaudioFromgallery.text = File(path).name
        audioFilePath = path

    }

    /**
     * A dialog is built for any feature, but it only gets a title and is shown for
     * SLIDESHOW_AUDIO.
     */
    override fun onFFmpegStart(featurename: String) {
         progressDialog = ProgressDialog(
            ContextThemeWrapper(
                this,
                R.style.AlertDialogCustom
            )
        )
        progressDialog!!.setCancelable(false)
        progressDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        progressDialog!!.setIcon(R.mipmap.ic_launcher)
        // Cancel stops the running FFmpeg job; the resulting failure callback then shows the
        // cancel message.
        progressDialog!!.setButton(
            ProgressDialog.BUTTON_NEGATIVE,
            this.getString(R.string.cancel)
        ) { dialog, which ->
            FFmpeg.cancel()
            dialog.dismiss()
        }
        if (featurename == Constants.SLIDESHOW_AUDIO) {
            progressDialog!!.setTitle(getString(R.string.creatingslideshow))
            if (!this.isFinishing) {
                progressDialog!!.show()
            }
            // The button color is set after show because dialog buttons only exist once the dialog
            // has been shown.
            progressDialog?.getButton(ProgressDialog.BUTTON_NEGATIVE)
                ?.setTextColor(this.getResources().getColor(R.color.handlecolor))
        }
    }

    override fun onFFmpegVideoNoAudio(featurename: String, message: String) {

    }

    override fun onFFmpegProgress(featurename: String, message: Int, duration: Int) {

        // Progress is only updated for values under 100, so the bar never reaches full; the dialog
        // is dismissed on finish instead.
        if (message < 100) {
            progressDialog?.progress = message
        }

    }

    /**
     * Dismisses the progress dialog first, then for slideshow renders passes the output path on to
     * be saved.
     */
    override fun onFFmpegFinish(featurename: String, url: String) {

            try {

                if (!this.isFinishing && !this.isDestroyed) {
                    if (progressDialog != null) {
                        if (progressDialog!!.isShowing) {
                            progressDialog!!.dismiss()
                            progressDialog = null
                        }
                    }
                }
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }

        if (featurename == Constants.SLIDESHOW_AUDIO) {
            // Shares the one-second debounce with onItemClick, so a finish arriving within a
            // second of an accepted tap is dropped without saving.
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();

            if (url != null) {
                saveOriginalVideo(url)

            } else {
                Toast.makeText(this, getString(R.string.sww), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Dismisses the dialog for any feature, but only reports the cancel message for slideshow
     * renders.
     */
    override fun onFFmpegFailure(featurename: String, message: String) {
        if (progressDialog != null) {
            if (progressDialog!!.isShowing) {
                progressDialog?.dismiss()
                progressDialog = null
            }
        }

        if (featurename == Constants.SLIDESHOW_AUDIO) {
            ToastUtil.show(this, this.getString(R.string.slideshowcancel))
        }
    }

    override fun onFFmpegCancel() {

    }
    /**
     * Saving only starts when WRITE_EXTERNAL_STORAGE is granted. Otherwise the rendered file is
     * left as is with no message.
     */
    private fun saveOriginalVideo(pathinString:String) {
        val storageCheck = packageManager.checkPermission(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            packageName
        )
        if (storageCheck == PackageManager.PERMISSION_GRANTED) {
            val task = SlideShowSaveTask(pathinString,this)
            task.execute()
        }
    }

    /**
     * Public, so it can be called from outside this class. The MediaStore lookup runs on the io
     * scheduler, and the result is delivered on the main thread to open the player.
     */
    fun loadingVideoIDandstartactivity(newFilepath:String)
    {
        val disposables = CompositeDisposable()

        disposables.add(
            Observable.fromCallable { getVideoID(this, newFilepath) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<Int>() {
                    override fun onComplete() {
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onNext(t: Int) {
                        val intent = Intent(
                            this@SlideShowActivity,
                            VideoPlayingActivity::class.java
                        )
                        intent.putExtra("fromVidSave", true)
                        intent.putExtra("camefrom", "SlideShowActivity")
                        intent.putExtra("videoPath", newFilepath)
                        // The id from getVideoID, which is 0 when no MediaStore row matched the
                        // path, is passed as a Serializable extra.
                        intent.putExtra("videoID", t as Serializable?)
                        startActivityForResult(
                            intent,
                            SavedOriginalSlideShow
                        )
                        // Disposing after the single emitted id releases the subscription as soon
                        // as the player has been launched.
                        disposables.dispose()
                    }
                })

        )
    }

    /**
     * Public, so it can be called from outside this class. The dialog is shown only while the
     * activity is neither finishing nor destroyed.
     */
    fun showAlreadyExistDialog() {
        val builder = AlertDialog.Builder(android.view.ContextThemeWrapper(this, R.style.DeleteDialogTheme))
        builder.setMessage(getString(R.string.alreadyexist))
            .setPositiveButton(getString(R.string.ok)
            ) { dialog, which ->
                dialog.dismiss()
            }
        if (!this.isDestroyed && !this.isFinishing) {
            builder.show();
        }
        builder.setOnDismissListener {
        }

    }

    /**
     * Matches the exact path in the video table's DATA column. With several matching rows, the
     * loop keeps the id of the last one; with none, it returns 0.
     */
    private fun getVideoID(context: Activity, path: String): Int {
        var id = 0
        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.MediaColumns._ID), MediaStore.Video.Media.DATA + "=?",
                arrayOf(path), null
            )
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        id = cursor.getInt(0)
                    } while (cursor.moveToNext())
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed) {
                cursor.close()
            }
        }

        return id
    }

    /**
     * Deletes each entry directly inside StorageUtil's cache directory. File.delete fails quietly
     * on non-empty subdirectories, so those stay.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            val dir = File(StorageUtil.getCacheDir())
            val children = dir.list()
            if (children != null && children.isNotEmpty()) {
                for (i in children.indices) {
                    java.io.File(dir, children[i]).delete()
                }
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }  catch (e: java.io.IOException) {
            Log.e("EditorActivity", "Error deleting cache dir", e)
        } catch (e: NullPointerException) {
            Log.e("EditorActivity", "NUll SHIT", e)

        }

    }


}
