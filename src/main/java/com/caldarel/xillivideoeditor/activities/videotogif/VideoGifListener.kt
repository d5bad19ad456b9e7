package com.caldarel.xillivideoeditor.activities.videotogif

/** What VideoToGifView reports while it converts the chosen range of the video. */
interface VideoGifListener {
    fun onStartGif()
    fun onProgressGif(message: Int, duration: Int)
    fun onFinishGif(path: String)
    fun onFailure(message: String)
    fun onCancelBtn()
}
