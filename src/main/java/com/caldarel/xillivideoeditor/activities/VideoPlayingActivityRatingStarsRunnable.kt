package com.caldarel.xillivideoeditor.activities

import android.os.Handler
import android.widget.RatingBar

class VideoPlayingActivityRatingStarsRunnable(private val ratingBar: RatingBar, private val handler: Handler) : Runnable {
    var i =0

    override fun run() {
        i += 1
        if (i < 6)
            ratingBar.rating = i.toFloat()

        if (i == 6) {
            ratingBar.rating = 0f
            handler.removeCallbacks(this)
            return
        }
        // Post again with a delay of 200 ms,
        // i.e. the task will repeat every 200 ms until the sixth step
        handler.postDelayed(this, 200)
    }

}
