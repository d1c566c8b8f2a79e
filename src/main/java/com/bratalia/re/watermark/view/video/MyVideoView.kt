/*
 * A VideoView that, on every layout pass, records the bounds its parent gives it in layoutRectF
 * and passes the same four values to an optional listener.
 */
package com.bratalia.re.watermark.view.video

import android.content.Context
import android.graphics.RectF
import android.widget.VideoView

/**
 * 报告自己摆放视频的区域的 VideoView
 */
class MyVideoView(context: Context) : VideoView(context) {
    val layoutRectF = RectF()
    private var mOnLayoutListener: OnLayoutListener? = null

    interface OnLayoutListener {
        fun onLayoutRectF(left: Int, top: Int, right: Int, bottom: Int)
    }

    fun setOnLayoutListener(listener: OnLayoutListener) {
        mOnLayoutListener = listener
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The rectangle is set before the listener runs, so a listener reading layoutRectF sees
        // the new bounds; this happens on every layout, whether or not anything changed.
        layoutRectF.set(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
        mOnLayoutListener?.onLayoutRectF(left, top, right, bottom)
    }
}
