/*
 * Shows one mixed list of saved videos, audio files, GIFs and banner ads in a RecyclerView, all
 * read from the single list recentList. getItemViewType picks a view type from each element's
 * runtime class, onCreateViewHolder inflates the matching row layout, and onBindViewHolder fills
 * it. For media rows, binding derives the name and size from the file path, reads duration and
 * resolution with MediaMetadataRetriever in a short delayed post, and loads images through Glide.
 * Share, delete and rename options are passed to LongPressOptions together with the list, the
 * position and this adapter. Row taps go to the ItemClickListener given to setClickListener, and
 * ad rows move the AdView object from the list into the row's container.
 */
package com.caldarel.xillivideoeditor.adapters

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.media.MediaMetadataRetriever
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.caldarel.xillivideoeditor.R
import com.caldarel.xillivideoeditor.models.AudioModel
import com.caldarel.xillivideoeditor.models.GifModel
import com.caldarel.xillivideoeditor.models.VideoDetailsModel
import com.caldarel.xillivideoeditor.utils.Converters
import com.caldarel.xillivideoeditor.utils.RoundRectCornerImageView
import com.caldarel.xillivideoeditor.utils.longpressmenuoptions.LongPressOptions
import com.caldarel.xillivideoeditor.utils.thumbnailutils.CustomImageView

import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * listVideosandAds becomes recentList, which drives every count, type and bind. onlyvideos is
 * stored in mVideosList, and the fragment is only passed on to the delete helpers.
 */
