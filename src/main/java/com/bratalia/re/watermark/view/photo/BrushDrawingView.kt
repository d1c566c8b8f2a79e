/*
 * Lets the user paint freehand strokes onto an offscreen bitmap at image resolution, shown scaled
 * and centred in the view. setBitmapSize must be called first: it creates the bitmap and canvas,
 * and onLayout then fits the letterboxed rectangle mRect to that size. Touches are mapped from
 * view coordinates into bitmap pixels and drawn into the bitmap as the finger moves. Each finished
 * stroke is pushed onto mDrawnPaths, and undo or clear rebuild the bitmap by replaying the strokes
 * that remain.
 */
package com.bratalia.re.watermark.view.photo

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.bratalia.re.watermark.bean.LinePath
import com.bratalia.re.watermark.utils.ScreenUtil
import java.util.Stack

@SuppressLint("CustomViewStyleable", "DrawAllocation")
class BrushDrawingView : View {

    /**
     * Set on any accepted touch and reset to false whenever undoDraw rebuilds the bitmap.
     */
    var isEdit: Boolean = false // 是否有操作
    private var mBrushBitmap: Bitmap? = null //用于储存笔刷笔迹的位图

    private lateinit var mBrushPaint: Paint //笔刷画笔
    private var mPaintCanvas: Canvas? = null //笔刷画布
    private var mPath: Path? = null //笔刷路径
    /**
     * Finished strokes in drawing order; they are the only source used when the bitmap is rebuilt.
     */
    private val mDrawnPaths = Stack<LinePath>() //存储绘制轨迹

    private var mImageWidth = 0 //笔刷画布原图片的实际宽
    private var mImageHeight = 0 //笔刷画布原图片的实际高
    private var mIsEditable = false //是否允许编辑
    private var isTouchOutBounds = false
    private var mBrushSize = 0 //笔刷大小
    private var mRect: Rect? = null //当前试图大小
    private var lastX = 0f
    private var lastY = 0f


    constructor(context: Context) : super(context) {
        // The starting stroke width is 10 dp converted to pixels, which initPaint applies to the
        // paint.
        mBrushSize = ScreenUtil.dip2px(context, 10.0f)
        initPaint()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mBrushSize = ScreenUtil.dip2px(context, 10.0f)
        initPaint()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        mBrushSize = ScreenUtil.dip2px(context, 10.0f)
        initPaint()
    }

    /**
     * The new bitmap starts empty while mDrawnPaths is kept, and requestLayout lets onLayout
     * recompute mRect for the new aspect ratio.
     */
    fun setBitmapSize(width: Int, height: Int) {
        mImageWidth = width
        mImageHeight = height
        mBrushBitmap = Bitmap.createBitmap(mImageWidth, mImageHeight, Bitmap.Config.ARGB_8888)
        mPaintCanvas = Canvas(mBrushBitmap!!)
        requestLayout()
        invalidate()
    }

