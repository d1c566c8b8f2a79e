/*
 * Lets the user paint strokes over an image that reveal a pixelated copy of it, and draws the
 * result scaled into the view. setMosaicBackgroundResource stores the image size and builds the
 * pixelated copy, and onLayout then fits a centred, aspect-preserving rectangle for it.
 * dispatchTouchEvent maps touches into image pixels and records them as strokes, and
 * updatePathMosaic redraws every recorded stroke into srcBitmap, which onDraw shows. Touches are
 * ignored until a background with non-zero width and height has been set.
 */
package com.bratalia.re.watermark.view.photo

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View

import com.bratalia.re.watermark.utils.BitmapUtil
import com.bratalia.re.watermark.utils.ScreenUtil

/**
 * 图片内容可编辑
 */
class MosaicView : View {
    /**
     * Set on every touch accepted while editable, and cleared by undo.
     */
    var isEdit: Boolean = false

    private var mIsEditable: Boolean = false // 是否可以编辑图片内容
    private var mContext: Context? = null

    /**
     * 画板
     */
    private var srcBitmap: Bitmap? = null
    /**
     * Mask holding the white stroke of one path; drawPath recycles and re-creates it for each
     * path.
     */
    private var bmTouchLayer: Bitmap? = null
    /**
     * Reused across strokes; it is re-created only after setMosaicBackgroundResource sets it to
     * null.
     */
    private var mosaicLayer: Bitmap? = null

    /**
     * 画笔
     */
    private var mBrushWidth = 0

    /**
     * 路径
     */
    private var touchPaths: ArrayList<MosaicPath?>? = null

    /**
     * 记录当前touch路径
     */
    private var touchPath: MosaicPath? = null

    /**
     * 内边距(dp)
     */
    private val INNER_PADDING = 0

    /**
     * 内边距大小
     */
    private var mPadding = 0

    /**
     * 屏幕初始显示时图片的矩形大小
     */
    private var mImageRect: Rect? = null

    /**
     * 图片宽高
     */
    private var mImageWidth = 0

    private var mImageHeight = 0

    /**
     * 马赛克Bitmap
     */
    private var mosaicBitmap: Bitmap? = null


    constructor(context: Context) : super(context) {
        mBrushWidth = ScreenUtil.dip2px(getContext(), 20f)
        mContext = context
        initDrawView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mBrushWidth = ScreenUtil.dip2px(getContext(), 20f)
        mContext = context
        initDrawView()
    }

