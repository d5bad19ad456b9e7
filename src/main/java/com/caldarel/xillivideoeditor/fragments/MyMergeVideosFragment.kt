/*
 * Lists the videos that MediaStore holds under a merged-videos folder, and opens a player for the
 * one the user taps. Both MediaStore queries run on the RxJava io scheduler and report back on the
 * main thread. Each subscription sits in its own CompositeDisposable, which is nested in
 * queriesDisposable so that onDestroyView can cancel whatever is still pending. onCreateView must
 * set path before the first load, and onResume reloads with it. The button opens the Matisse video
 * picker; when it returns OK, the selection is shown and logged, then the host activity is
 * finished.
 */
package com.caldarel.xillivideoeditor.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.snatik.storage.Storage
import com.caldarel.xillivideoeditor.R
import com.caldarel.xillivideoeditor.activities.VideoPlayingActivity
import com.caldarel.xillivideoeditor.adapters.VideosListAdapter
import com.caldarel.xillivideoeditor.models.VideoDetailsModel
import com.caldarel.xillivideoeditor.utils.LinearLayoutManagerWrapper
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.observers.DisposableObserver
import io.reactivex.rxjava3.schedulers.Schedulers

class MyMergeVideosFragment : Fragment(), VideosListAdapter.ItemClickListener {
    private lateinit var vieww: View
    private lateinit var nearbyRecyclerview: RecyclerView
    /**
     * Replaced by a fresh list on every load and handed straight to a new adapter.
     */
    private lateinit var listDetails: ArrayList<VideoDetailsModel>
    private lateinit var emptyLayout: RelativeLayout
    /**
     * Filled only in onActivityResult; the shown code uses it only for the debug log.
     */
    private var mSelected: List<Uri>? = null
    private lateinit var path:String
    private lateinit var mergeNowBtn:Button
    /**
     * Parent of the per-query containers; clear() disposes them but leaves this container usable,
     * so a later onCreateView can add to it again.
     */
    private val queriesDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment

        vieww = inflater.inflate(R.layout.fragment_my_trim_videos, container, false)

        nearbyRecyclerview = vieww.findViewById(R.id.recyclertrimmedvids)
        emptyLayout = vieww.findViewById(R.id.emptyLayout)
        mergeNowBtn = vieww.findViewById(R.id.gototrim)
        // Up to 9 videos can be picked; the picker reports back through onActivityResult under
        // REQUEST_CODE_CHOOSE.
        mergeNowBtn.setOnClickListener {
            Matisse.from(this)
                .choose(MimeType.ofVideo())
                .showSingleMediaType(true)
                .theme(R.style.Matisse_Yellow)
                .countable(true)
                .maxSelectable(9)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .imageEngine(GlideEngine())
                .showPreview(false)
                .forResult(REQUEST_CODE_CHOOSE)
        }

        // Used as a substring in a SQL LIKE match, so videos in subfolders of this path also
        // match.
        path = Storage(context).externalStorageDirectory + "/XilliEditor/MergedVideos/"
        getMergedVideosRX(path)