open class MyWorkListBannerAdapter(
    context: Context,
    listVideosandAds: ArrayList<Any>?,
    onlyvideos: ArrayList<VideoDetailsModel>?,
    fragment: Fragment
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The view type ids are video 0, banner 1, audio 2 and GIF 3. getItemViewType,
     * onCreateViewHolder and onBindViewHolder all compare against these same fields, so the values
     * must stay distinct.
     */
    val BANNER_AD_VIEW_TYPE = 1
    private val fragmentParent = fragment
    var VIDEO_ITEM_VIEW_TYPE = 0
        private set
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    var mFolderListHaspMap: HashMap<String, ArrayList<String>>? = null
    /**
     * Holds VideoDetailsModel, AudioModel, GifModel and AdView elements side by side. Every
     * position lookup in binding and in the click handlers indexes into this list.
     */
    var recentList: ArrayList<Any>? = listVideosandAds
    var mVideosList: ArrayList<VideoDetailsModel>? = onlyvideos
    var titleNames: ArrayList<String>? = null
    private val mContext: Context = context
    var cropOptions: RequestOptions? = null
    val AUDIO_ITEM_VIEW_TYPE = 2
    val GIF_ITEM_VIEW_TYPE = 3
    private var mClickListener: ItemClickListener? = null


    init {
        // centerCrop is set once here and applied with a non-null assertion in both Glide loads,
        // so the field must not be set back to null.
        cropOptions = RequestOptions().centerCrop()
    }

    /**
     * Maps the element's class to a type id. Any other class returns the position itself as its
     * view type.
     */
    override fun getItemViewType(position: Int): Int {
        return when (recentList!![position]) {
            is VideoDetailsModel -> VIDEO_ITEM_VIEW_TYPE
            is AdView -> BANNER_AD_VIEW_TYPE
            is AudioModel -> AUDIO_ITEM_VIEW_TYPE
            is GifModel -> GIF_ITEM_VIEW_TYPE
            else -> position
        }
    }



    /**
     * Each row is inflated with attachToRoot false because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        if (viewType == VIDEO_ITEM_VIEW_TYPE) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.tab_child_folder, parent, false)
            return VideosViewHolder(view)
        } else if (viewType == AUDIO_ITEM_VIEW_TYPE) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.saved_audio_item, parent, false)
            return AudiosViewHolder(view)
        } else if (viewType == GIF_ITEM_VIEW_TYPE) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.saved_gif_item, parent, false)
            return GifsViewHolder(view)
        } else if (viewType == BANNER_AD_VIEW_TYPE) {
            // Inflate the ad view container layout
            val view = LayoutInflater.from(parent.context).inflate(R.layout.banner_ad_container, parent, false)

            return AdViewHolder(view)
        }

        // A type id that matches none of the four branches still gets the ad container layout and
        // an AdViewHolder.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.banner_ad_container, parent, false)
        return AdViewHolder(view)
    }

    /**
     * The type is taken again from the element at this position, not from the holder, so the casts
     * below rely on the holder having been created for that same type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        if (viewType == AUDIO_ITEM_VIEW_TYPE) {
            val AudioHolder = holder as AudiosViewHolder
            val data = recentList!![position] as AudioModel

            val data_uri = data.audio_path
            // The name is the text after the last slash. With no slash, lastIndexOf gives -1, so
            // the whole path is used: "/music/a.mp3" gives "a.mp3" and "a.mp3" stays "a.mp3".
            val audio_name = data_uri.substring(data_uri.lastIndexOf("/") + 1)
            // The no-argument Handler uses the looper of the binding thread, so the metadata read
            // below runs on that thread after about 50 ms instead of during the bind.
            val handler = Handler()
            handler.postDelayed({
                val retriever = MediaMetadataRetriever()
                try {
                    retriever.setDataSource(data_uri)
                    val time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    // A missing duration throws at the non-null assertion, and a non-numeric one
                    // throws while parsing. Both end in the catch below.
                    val timeInMilliseconds = java.lang.Long.parseLong(time!!)

                    if (AudioHolder.audio_duration != null) {
                        // Each unit is reduced by the larger units already counted. For example,
                        // 3725000 ms gives 1 hour, 62 - 60 = 2 minutes and 3725 - 3720 = 5
                        // seconds, which shows as "01:02:05".
                        AudioHolder.audio_duration!!.text = String.format("%02d:%02d:%02d",
                            TimeUnit.MILLISECONDS.toHours(timeInMilliseconds),
                            TimeUnit.MILLISECONDS.toMinutes(timeInMilliseconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeInMilliseconds)),
                            TimeUnit.MILLISECONDS.toSeconds(timeInMilliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeInMilliseconds)))
                    }
                } catch (e: Exception) {
                    // Any failure while opening or reading the file shows the same short toast.
                    // The row keeps whatever duration text it had.
                    e.printStackTrace()
                    Toast.makeText(mContext, mContext.getString(R.string.corruptvid), Toast.LENGTH_SHORT)
                        .show()
                } finally {
                    // Runs on both the success and the failure path, so the retriever's native
                    // resources are freed every time.
                    retriever.release()
                }
            }, 50)

            // java.io.File.length returns 0 for a missing file. The byte count is passed to
            // Converters.BytesToMb as a string.
            val fileSizeInBytes = File(data_uri).length().toString()
            AudioHolder.audio_title?.text = audio_name
            AudioHolder.audio_size?.text = Converters.BytesToMb(fileSizeInBytes)

            // The click listener is replaced on each bind, so it always carries the current row's
            // path and position.
            AudioHolder.audio_optionsMenu!!.setOnClickListener { v ->
                val popupMenu = PopupMenu(mContext, v)
                popupMenu.inflate(R.menu.menu_video_long_press)
                popupMenu.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        R.id.long_press_menu_share -> {
                            LongPressOptions.shareFileAudio(mContext, data_uri)
                        }
                        R.id.long_press_menu_delete -> {
                            // Uses the position captured when this row was bound, not the holder's
                            // current adapter position. The model is re-read from recentList only
                            // for its id.
                            val audioModelDelete = recentList!!.get(position) as AudioModel
                            // Passes the backing list, that position, this adapter and the parent
                            // fragment to the audio delete helper.
                            LongPressOptions.deleteFileNewAudios(mContext,data_uri, audioModelDelete.audio_id.toInt(), recentList, position, this,
                                fragmentParent)
                            Log.d("debug123","we are here")
                        }
                        R.id.long_press_menu_rename -> {
                            val audioModelRename = recentList!!.get(position) as AudioModel
                            var audiofilenamenew = ""
                            val audiofileextension: String
                            // The text after the last dot is the extension, but only when the dot
                            // is not the first character. "song.mp3" splits into "song" and
                            // ".mp3", "a.b.mp3" into "a.b" and ".mp3", and ".mp3" keeps its whole
                            // name with an empty extension.
                            val index = audio_name.lastIndexOf('.')
                            if (index > 0) {
                                audiofilenamenew = audio_name.substring(0, index)
                                audiofileextension = audio_name.substring(index, audio_name.length)
                            }
                            else {
                                audiofilenamenew = audio_name
                                audiofileextension = ""
                            }
                            // The rename helper receives the base name and the extension
                            // separately, along with the original path, the item id, the list, the
                            // position and this adapter.
                            LongPressOptions.renameFileNewAudios(mContext, audiofilenamenew, data_uri,audiofileextension,audioModelRename.audio_id.toInt(), recentList, position,this)

                        }
                    }
                    true
                }
                popupMenu.show()
            }

        } else if (viewType == GIF_ITEM_VIEW_TYPE) {

            val GifHolder = holder as GifsViewHolder
            val data = recentList!![position] as GifModel

            val data_uri = data.gif_path
            // Same last-slash rule as the audio name.
            val gif_name = data_uri.substring(data_uri.lastIndexOf("/") + 1)

            GifHolder.gif_title?.text = gif_name
            try {
                // Loads the GIF file with a 500 ms cross-fade and center crop. An
                // IllegalStateException while starting the load is only printed, so the title and
                // menu are still bound.
                Glide.with(mContext).load(data_uri).listener(gifRequestListener)
                    .transition(withCrossFade(500)).apply(cropOptions!!)
                    .into(GifHolder.gif_image!!)
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }

            // Uses the same popup menu resource as the other media rows, with the GIF-specific
            // share, delete and rename helpers.
            GifHolder.gif_optionsMenu!!.setOnClickListener { v ->
                val popupMenu = PopupMenu(mContext, v)
                popupMenu.inflate(R.menu.menu_video_long_press)
                popupMenu.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        R.id.long_press_menu_share -> {
                            LongPressOptions.shareFileGif(mContext, data_uri)
                        }

                        R.id.long_press_menu_delete -> {
                            val gifModelDelete = recentList!!.get(position) as GifModel
                            LongPressOptions.deleteFileNewGifs(mContext,data_uri, gifModelDelete.gif_id.toInt(), recentList, position, this,
                                fragmentParent)
                            Log.d("debug123","we are here")
                        }
                        R.id.long_press_menu_rename -> {
                            val gifModelRename = recentList!!.get(position) as GifModel
                            var giffilenamenew = ""
                            val giffileextension: String
                            // Same split rule as for audio: "anim.gif" gives "anim" and ".gif",
                            // and a leading-dot name keeps an empty extension.
                            val index = gif_name.lastIndexOf('.')
                            if (index > 0) {
                                giffilenamenew = gif_name.substring(0, index)
                                giffileextension = gif_name.substring(index, gif_name.length)
                            } else {
                                giffilenamenew = gif_name
                                giffileextension = ""
                            }
                            LongPressOptions.renameFileNewGifs(mContext, giffilenamenew, data_uri,giffileextension,gifModelRename.gif_id.toInt(), recentList, position,this)

                        }
                    }
                    true
                }
                popupMenu.show()
            }

        } else if (viewType == VIDEO_ITEM_VIEW_TYPE) {
            val videosViewHolder = holder as VideosViewHolder
            val data = recentList!![position] as VideoDetailsModel
            val data_uri = data.vpath
            val video_name = data_uri.substring(data_uri.lastIndexOf("/") + 1)
            var videoTitle: String? = null
            val handler = Handler()
            // The delayed metadata read fills duration and resolution. Size, title and thumbnail
            // below are set right away during the bind.
            handler.postDelayed({
                val retriever = MediaMetadataRetriever()
                val time: String
                try {
                    val videoResol: String
                    retriever.setDataSource(data_uri)
                    videoTitle =
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)
                    time =
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!
                    val timeInMilliseconds = time.toLong()
                    val height =
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)!!
                            .toInt()
                    val width =
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)!!
                            .toInt()
                    // Width comes first. For example, 1920 by 1080 shows as "1920 X 1080".
                    videoResol = "$width X $height"
                    if (videosViewHolder.duration != null) {
                        // Same unit arithmetic as the audio duration: 61000 ms shows as
                        // "00:01:01".
                        videosViewHolder.duration!!.text = String.format(
                            "%02d:%02d:%02d",
                            TimeUnit.MILLISECONDS.toHours(timeInMilliseconds),
                            TimeUnit.MILLISECONDS.toMinutes(timeInMilliseconds) - TimeUnit.HOURS.toMinutes(
                                TimeUnit.MILLISECONDS.toHours(timeInMilliseconds)
                            ),
                            TimeUnit.MILLISECONDS.toSeconds(timeInMilliseconds) - TimeUnit.MINUTES.toSeconds(
                                TimeUnit.MILLISECONDS.toMinutes(timeInMilliseconds)
                            )
                        )
                    }
                    if (videosViewHolder.resolution != null) {
                        videosViewHolder.resolution!!.text = videoResol
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(mContext, mContext.getString(R.string.corruptvid), Toast.LENGTH_SHORT)
                        .show()
                } finally {
                    retriever.release()
                }
            }, 50)

            // The size of a missing file is read as 0 bytes before conversion.
            val fileSizeInBytes = File(data_uri).length()
            val video_SIZE =
                Converters.BytesToMb(fileSizeInBytes.toString())
            videosViewHolder.title?.text = video_name
            videosViewHolder.size?.text = video_SIZE


            try {
                // Glide loads the video file path into the custom thumbnail view. The listener
                // returns false in both callbacks, so Glide's default result handling applies.
                Glide.with(mContext).load(data_uri).listener(videoRequestListener)
                    .transition(withCrossFade(500)).apply(cropOptions!!)
                    .into(videosViewHolder.thumbnail!!)
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }

            videosViewHolder.optionsMenu!!.setOnClickListener { v ->
                val popupMenu = PopupMenu(mContext, v)
                popupMenu.inflate(R.menu.menu_video_long_press)
                popupMenu.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        R.id.long_press_menu_share -> {
                            LongPressOptions.shareFile(mContext, data_uri)
                        }
                        R.id.long_press_menu_delete -> {
                            // As for audio, the model is fetched at the bind-time position to get
                            // its numeric id, which is converted to an Int for the helper.
                            val video_Detail_Model = recentList!!.get(position) as VideoDetailsModel
                            LongPressOptions.deleteFileNew(mContext,data_uri, video_Detail_Model.vid.toInt(), recentList, position, this,
                                fragmentParent)
                            Log.d("debug123","we are here")
                        }
                        R.id.long_press_menu_rename -> {
                            val video_Detail_Model = recentList!!.get(position) as VideoDetailsModel
                            var videofilenamenew = ""
                            val videofileextension: String
                            val index = video_name.lastIndexOf('.')
                            if (index > 0) {
                                videofilenamenew = video_name.substring(0, index)
                                videofileextension = video_name.substring(index, video_name.length)
                            } else {
                                videofilenamenew = video_name
                                videofileextension = ""
                            }
                            LongPressOptions.renameFileNew(mContext, videofilenamenew, data_uri,videofileextension,video_Detail_Model.vid.toInt(), recentList, position,this)

                        }
                    }
                    true
                }
                popupMenu.show()
            }

        }  else if(viewType == BANNER_AD_VIEW_TYPE) {
            // The AdView stored in the list is the view that gets shown. The holder only provides
            // a container, a progress bar and a loading label.
            val viewHolder = holder as AdViewHolder
            val ads: AdView = recentList!![position] as AdView
            // The listener is reassigned on every bind, so load callbacks always update the holder
            // that currently shows this ad.
            ads.adListener = adListener(viewHolder)
            val frameLayout = viewHolder.frameLayout
            frameLayout.visibility = View.VISIBLE
            // A recycled holder may still contain another ad, so the container is emptied before
            // the new one is added.
            if (frameLayout.getChildCount() > 0) {
                frameLayout.removeAllViews()
            }
            // An Android view can have only one parent, so the ad is detached from any row it was
            // shown in before. Otherwise addView would throw.
            if (ads.parent != null) {
                (ads.parent as ViewGroup).removeView(ads)
            }
            frameLayout.addView(ads)
            // When no load is in progress, the loading indicators are hidden at once. Otherwise
            // they stay visible until the listener reports the load as loaded or failed.
            if (!ads.isLoading()) {
                viewHolder.progressBar.visibility = View.GONE
                viewHolder.adtextview.visibility = View.GONE
            }
        } else {// Ad
            // Reached for any element type outside the four known classes. The steps match the
            // banner branch, so the element is cast to AdView.
            val viewHolder = holder as AdViewHolder
            val ads: AdView = recentList!![position] as AdView
            ads.adListener = adListener(viewHolder)
            val frameLayout = viewHolder.frameLayout
            frameLayout.visibility = View.VISIBLE
            if (frameLayout.getChildCount() > 0) {
                frameLayout.removeAllViews()
            }
            if (ads.parent != null) {
                (ads.parent as ViewGroup).removeView(ads)
            }
            frameLayout.addView(ads)
            if (!ads.isLoading()) {
                viewHolder.progressBar.visibility = View.GONE
                viewHolder.adtextview.visibility = View.GONE
            }
        }
    }

    /**
     * The holder for ad rows looks up its three views once, when the holder is created.
     */
    inner class AdViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var progressBar: ProgressBar =
            view.findViewById<ProgressBar>(R.id.progress_bar_banner).apply {
                // Tints the indeterminate spinner with the handle color using MULTIPLY, so the
                // color is blended with the drawable's own pixels.
                indeterminateDrawable.setColorFilter(
                    mContext.resources.getColor(R.color.handlecolor),
                    PorterDuff.Mode.MULTIPLY
                )
            }
        var adtextview: TextView = view.findViewById(R.id.tv_loadingad)
        var frameLayout: FrameLayout = view.findViewById(R.id.frameL)
    }

    override fun getItemCount(): Int {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return if (recentList == null) 0 else recentList!!.size
    }

    inner class VideosViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var title: TextView?
        var resolution: TextView?
        var size: TextView?
        var thumbnail: CustomImageView?
        var progressBar: ProgressBar?
        var duration: TextView?
        var optionsMenu: ImageView?

        override fun onClick(view: View) {
            // Reads the position at click time, so a tap after list changes still finds the
            // current element, and passes that video's path to the host listener.
            val model = recentList!![adapterPosition] as VideoDetailsModel
            if (mClickListener != null) mClickListener!!.onItemClick(
                view,
                adapterPosition,
                model.vpath
            )
        }

        /**
         * Row views may be absent from the layout, which is why the fields are nullable. The whole
         * row is the click target.
         */
        init {
            title = itemView.findViewById(R.id.VideoTitleNew)
            resolution = itemView.findViewById(R.id.VideoResolutionNew)
            size = itemView.findViewById(R.id.VideoSizeNew)
            thumbnail = itemView.findViewById(R.id.VideoThumbnailNew)
            progressBar = itemView.findViewById(R.id.progress)
            duration = itemView.findViewById(R.id.VideoDurationNew)
            optionsMenu = itemView.findViewById(R.id.OptionsMenuFolderChild)
            itemView.setOnClickListener(this)
        }
    }


    inner class AudiosViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var audio_title: TextView?
        var audio_duration: TextView?
        var audio_size: TextView?
        var audio_optionsMenu: ImageView?

        override fun onClick(view: View) {
            // Same click-time position lookup, passing the audio file path.
            val Amodel = recentList!![adapterPosition] as AudioModel
            if (mClickListener != null) mClickListener!!.onItemClick(
                view,
                adapterPosition,
                Amodel.audio_path
            )
        }

        init {
            audio_title = itemView.findViewById(R.id.audioNameTv)
            audio_duration = itemView.findViewById(R.id.audioDurationTv)
            audio_size = itemView.findViewById(R.id.audioSizeTv)
            audio_optionsMenu = itemView.findViewById(R.id.optionsMenuAudioItem)
            itemView.setOnClickListener(this)
        }
    }

    inner class GifsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var gif_title: TextView?
        var gif_image: RoundRectCornerImageView?
        var gif_optionsMenu: ImageView?

        override fun onClick(view: View) {
            // Same click-time position lookup, passing the GIF file path.
            val GIFmodel = recentList!![adapterPosition] as GifModel
            if (mClickListener != null) mClickListener!!.onItemClick(
                view,
                adapterPosition,
                GIFmodel.gif_path
            )
        }

        init {
            gif_title = itemView.findViewById(R.id.gifNameTv)
            gif_image = itemView.findViewById(R.id.album_art_gif_view)
            gif_optionsMenu = itemView.findViewById(R.id.optionsMenuGifItem)
            itemView.setOnClickListener(this)
        }
    }

    /**
     * The getter builds a new listener object on each access. Returning false from both callbacks
     * leaves the error display and image setting to Glide.
     */
    private val videoRequestListener: RequestListener<Drawable>
        get() = object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any,
                target: Target<Drawable>,
                isFirstResource: Boolean
            ): Boolean {
                return false //use Glide default behavior: placeholder
            }

            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: Target<Drawable>,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                return false
            }
        }
    /**
     * Behaves the same as the video listener, but is used for GIF loads.
     */
    private val gifRequestListener: RequestListener<Drawable>
        get() = object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any,
                target: Target<Drawable>,
                isFirstResource: Boolean
            ): Boolean {
                return false //use Glide default behavior: placeholder
            }

            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: Target<Drawable>,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                return false
            }
        }

    /**
     * Both outcomes hide the same spinner and label, so a failed ad leaves an empty container
     * instead of a loading message.
     */
    private fun adListener(viewHolder: AdViewHolder): AdListener {
        return object : AdListener() {
            override fun onAdLoaded() {
                viewHolder.progressBar.visibility = View.GONE
                viewHolder.adtextview.visibility = View.GONE
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                viewHolder.progressBar.visibility = View.GONE
                viewHolder.adtextview.visibility = View.GONE
            }
        }
    }


    // allows clicks events to be caught
    fun setClickListener(itemClickListener: ItemClickListener?) {
        // Replaces any earlier listener. Passing null stops row taps from being reported, because
        // each holder checks for null before calling it.
        mClickListener = itemClickListener
    }

    // implemented by the host to respond to click events
    interface ItemClickListener {
        /**
         * Receives the tapped view, its adapter position and the file path of that video, audio or
         * GIF element.
         */
        fun onItemClick(view: View?, position: Int, path: String)
    }
}