    /**
     * Copies srcBitmap onto a new image-sized bitmap. srcBitmap holds only the painted mosaic
     * strokes, not the source image. It returns null until updatePathMosaic has run at least once.
     */
    fun getMosaicBitmap(): Bitmap? {
        if (srcBitmap == null) return null
        val bitmap = Bitmap.createBitmap(
            mImageWidth,
            mImageHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        canvas.drawBitmap(srcBitmap!!, 0f, 0f, null)
        canvas.save()
        return bitmap
    }

    /**
     * 判断涂抹路径是否为空
     * @return Boolean
     */
    fun pathsIsEmpty(): Boolean {
        return touchPaths == null || touchPaths!!.isEmpty()
    }

    /**
     * 显示视图并设置是否可编辑
     * @param editable 是/非编辑状态
     */
    fun setEditable(editable: Boolean) {
        visibility = VISIBLE
        mIsEditable = editable
    }

    private fun initDrawView() {
        touchPaths = ArrayList()
        mPadding = dp2px(INNER_PADDING)
        mImageRect = Rect()
        setWillNotDraw(false)
    }

    /**
     * 设置画笔宽度
     * @param width
     */
    fun setMosaicBrushWidth(width: Float) {
        mBrushWidth = ScreenUtil.dip2px(getContext(), width)
    }

    /**
     * 设置背景
     */
    fun setMosaicBackgroundResource(bmp: Bitmap?) {
        // A null bitmap is ignored, and the previous size and mosaic stay in place.
        if (bmp == null) return
        mImageWidth = bmp.width
        mImageHeight = bmp.height
        // The stroke layer is made again at the new size.
        mosaicLayer = null
        // drawPath dereferences this with !!, so it must be set before any stroke is rendered.
        // drawPath draws it at the origin of the stroke layer.
        mosaicBitmap = BitmapUtil.getMosaicBitmap(bmp, 20)
        // Asks for a new layout so onLayout computes mImageRect for the new size.
        requestLayout()
        postInvalidate()
    }

    fun clearAll() {
        // The image size and mosaicBitmap are kept, so new strokes can still be drawn after
        // clearing.
        touchPaths!!.clear()
        if (srcBitmap != null) {
            srcBitmap!!.recycle()
            srcBitmap = null
        }
        postInvalidate()
    }

    /**
     * 重置
     * @return 总是返回true
     */
    fun reset(): Boolean {
        // With the size at zero, touches, updatePathMosaic and onLayout all return early until a
        // new background is set.
        mImageWidth = 0
        mImageHeight = 0
        if (srcBitmap != null) {
            srcBitmap!!.recycle()
            srcBitmap = null
        }
        touchPaths!!.clear()
        postInvalidate()
        return true
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        return try {
            if (!mIsEditable) {
                // Returns false so a non-editable view does not consume the touch.
                return mIsEditable
            }
            super.dispatchTouchEvent(event)
            this.isEdit = true
            val action = event.action
            val x = event.x.toInt()
            val y = event.y.toInt()
            // Touches outside the displayed image are consumed but not recorded. A finger that
            // goes down outside starts no stroke, so its moves extend none.
            if (action == MotionEvent.ACTION_DOWN) touchPath = null
            // The bounds test is inclusive on all four edges of mImageRect.
            if (mImageWidth <= 0 || mImageHeight <= 0 || x < mImageRect!!.left || x > mImageRect!!.right || y < mImageRect!!.top || y > mImageRect!!.bottom) {
                return true
            }
            // onLayout keeps the aspect ratio, so one scale fits both axes. For example, with a
            // rect 540 wide and an image 1080 wide, the scale is 0.5, and a touch 100 px right of
            // rect.left gives pointX 200.
            val scale = (mImageRect!!.right - mImageRect!!.left) / mImageWidth.toFloat()
            val pointX = ((x - mImageRect!!.left) / scale).toInt()
            val pointY = ((y - mImageRect!!.top) / scale).toInt()
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    touchPath = MosaicPath()
                    touchPath!!.drawPath = Path()
                    touchPath!!.drawPath!!.moveTo(pointX.toFloat(), pointY.toFloat())
                    // The width is fixed when the stroke begins, so a later setMosaicBrushWidth
                    // affects only new strokes.
                    touchPath!!.paintWidth = mBrushWidth
                    touchPaths!!.add(touchPath)
                }
                MotionEvent.ACTION_MOVE -> {
                    // touchPath is null when the finger went down outside the image, so the move
                    // is dropped.
                    touchPath?.drawPath?.lineTo(pointX.toFloat(), pointY.toFloat())
                    // Every recorded stroke is redrawn on each move, so the work grows with the
                    // number of strokes.
                    updatePathMosaic()
                    postInvalidate()
                }
                MotionEvent.ACTION_UP -> {
                    touchPath?.drawPath?.lineTo(pointX.toFloat(), pointY.toFloat())
                    updatePathMosaic()
                    postInvalidate()
                }
                else -> {
                }
            }
            true
        } catch (e: Exception) {
            // Any exception leaves the event unconsumed.
            false
        }
    }

    /**
     * 更新路径
     */
    private fun updatePathMosaic() {
        if (mImageWidth <= 0 || mImageHeight <= 0) return
        if (srcBitmap != null) {
            srcBitmap!!.recycle()
            srcBitmap = null
        }
        // The new bitmap starts transparent, and the strokes are then redrawn in the order they
        // were recorded.
        srcBitmap = Bitmap.createBitmap(mImageWidth, mImageHeight, Bitmap.Config.ARGB_8888)
        for (mp in touchPaths!!) {
            drawPath(mp!!)
        }
    }

    /**
     * Draws the stroke in white on a fresh mask, draws the mosaic onto mosaicLayer, and keeps the
     * mosaic only under the mask. The result is then drawn over srcBitmap, so strokes build up one
     * after another.
     */
    private fun drawPath(mp: MosaicPath) {
        if (bmTouchLayer != null) {
            bmTouchLayer!!.recycle()
        }
        bmTouchLayer = Bitmap.createBitmap(mImageWidth, mImageHeight, Bitmap.Config.ARGB_8888)
        if (mosaicLayer == null) {
            mosaicLayer = Bitmap.createBitmap(mImageWidth, mImageHeight, Bitmap.Config.ARGB_8888)
        }
        val pathPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        pathPaint.style = Paint.Style.STROKE
        pathPaint.isAntiAlias = true
        pathPaint.color = Color.WHITE
        pathPaint.pathEffect = CornerPathEffect(10f)
        pathPaint.strokeJoin = Paint.Join.ROUND
        pathPaint.strokeCap = Paint.Cap.ROUND
        val bitmapCanvas = Canvas(bmTouchLayer!!)
        val drawPath = mp.drawPath
        val lineWidth = mp.paintWidth
        pathPaint.xfermode = null
        pathPaint.strokeWidth = lineWidth.toFloat()
        // Only the alpha of this mask matters in the DST_IN step below.
        bitmapCanvas.drawPath(drawPath!!, pathPaint)
        bitmapCanvas.setBitmap(mosaicLayer)
        bitmapCanvas.drawARGB(0, 0, 0, 0)
        bitmapCanvas.drawBitmap(mosaicBitmap!!, 0f, 0f, null)
        pathPaint.reset()
        pathPaint.isAntiAlias = true
        // DST_IN keeps the destination pixels multiplied by the source alpha. Mosaic pixels
        // survive only where the stroke was drawn.
        pathPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        bitmapCanvas.drawBitmap(bmTouchLayer!!, 0f, 0f, pathPaint)
        pathPaint.xfermode = null
        bitmapCanvas.save()
        bitmapCanvas.setBitmap(srcBitmap)
        // The default paint draws the masked mosaic over what earlier strokes left in srcBitmap.
        bitmapCanvas.drawBitmap(mosaicLayer!!, 0f, 0f, null)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (srcBitmap != null) {
            // The bitmap is scaled into mImageRect, so it matches the touch mapping in
            // dispatchTouchEvent.
            canvas.drawBitmap(srcBitmap!!, null, mImageRect!!, null)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Without an image, mImageRect keeps its earlier value, which starts empty.
        if (mImageWidth <= 0 || mImageHeight <= 0) return
        val width = right - left
        val height = bottom - top
        var widthScale = (width - mPadding * 2) / mImageWidth.toFloat()
        val heightScale = (height - mPadding * 2) / mImageHeight.toFloat()
        // The smaller of the two scales is used, so the whole image fits in the view.
        if (widthScale > heightScale) {
            widthScale = heightScale
        }
        // For example, a 1080x1920 view and a 2000x1000 image give scales 0.54 and 1.92. That
        // yields a 1080x540 rect with left 0 and top 690.
        val destWidth = (mImageWidth * widthScale).toInt()
        val destHeight = (mImageHeight * widthScale).toInt()
        val mzLeft = (width - destWidth) / 2
        val mzTop = (height - destHeight) / 2
        val mzRight = mzLeft + destWidth
        val mzBottom = mzTop + destHeight
        mImageRect!!.set(mzLeft, mzTop, mzRight, mzBottom)
    }

    private fun dp2px(dip: Int): Int {
        return Math.round(
            TypedValue
                .applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    dip.toFloat(), resources.displayMetrics
                )
        )
    }

    /**
     * 撤销
     * @return 是否还可以继续撤销
     */
    fun undo(): Boolean {
        // Drops the newest stroke and redraws the rest into a new srcBitmap.
        if (touchPaths!!.size > 0) {
            touchPaths!!.removeAt(touchPaths!!.size - 1)
            updatePathMosaic()
            postInvalidate()
            isEdit = false
        }
        // Returns true while strokes remain to undo.
        return !(touchPaths == null || touchPaths!!.isEmpty())
    }

    /**
     * 内部类：保存Path路径及其属性的实体类
     */
    inner class MosaicPath {
        /**
         * Holds the stroke in image pixel coordinates, not view coordinates.
         */
        var drawPath: Path? = null // 路径
        var paintWidth: Int = 0 // 画笔宽度
    }


}