        return vieww
    }

    override fun onResume() {
        super.onResume()
        // On first display this runs after onCreateView, so the list loads twice; on later resumes
        // it picks up newly saved videos.
        getMergedVideosRX(path)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels pending queries so their callbacks never touch views that belong to a destroyed
        // view hierarchy.
        queriesDisposable.clear()
    }

    override fun onItemClick(view: View?, position: Int, filePath: String) {
        // For "/a/b/clip.mp4", lastIndexOf gives 4, so the substring starts at 5 and yields
        // "clip.mp4"; a path with no slash gives -1 + 1 = 0, so the whole string is kept.
        val fileName = filePath.substring(filePath.lastIndexOf("/") + 1)
        loadingVideoIDandstartactivity(fileName, filePath)
    }

    private fun loadingVideoIDandstartactivity(newFilename: String, newFilepath: String) {
        // A per-call container, disposed either by onNext after the single result or by
        // queriesDisposable.clear().
        var getVideoIDdispose = CompositeDisposable()
        queriesDisposable.add(getVideoIDdispose)
        getVideoIDdispose.add(
            Observable.fromCallable {
                // getVideoID returns 0 rather than null when no row matches, so the player then
                // receives ID 0; a failed query goes to onError instead.
                getVideoID(requireActivity(), newFilepath)!!
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<Int?>() {
                    override fun onError(e: Throwable) {
                        // The activity may already be gone when the error arrives, so the toast is
                        // shown only if it still exists.
                        activity?.let { Toast.makeText(it, R.string.sww, Toast.LENGTH_SHORT).show() }
                    }

                    override fun onComplete() {

                    }

                    override fun onNext(newvideoID: Int?) {

                        val intent = Intent(getActivity(), VideoPlayingActivity::class.java)
                        intent.putExtra("videoName", newFilename)
                        intent.putExtra("videoPath", newFilepath)
                        intent.putExtra("videoID", newvideoID)
                        startActivity(intent)
                        // fromCallable emits once, so the subscription is no longer needed after
                        // this.
                        getVideoIDdispose.dispose()
                    }

                })
        )
    }

    private fun getMergedVideosRX(path: String) {
        val allvideosDetails: ArrayList<VideoDetailsModel> = ArrayList()
        var getMergedDisposable = CompositeDisposable()
        queriesDisposable.add(getMergedDisposable)
        getMergedDisposable.add(
            Observable.fromCallable {
                getMergedVideoList(
                    requireActivity(),
                    path
                )
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<ArrayList<VideoDetailsModel>>() {
                    // Errors are ignored, so the views keep whatever state they had.
                    override fun onError(e: Throwable) {

                    }

                    override fun onComplete() {

                    }

                    override fun onNext(newVideosList: ArrayList<VideoDetailsModel>) {
                        listDetails = ArrayList()
                        listDetails.addAll(newVideosList)
                        // With no matches, the empty layout replaces the list.
                        if (listDetails.size == 0) {
                            emptyLayout.visibility = View.VISIBLE
                            nearbyRecyclerview.visibility = View.GONE
                        } else {
                            emptyLayout.visibility = View.GONE
                            nearbyRecyclerview.visibility = View.VISIBLE
                        }
                        // A new adapter is built on every load; its third argument is a new
                        // SavedVideosFrag instance, not this fragment.
                        val nearbyAdapter =
                            VideosListAdapter(
                                getActivity()!!,
                                listDetails,
                                SavedVideosFrag()
                            )
                        // Routes row taps to onItemClick above.
                        nearbyAdapter.setClickListener(this@MyMergeVideosFragment)
                        nearbyRecyclerview.layoutManager =
                            LinearLayoutManagerWrapper(getActivity())
                        nearbyRecyclerview.adapter = nearbyAdapter

                        getMergedDisposable.dispose()
                    }
                })
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and other request codes are ignored.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK) {
            mSelected = Matisse.obtainResult(data)
            Toast.makeText(requireActivity(), "" + Matisse.obtainResult(data), Toast.LENGTH_SHORT)
                .show()
            Log.d("Matisse", "mSelected: $mSelected")
            requireActivity().finish()
        }
    }


    /**
     * Matches the DATA column exactly; if several rows match, the loop keeps the last ID, and it
     * returns 0 when nothing matches or the cursor is null.
     */
    private fun getVideoID(context: Activity, fileLocation: String?): Int? {
        val uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(MediaStore.Video.Media._ID)
        val selection = MediaStore.Video.Media.DATA + "=?"
        val selectionArgs = arrayOf(fileLocation)
        var videoid = 0
        var cursor: Cursor? = null
        try {
            cursor =
                context.contentResolver.query(uri, projection, selection, selectionArgs, null)
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    videoid = cursor.getInt(0)
                } while (cursor.moveToNext())
            }
        } finally {
            // The finally block closes the cursor even if the query or a read throws.
            if (cursor != null && !cursor.isClosed) cursor.close()
        }
        return videoid
    }
    /**
     * Wraps folderPath in % on both sides, so any DATA value containing it matches; a null
     * folderPath becomes the literal text "null".
     */
    private fun getMergedVideoList(
        context: Context,
        folderPath: String?
    ): ArrayList<VideoDetailsModel> {
        val trimmedProjection = arrayOf(
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DATA
        )

        val trimmedVideosDetailsModelArrayList = ArrayList<VideoDetailsModel>()
        val cursor = context.contentResolver
            .query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                trimmedProjection,
                MediaStore.Video.Media.DATA + " like ? ",
                arrayOf("%$folderPath%"),
                null
            )

        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Indices 0, 1 and 2 follow trimmedProjection: ID, title and file path, each read
                // as a string.
                trimmedVideosDetailsModelArrayList.add(
                    VideoDetailsModel(
                        cursor.getString(0),
                        cursor.getString(1),
                        cursor.getString(2)
                    )
                )
            } while (cursor.moveToNext())
        }
        cursor?.close()
        return trimmedVideosDetailsModelArrayList
    }
    private companion object {
        /**
         * Links the picker launch in onCreateView to the result check in onActivityResult.
         */
        const val REQUEST_CODE_CHOOSE = 1020
    }
}
