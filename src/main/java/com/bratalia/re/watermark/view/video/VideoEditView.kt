/*
 * Stacks a video view and a crop overlay inside a RelativeLayout, drives playback and an optional
 * seek bar, and converts the overlay's rectangle into video pixel coordinates. When the video is
 * prepared, the view stores the MediaPlayer, sets the seek bar maximum to the duration, reports
 * "00:00-<total>" to the listener, and shows or hides the overlay according to the flag. `start`
 * posts a ProgressRunnable that re-posts itself every 100 ms and copies the position into the seek
 * bar. `pause`, completion and errors remove it. `setSeekBar` and `setCropViewVisibility` must be
 * called before preparation finishes to affect that setup. `getCropRect` depends on `mVideoRect`
 * from the prepared callback and on the video view's `layoutRectF`.
 */
package com.bratalia.re.watermark.view.video

import android.content.Context
import android.graphics.Rect
import android.graphics.RectF
import android.media.MediaPlayer
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.SeekBar

import com.dotools.umlibrary.UMPostUtils
import com.bratalia.re.watermark.utils.FileSizeUtil
import com.bratalia.re.watermark.view.CropView

class VideoEditView: RelativeLayout {
    /**
     * These ids let the crop overlay's layout rules align it to the video view's top and bottom.
     */
    private val videoViewId = 5
    private val cropId = 6
    /**
     * Formatted total duration, set once the player is prepared.
     */
    private var mVideoDuration = "" // 视频时长
    /**
     * Native video size (0, 0, videoWidth, videoHeight), set on prepare; it is the divisor for
     * `getCropRect`'s scale factors.
     */
    private var mVideoRect = RectF()
    /**
     * Null until the video view reports prepared; ProgressRunnable reads it directly.
     */
    var mPlayer: MediaPlayer? = null
    private lateinit var mCropView: CropView
    private var mSeekBar: SeekBar? = null
    /**
     * Read only in the prepared callback, so a later change has no effect until the next prepare.
     */
    private var isShowCropView = true
    private lateinit var mVideoView: MyVideoView
    private var mOnVideoEditListener: OnVideoEditListener? = null
    /**
     * One instance is kept so that `removeCallbacks` cancels the same object `start` posts.
     */
    private val mShowProgress: Runnable = ProgressRunnable(this@VideoEditView)
    fun setonVideoEditListener(onVideoEditListener: OnVideoEditListener) {
        mOnVideoEditListener = onVideoEditListener
    }

    interface OnVideoEditListener {
        fun onCompletionListener()
        fun onVideoViewPrepared(mediaPlayer: MediaPlayer)
        fun onDuration(time: String)
        fun onErrorListener(what: Int, extra: Int)
    }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    private fun init() {
        mVideoView = MyVideoView(this.context)
        mVideoView.id = videoViewId
        val videoLayoutParams = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        videoLayoutParams.addRule(CENTER_IN_PARENT, TRUE)
        mCropView = CropView(this.context)
        // Hidden until the prepared callback decides visibility.
        mCropView.visibility = GONE
        mCropView.id = cropId
        mCropView.setDrawBackground(false)
        val cropLayoutParams =
            LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        cropLayoutParams.addRule(CENTER_IN_PARENT, TRUE)
        cropLayoutParams.addRule(ALIGN_TOP, videoViewId)
        cropLayoutParams.addRule(ALIGN_BOTTOM, videoViewId)

        mVideoView.setOnCompletionListener {
            // Rewinds to 1 ms and resets the seek bar to match; stopping the loop keeps
            // `setProgress` from overwriting that.
            it.seekTo(1)
            mSeekBar?.progress = 1
            removeCallbacks(mShowProgress)
            mOnVideoEditListener?.onCompletionListener()
        }

        mVideoView.setOnErrorListener { _, what, extra ->
            mOnVideoEditListener?.onErrorListener(what, extra)
            removeCallbacks(mShowProgress)
            // Returning true marks the error as handled, so MediaPlayer does not also fire the
            // completion listener.
            true
        }

        mVideoView.setOnPreparedListener {
            mPlayer = it
            mVideoDuration = FileSizeUtil.stringForTime(it.duration)
            mOnVideoEditListener?.onDuration("00:00-$mVideoDuration")
            // The max is set only if `setSeekBar` ran before preparation.
            if (mSeekBar != null) {
                mSeekBar?.max = it.duration
            }
            it.seekTo(1)
            mOnVideoEditListener?.onVideoViewPrepared(it)
            if (isShowCropView) {
                mCropView.visibility = VISIBLE
            } else {
                mCropView.visibility = GONE
            }
            mVideoRect.set(0f, 0f, it.videoWidth.toFloat(), it.videoHeight.toFloat())
        }
        mVideoView.setOnLayoutListener(object : MyVideoView.OnLayoutListener {
            override fun onLayoutRectF(left: Int, top: Int, right: Int, bottom: Int) {
                // In portrait the overlay takes the video view's layout rect as is; in landscape
                // that rect is first shifted to the origin, keeping its size. This mutates the
                // same rect `getCropRect` reads.
                if (mVideoView.width < mVideoView.height) { //竖屏
                    mCropView.cropRectF = mVideoView.layoutRectF
                } else { //横屏，特殊处理
                    mVideoView.layoutRectF.set(
                        0f,
                        0f,
                        mVideoView.layoutRectF.width(),
                        mVideoView.layoutRectF.height()
                    )
                    mCropView.cropRectF = mVideoView.layoutRectF
                }
            }
        })
        this.addView(mVideoView, videoLayoutParams)
        this.addView(mCropView, cropLayoutParams)
    }

