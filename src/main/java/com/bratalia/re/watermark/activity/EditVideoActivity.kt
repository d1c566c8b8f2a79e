/*
 * Lets the user play a video, mark a crop rectangle on it and save a copy with the watermark
 * inside that rectangle removed. initView binds the views. initData wires the play toggle, the
 * save button and the playback listener, then hands the incoming "file_path" to VideoEditView.
 * Saving turns the crop rectangle into an FFmpeg command through FFmpegCMDCompile and runs it with
 * FFmpegCmd. A zero result indexes the new file, broadcasts "refresh_action" and opens
 * ResultVideoActivity.
 */
package com.bratalia.re.watermark.activity

import android.content.Intent
import android.media.MediaPlayer
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.dotools.umlibrary.UMPostUtils
import com.bratalia.re.watermark.R
import com.bratalia.re.watermark.base.BaseActivity
import com.bratalia.re.watermark.utils.DialogUtil
import com.bratalia.re.watermark.utils.FileUtil
import com.bratalia.re.watermark.utils.ffmpeg.FFmpegCMDCompile
import com.bratalia.re.watermark.utils.ffmpeg.FFmpegCmd
import com.bratalia.re.watermark.view.video.VideoEditView

class EditVideoActivity : BaseActivity() {

    private lateinit var mToolbar: Toolbar
    internal lateinit var mVideoEditView: VideoEditView
    private lateinit var mSaveTxt: TextView
    private lateinit var mPlayImg: ImageView
    private lateinit var mVideoDuration: TextView

    override fun getResLayoutId(): Int = R.layout.activity_edit_video

    override fun initView() {
        this.mToolbar = findViewById(R.id.edit_video_toolbar)
        mToolbar.setNavigationOnClickListener { finish() }

        this.mVideoEditView = findViewById(R.id.videoEditView)
        this.mSaveTxt = findViewById(R.id.edit_video_save)
        this.mPlayImg = findViewById(R.id.edit_video_play)
        this.mVideoDuration = findViewById(R.id.edit_video_duration)
        Toast.makeText(this, "去除选框内水印", Toast.LENGTH_LONG).show()
    }

    override fun initData() {
        val origin = intent.getStringExtra("file_path")

        val vectorPlay = VectorDrawableCompat.create(resources, R.drawable.ic_play, theme)
        val vectorPause = VectorDrawableCompat.create(resources, R.drawable.ic_pause, theme)
        mVideoEditView.setSeekBar(findViewById(R.id.edit_video_seekBar))
        // The toggle branches on the view's own isPlaying state, not on the icon, and sets the
        // icon to the action the next tap will take.
        mPlayImg.setOnClickListener(View.OnClickListener {
            if (!mVideoEditView.isPlaying) {
                mPlayImg.setImageDrawable(vectorPause)
                mVideoEditView.start()
            } else {
                mPlayImg.setImageDrawable(vectorPlay)
                mVideoEditView.pause()
            }
        })

        // Captured by the save listener and the FFmpeg callbacks, this blocks a second run while
        // one is in progress. It is cleared only when a run fails; on success the activity
        // finishes instead.
        var isReWaterIng = false
        mSaveTxt.setOnClickListener(View.OnClickListener {
            if (isReWaterIng) {
                Toast.makeText(applicationContext, "点击过于频繁...", Toast.LENGTH_LONG).show()
                return@OnClickListener
            }
            isReWaterIng = true
            UMPostUtils.onEvent(this, "v_save_click")
            val rect = mVideoEditView.getCropRect()
            FileUtil.creatDirectory(FileUtil.waterMarkPATH)
            val newPath: String = FileUtil.waterMarkPATH + FileUtil.getNewVideoName()
            // The !! relies on the null check at the end of initData, which finishes the activity
            // when no path was passed.
            val compile: String = FFmpegCMDCompile.removeVideoWaterMark(
                    origin!!, rect.left, rect.top, rect.right,
                    rect.bottom, newPath
            )
            // The command string is split on every single space to build the argument array, so
            // each path and value in it must contain no spaces to stay one argument.
            FFmpegCmd.execute(compile.split(" ").toTypedArray(), object : FFmpegCmd.OnHandleListener {
                override fun onStart() {
                    post(Runnable {
                        DialogUtil.showProgressDialog(this@EditVideoActivity, resources.getString(R.string.rewatering))
                    })
                }

                override fun onEnd(result: Int) {
                    post(Runnable {
                        DialogUtil.dialogDismiss()
                        // A result of 0 is the success case; any other value takes the failure
                        // branch and re-enables saving.
                        if (result == 0) {
                            Toast.makeText(this@EditVideoActivity, resources.getText(
                                    R.string.save_success
                            ), Toast.LENGTH_SHORT).show()
                            //通知图库更新
                            FileUtil.indexFile(applicationContext, newPath)
                            val intent = Intent("refresh_action")
                            application.sendBroadcast(intent)

                            // The result screen receives the same newPath as its "file_path"
                            // extra, and this screen finishes after starting it.
                            val resultIntent = Intent(this@EditVideoActivity, ResultVideoActivity::class.java)
                            resultIntent.putExtra("file_path", newPath)
                            startActivity(resultIntent)
                            finish()
                        } else {
                            Toast.makeText(this@EditVideoActivity, resources.getText(
                                    R.string.save_fail
                            ), Toast.LENGTH_SHORT)
                                    .show()
                            isReWaterIng = false
                        }
                    })
                }
            })
        })
        // This listener is installed before setPath runs at the end of initData, so anything the
        // view reports while loading has a receiver. Completion and errors both reset the icon to
        // play.
        mVideoEditView.setonVideoEditListener(object : VideoEditView.OnVideoEditListener {
            override fun onVideoViewPrepared(mediaPlayer: MediaPlayer) {
            }

            override fun onCompletionListener() {
                mPlayImg.setImageDrawable(vectorPlay)
            }

            override fun onErrorListener(what: Int, extra: Int) {
                mPlayImg.setImageDrawable(vectorPlay)
            }

            override fun onDuration(duration: String) {
                mVideoDuration.text = duration
            }
        })
        if (origin != null) {
            mVideoEditView.setPath(origin)
        } else {
            Toast.makeText(this, resources.getText(R.string.load_video_error), Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    /**
     * Pausing playback and resetting the icon keeps the icon in line with isPlaying, which the
     * play toggle reads on its next tap.
     */
    override fun onPause() {
        super.onPause()
        mVideoEditView.pause()
        mPlayImg.setImageResource(R.drawable.ic_play)
    }
}
