/*
 * Fills a rating bar one star per run, from 1 to 5, and reposts itself every 200 ms; the sixth run
 * clears the bar and posts nothing more.
 */
package com.caldarel.xillivideoeditor.activities

import android.os.Handler
import android.widget.RatingBar

class AudioPlayingActivityRatingStarsRunnable(private val ratingBar: RatingBar, private val handler: Handler) : Runnable {
    var i = 0

    override fun run() {
        i++
        if (i < 6) {
            ratingBar.rating = i.toFloat()
        }
        if (i == 6) {
            ratingBar.rating = 0F
            handler.removeCallbacks(this)
            return
        }
        handler.postDelayed(this, 200)
    }
}
