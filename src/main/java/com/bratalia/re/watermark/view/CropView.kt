/*
 * Keeps two rectangles in view pixels, the shown media area and the selection box inside it, plus
 * a display-to-image scale. setInitViewSize or the cropRectF setter has to come first, because
 * until then the box is empty and the view neither draws nor takes touches. A touch near an edge
 * or corner resizes the box, and a touch elsewhere on it moves the whole box; both stay clamped
 * inside the media area. calculateRectF divides by the scale to report the box in image pixels.
 */
package com.bratalia.re.watermark.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import com.bratalia.re.watermark.utils.ScreenUtil

/**
 * 选框：在显示区域内可拖动、可拉伸的矩形。
 * 图片模式下显示区域由 ImageView 的矩阵得出，视频模式下由 cropRectF 直接给出。
 */
class CropView(context: Context) : View(context) {
    /**
     * When false, touches are declined; setEditable also hides the view.
     */
    private var mEditable = true
    /**
     * Whether the area around the selection box is dimmed.
     */
    private var mDrawBackground = false
    // 图片/视频在本视图中的显示区域
    private val mDrawRect = RectF()
    // 显示像素与图片像素之比
    private var mScaleX = 1f
    private var mScaleY = 1f
    /**
     * The selection box in view pixels; resizing never makes it narrower or shorter than mMinSize.
     */
    private val mClipRect = RectF()
    private val mBorderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mShadePaint = Paint()
    /**
     * How far from an edge a touch still grabs that edge; the same margin widens the area that
     * accepts a first touch.
     */
    private val mTouchRange = ScreenUtil.dip2px(context, 24f).toFloat()
    private val mMinSize = ScreenUtil.dip2px(context, 20f).toFloat()
    private var mLastX = 0f
    private var mLastY = 0f
    // 拖动的边：-1 左/上，1 右/下，0 不动；都为 0 时整体移动
    private var mDragX = 0
    private var mDragY = 0

    init {
        mBorderPaint.style = Paint.Style.STROKE
        mBorderPaint.color = Color.WHITE
        mBorderPaint.strokeWidth = ScreenUtil.dip2px(context, 2f).toFloat()
        // Half-transparent black for the dimmed surround.
        mShadePaint.color = Color.argb(128, 0, 0, 0)
    }

    val editable: Boolean
        get() = mEditable

    fun setEditable(editable: Boolean) {
        mEditable = editable
        // Hiding with GONE also stops the view from receiving touches.
        visibility = if (editable) VISIBLE else GONE
    }

    fun setDrawBackground(drawBackground: Boolean) {
        mDrawBackground = drawBackground
        invalidate()
    }

    /**
     * @param values ImageView 显示矩阵的 9 个值
     */
    fun setInitViewSize(values: FloatArray, bitmapWidth: Int, bitmapHeight: Int) {
        // Only scale and translation are read. Example: scale 0.5 and translation (20, 40) place a
        // 400x300 bitmap at (20,40)-(220,190).
        mScaleX = values[Matrix.MSCALE_X]
        mScaleY = values[Matrix.MSCALE_Y]
        val left = values[Matrix.MTRANS_X]
        val top = values[Matrix.MTRANS_Y]
        setDrawRect(RectF(left, top, left + bitmapWidth * mScaleX, top + bitmapHeight * mScaleY))
    }

    /**
     * 视频的显示区域（视图像素）
     */
    var cropRectF: RectF
        get() = RectF(mDrawRect)
        set(value) {
            // Video areas already come in view pixels, so the scale is reset to 1 and
            // calculateRectF then reports view pixels measured from the area's corner.
            mScaleX = 1f
            mScaleY = 1f
            setDrawRect(value)
        }

    private fun setDrawRect(rect: RectF) {
        mDrawRect.set(rect)
        // 默认选框：显示区域中央，宽高各一半
        mClipRect.set(rect)
        // Example: a 400x300 area at (0,0) gives the default box (100,75)-(300,225); any earlier
        // selection is discarded whenever the area is set.
        mClipRect.inset(rect.width() / 4, rect.height() / 4)
        invalidate()
    }

    /**
     * Returns a copy, as the other rectangle getters do, so callers cannot change the internal
     * rectangles.
     */
    fun drawableRectF(): RectF = RectF(mDrawRect)

