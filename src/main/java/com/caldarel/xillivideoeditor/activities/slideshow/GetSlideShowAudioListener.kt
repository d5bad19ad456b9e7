package com.caldarel.xillivideoeditor.activities.slideshow

// MusicFeatureFragment hands the trimmed song to the slideshow that opened it.
interface GetSlideShowAudioListener {
    fun TrimmedAudioPathForSlideshow(path: String?)
}
