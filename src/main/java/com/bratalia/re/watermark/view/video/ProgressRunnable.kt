/*
 * Every 100 ms while posted, pushes the player's position into the owning VideoEditView.
 */
package com.bratalia.re.watermark.view.video

internal class ProgressRunnable(var view: VideoEditView) : Runnable {
    override fun run() {
        if (view.mPlayer != null && view.mPlayer!!.isPlaying) {
            view.setProgress()
        }
        view.postDelayed(this, 100)
    }
}