    /**
     * 选框（视图像素）
     */
    val clipRectF: RectF
        get() = RectF(mClipRect)

    /**
     * 选框相对显示区域的位置，换算成图片像素
     */
    val calculateRectF: RectF
        get() = RectF(
            (mClipRect.left - mDrawRect.left) / mScaleX,
            (mClipRect.top - mDrawRect.top) / mScaleY,
            (mClipRect.right - mDrawRect.left) / mScaleX,
            (mClipRect.bottom - mDrawRect.top) / mScaleY
        )

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (mClipRect.isEmpty) return
        if (mDrawBackground) {
            // Four bands surround the box: full width above and below it, and beside it between
            // its top and bottom, so no pixel is dimmed twice.
            canvas.drawRect(mDrawRect.left, mDrawRect.top, mDrawRect.right, mClipRect.top, mShadePaint)
            canvas.drawRect(mDrawRect.left, mClipRect.bottom, mDrawRect.right, mDrawRect.bottom, mShadePaint)
            canvas.drawRect(mDrawRect.left, mClipRect.top, mClipRect.left, mClipRect.bottom, mShadePaint)
            canvas.drawRect(mClipRect.right, mClipRect.top, mDrawRect.right, mClipRect.bottom, mShadePaint)
        }
        // The border is drawn whether or not the surround is dimmed.
        canvas.drawRect(mClipRect, mBorderPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false lets the touch fall through to views below.
        if (!mEditable || mClipRect.isEmpty) return false
        val x = event.x
        val y = event.y
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                val range = RectF(mClipRect)
                range.inset(-mTouchRange, -mTouchRange)
                // A first touch more than mTouchRange outside the box is declined, and Android
                // then stops delivering the rest of that gesture to this view.
                if (!range.contains(x, y)) return false
                // Example: with box left 100, right 300 and a 24 px range, x=110 grabs the left
                // edge (-1) and x=200 grabs neither (0). A corner sets both axes, and when both
                // are 0 the gesture moves the box.
                mDragX = edge(x, mClipRect.left, mClipRect.right)
                mDragY = edge(y, mClipRect.top, mClipRect.bottom)
                mLastX = x
                mLastY = y
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = x - mLastX
                val dy = y - mLastY
                // Each move applies only the change since the previous event.
                mLastX = x
                mLastY = y
                if (mDragX == 0 && mDragY == 0) {
                    move(dx, dy)
                } else {
                    resize(dx, dy)
                }
                invalidate()
            }
        }
        // Every event of a gesture that began on the box is consumed, including up and cancel,
        // which need no handling.
        return true
    }

    private fun edge(v: Float, low: Float, high: Float): Int = when {
        // The low edge is tested first, so on a box narrower than twice the range a touch that
        // reaches both edges grabs the left or top one.
        Math.abs(v - low) <= mTouchRange -> -1
        Math.abs(v - high) <= mTouchRange -> 1
        else -> 0
    }

    private fun move(dx: Float, dy: Float) {
        // The step is clamped so the box stops at the area's border without changing size. For
        // example, with the box left at 10, the area left at 0 and dx -30, the range starts at
        // -10, so the box moves only 10.
        val ox = dx.coerceIn(mDrawRect.left - mClipRect.left, mDrawRect.right - mClipRect.right)
        val oy = dy.coerceIn(mDrawRect.top - mClipRect.top, mDrawRect.bottom - mClipRect.bottom)
        mClipRect.offset(ox, oy)
    }

    private fun resize(dx: Float, dy: Float) {
        // Each dragged edge stays inside the area and at least mMinSize from the opposite edge.
        // Example: with left 100, right 300, area right 350 and mMinSize 55, dx +80 stops the
        // right edge at 350 and dx -200 stops it at 155.
        when (mDragX) {
            -1 -> mClipRect.left = (mClipRect.left + dx).coerceIn(mDrawRect.left, mClipRect.right - mMinSize)
            1 -> mClipRect.right = (mClipRect.right + dx).coerceIn(mClipRect.left + mMinSize, mDrawRect.right)
        }
        when (mDragY) {
            -1 -> mClipRect.top = (mClipRect.top + dy).coerceIn(mDrawRect.top, mClipRect.bottom - mMinSize)
            1 -> mClipRect.bottom = (mClipRect.bottom + dy).coerceIn(mClipRect.top + mMinSize, mDrawRect.bottom)
        }
    }
}
