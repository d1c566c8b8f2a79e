/*
 * Plays back a finished video from the file_path extra in a VideoEditView with its crop view
 * hidden, a seek bar, a duration label and one play/pause icon. initView looks up the views and
 * wires the toolbar, home and see-mine buttons. initData reads those lateinit fields, so it must
 * run after initView; it builds the play and pause drawables and hands the path to the view. The
 * icon is kept in step with playback from three places: the icon's own click, the view's
 * completion and error callbacks, and onPause.
 */
package com.bratalia.re.watermark.activity

import android.content.Intent
import android.media.MediaPlayer
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.bratalia.re.watermark.R
import com.bratalia.re.watermark.base.BaseActivity
import com.bratalia.re.watermark.view.video.VideoEditView

class ResultVideoActivity : BaseActivity() {

    private lateinit var mVideoEditView: VideoEditView
    private lateinit var mPlayImg: ImageView
    private lateinit var mToolbar: Toolbar
    private lateinit var mVideoDuration: TextView

    override fun getResLayoutId() = R.layout.activity_result_video

    override fun initView() {
        mToolbar = findViewById(R.id.edit_video_toolbar)
        mToolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        mVideoEditView = findViewById(R.id.videoEditView)
        mPlayImg = findViewById(R.id.edit_video_play)
        mVideoDuration = findViewById(R.id.edit_video_duration)

        findViewById<TextView>(R.id.home_txt).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Both exits start the next screen with from=video and then finish this one, so
                // pressing back from there does not come back to this result screen.
                var intent = Intent(this@ResultVideoActivity,MainActivity::class.java)
                intent.putExtra("from","video")
                startActivity(intent)
                finish()
            }
        })

        findViewById<Button>(R.id.seemy_btn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                var intent = Intent(this@ResultVideoActivity,MyActivity::class.java)
                intent.putExtra("from","video")
                startActivity(intent)
                finish()
            }
        })

    }

    override fun initData() {
        val path = intent.getStringExtra("file_path")

        // Created once here and shared by every listener below, so the icon swaps between the same
        // two drawable instances.
        val tintPlay = VectorDrawableCompat.create(resources, R.drawable.ic_play, theme)
        val tintPause = VectorDrawableCompat.create(resources, R.drawable.ic_pause, theme)
        mVideoEditView.setSeekBar(findViewById(R.id.edit_video_seekBar))
        mVideoEditView.setCropViewVisibility(false)
        mPlayImg.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The choice reads isPlaying from the view, not the icon. After completion or an
                // error, both of which reset the icon to play, a click therefore starts playback
                // again.
                if (!mVideoEditView.isPlaying) {
                    mPlayImg.setImageDrawable(tintPause)
                    mVideoEditView.start()
                } else {
                    mPlayImg.setImageDrawable(tintPlay)
                    mVideoEditView.pause()
                }
            }

        })
        mVideoEditView.setonVideoEditListener(object : VideoEditView.OnVideoEditListener {
            override fun onCompletionListener() {
                mPlayImg.setImageDrawable(tintPlay)
            }

            override fun onErrorListener(what: Int, extra: Int) {
                mPlayImg.setImageDrawable(tintPlay)
            }

            override fun onVideoViewPrepared(player: MediaPlayer) {
            }

            override fun onDuration(duration: String) {
                mVideoDuration.setText(duration)
            }
        })
        // With no path there is nothing to play, so a short toast is shown and the screen closes.
        if (null != path) {
            mVideoEditView.setPath(path)
        } else {
            Toast.makeText(
                this,
                resources.getText(R.string.load_video_error),
                Toast.LENGTH_SHORT
            ).show()
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops playback whenever the activity leaves the foreground, and the icon offers play.
        mVideoEditView.pause()
        mPlayImg.setImageResource(R.drawable.ic_play)
    }

}