    //初始化属性
    private fun initPaint() {
        //绘制笔刷画笔的属性
        mBrushPaint = Paint()
        mPath = Path()
        mBrushPaint.isAntiAlias = true
        mBrushPaint.isDither = true
        mBrushPaint.style = Paint.Style.STROKE
        mBrushPaint.strokeJoin = Paint.Join.ROUND
        mBrushPaint.strokeCap = Paint.Cap.ROUND
        mBrushPaint.strokeWidth = mBrushSize.toFloat()
        mBrushPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER) //图形重叠时的处理方式
        mRect = Rect()
    }

    //设置笔刷宽度
    fun setBrushSize(size: Float) {
        mBrushPaint.strokeWidth = ScreenUtil.dip2px(context, size).toFloat()
    }

    //设置笔刷颜色
    fun setBrushColor(color: Int) {
        mBrushPaint.color = color
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (null != mBrushBitmap) {
            // The bitmap is stretched into mRect, so strokes stored at image resolution appear at
            // display scale.
            canvas.drawBitmap(mBrushBitmap!!, null, mRect!!, null)
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // When not editable this returns false so the event is not consumed; with no bitmap size
        // set the event is swallowed without drawing.
        if (!mIsEditable) {
            return mIsEditable
        }
        if (mImageWidth <= 0 || mImageHeight <= 0) {
            return true
        }
        isEdit = true
        val handled = super.onTouchEvent(event)
        val x = event.x.toInt()
        val y = event.y.toInt()
        isTouchOutBounds = x < mRect!!.left || x > mRect!!.right || y < mRect!!.top || y > mRect!!.bottom
        val showWidth: Int = mRect!!.right - mRect!!.left
        // One scale serves both axes because onLayout keeps the aspect ratio. For example, mRect
        // (0,150,1000,650) over a 2000-wide image gives a scale of 0.5, so touch (500,400) maps to
        // bitmap point (1000,500).
        val scale = showWidth.toFloat() / mImageWidth
        val mx = ((x - mRect!!.left) / scale).toInt()
        val my = ((y - mRect!!.top) / scale).toInt()
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                mPath = Path()
                mPath!!.moveTo(mx.toFloat(), my.toFloat())
                lastX = mx.toFloat()
                lastY = my.toFloat()
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                if (!isTouchOutBounds)  {
                    // The path so far is drawn onto the bitmap at every move, so the stroke shows
                    // while the finger is still down.
                    mPath!!.lineTo(mx.toFloat(), my.toFloat())
                    mPaintCanvas!!.drawPath(mPath!!, mBrushPaint)
                    lastX = mx.toFloat()
                    lastY = my.toFloat()
                    postInvalidate()
                    return true
                } else {
                    // Outside mRect the path only moves to the point without a line, so coming
                    // back in starts a new segment instead of joining across the gap.
                    mPath?.moveTo(mx.toFloat(),my.toFloat())
                }
            }

            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_UP -> {
                if (null != mPath) {
                    // The finished stroke is stored for later replay and drawn once more so its
                    // final shape is on the bitmap.
                    mDrawnPaths.add(LinePath(mPath!!, mBrushPaint))
                    mPaintCanvas!!.drawPath(mPath!!, mBrushPaint)
                    postInvalidate()
                    return false
                }
            }

            else -> {

            }
        }
        return handled
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (null != mBrushBitmap) {
            // Frees the bitmap's pixel memory when the view leaves the window.
            if (!mBrushBitmap!!.isRecycled) mBrushBitmap!!.recycle()
        }
    }

    //清空画笔
    fun clearAll() {
        // Emptying the stack first makes undoDraw produce a blank bitmap of the same size.
        mDrawnPaths.clear()
        undoDraw()
        postInvalidate()
    }

    //设置图层能触发编辑事件
    fun setEditable(editable: Boolean) {
        // Also makes the view visible, whatever the flag.
        visibility = VISIBLE
        mIsEditable = editable
    }

    //撤销上一次
    fun undo(): Boolean {
        // An empty stack is left as it is; the return value tells callers whether any strokes
        // remain to undo.
        if (!mDrawnPaths.empty()) {
            mDrawnPaths.removeAt(mDrawnPaths.size - 1)
            undoDraw()
            postInvalidate()
        }
        return mDrawnPaths.isNotEmpty()
    }

    //绘制撤销后的绘画结果
    private fun undoDraw() {
        // A fresh bitmap replaces the old one rather than erasing it, and every stored path is
        // then replayed in order with its own paint.
        mBrushBitmap = Bitmap.createBitmap(mImageWidth, mImageHeight, Bitmap.Config.ARGB_8888)
        mPaintCanvas = Canvas(mBrushBitmap!!)
        for (linePath in mDrawnPaths) {
            mPaintCanvas!!.drawPath(linePath.drawPath, linePath.drawPaint)
        }
        isEdit = false
    }

    //获取画布bitmap
    fun getBrushBitmap(): Bitmap {
        // Throws if called before setBitmapSize has created the bitmap.
        return mBrushBitmap!!
    }

    //笔迹列表是否为空
    fun pathsIsEmpty(): Boolean {
        return mDrawnPaths.isEmpty()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (mImageWidth <= 0 || mImageHeight <= 0)
            return
        val w = right - left
        val h = bottom - top
        // The smaller of the two ratios wins, so the image fits inside the view and is then
        // centred. For example, a 1000x800 view and a 2000x1000 image give ratios 0.5 and 0.8, so
        // 0.5 is used, giving a 1000x500 display with offsets 0 and 150.
        var hscale = 1.0f * w / mImageWidth
        val vscale = 1.0f * h / mImageHeight
        if (hscale > vscale) {
            hscale = vscale
        }
        val showWidth = (mImageWidth * hscale).toInt()
        val showHeight = (mImageHeight * hscale).toInt()
        val offsetX: Int = (w - showWidth) / 2
        val offsetY: Int = (h - showHeight) / 2
        // This indexed assignment calls Rect.set(left, top, right, bottom).
        mRect!![offsetX, offsetY, offsetX + showWidth] = offsetY + showHeight
    }
}