    fun setSeekBar(seekBar: SeekBar) {
        mSeekBar = seekBar
        mSeekBar!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Programmatic changes are ignored, so `setProgress`'s updates never seek the
                // player back.
                if (!fromUser) return
                mPlayer?.seekTo(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    /**
     * 设置显示裁剪框
     */
    fun setCropViewVisibility(flag: Boolean) {
        isShowCropView = flag
    }

    /**
     * 设置要裁剪的路径
     *
     * @param path 视频路径
     */
    fun setPath(path: String) {
        mVideoView.setVideoPath(path)
    }

    /**
     * 返回裁剪区域Rect
     */
    fun getCropRect(): Rect {
        val drawRectF = mCropView.calculateRectF //裁剪的大小
        // Example: a layout rect right of 540 and a video width of 1080 give scaleX 0.5, so a crop
        // left of 100 maps to x = 200. Width is also multiplied by 1.07.
        val scaleX = mVideoView.layoutRectF.right / mVideoRect.right
        val scaleY = mVideoView.layoutRectF.bottom / mVideoRect.bottom
        var x = drawRectF.left / scaleX
        var y = drawRectF.top / scaleY
        var w = (drawRectF.right - drawRectF.left) / scaleX * 1.07f
        var h = (drawRectF.bottom - drawRectF.top) / scaleY

        // Offsets are kept at 1 pixel or more; width and height are capped so that the area ends
        // 1 pixel inside the video, as delogo needs.
        if (x <= 1) {
            x = 1f
        }
        if (y <= 1) {
            y = 1f
        }

        // Example: with a video 1080 wide, x = 1000 and w = 200, w is capped to 79.
        if (w > mVideoRect.right - x - 1) {
            w = mVideoRect.right - x - 1
        }

        if (h > mVideoRect.bottom - y - 1) {
            h = mVideoRect.bottom - y - 1
        }

        // Values are truncated toward zero and passed in the order x, y, w, h.
        return Rect(x.toInt(), y.toInt(), w.toInt(), h.toInt())
    }

    /**
     * 开始播放
     */
    fun start() {
        // The runnable is queued on the UI thread and keeps repeating until removed, even while
        // `mPlayer` is null.
        post(mShowProgress)
        mPlayer?.start()
    }

    /**
     * 暂停播放
     */
    fun pause() {
        removeCallbacks(mShowProgress)
        mPlayer?.pause()
            // An analytics event is logged on every pause call.
            UMPostUtils.onEvent(context, "v_play_pause_click")
    }

    /**
     * 是否正在播放
     */
    val isPlaying: Boolean
        get() = mPlayer?.isPlaying?:false

    /**
     * 获取播放时间并设置当前进度
     */
    internal fun setProgress() {
        if (mPlayer == null) return
        // Requires `setSeekBar` to have been called. The seek bar's value is then reused to format
        // the elapsed time.
        mSeekBar!!.progress = mPlayer!!.currentPosition
        mOnVideoEditListener?.onDuration(
            FileSizeUtil.stringForTime(mSeekBar!!.progress) + "-$mVideoDuration"
        )
    }

    /**
     * dp转px
     */
    private fun dptopx(dp: Int): Int {
        val r = resources
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            r.displayMetrics
        ).toInt()
    }

}
