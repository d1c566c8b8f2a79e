/*
 * Shows a photo with a mosaic layer, a brush layer and a crop layer stacked over it, and keeps the
 * loaded bitmap together with the source image's real pixel size. setImagePath loads and scales
 * the image, shows it in the ImageView, and after a short delay passes the bitmap size, the bitmap
 * and the ImageView's matrix to the overlays so they line up with the picture. The overlays are
 * exposed through getters so PhotoEditor can switch their edit state and combine their output at
 * save time.
 */
package com.bratalia.re.watermark.view.photo

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bratalia.re.watermark.utils.BitmapUtil
import com.bratalia.re.watermark.utils.ContentResolverUtil
import com.bratalia.re.watermark.view.CropView

/**
 * 图片编辑View
 **/
class PhotoEditView : RelativeLayout {
    private lateinit var mEditImageView: ImageView
    private lateinit var mBrushDrawingView: BrushDrawingView
    private lateinit var mMosaicView: MosaicView
    private lateinit var mCropView: CropView
    /**
     * These ids are the anchors for the ALIGN_TOP and ALIGN_BOTTOM rules below, so the image view
     * must carry imgSrcId for the overlays to match its vertical extent.
     */
    private val imgSrcId = 1
    private val brushSrcId = 2
    private val mosaicId = 3
    private val cropId = 4
    private var mPath: String? = null
    private var mBitmap: Bitmap? = null
    /**
     * Size reported by getImageRealSize for the file, which can differ from mBitmap after scaling;
     * PhotoEditor divides by these to map on-screen crop rectangles into source pixels.
     */
    private var mBitmapRealWidth = 0
    private var mBitmapRealHeight = 0

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    val bitmap: Bitmap?
        get() = mBitmap

    private fun init() {
        mEditImageView = ImageView(context)
        mEditImageView.id = imgSrcId
        val imageParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        imageParams.addRule(CENTER_IN_PARENT, TRUE)
        mBrushDrawingView = BrushDrawingView(context)
        // The brush layer starts hidden while the mosaic layer starts visible.
        mBrushDrawingView.visibility = GONE
        mBrushDrawingView.id = brushSrcId
        val brushParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        brushParams.addRule(CENTER_IN_PARENT, TRUE)
        brushParams.addRule(ALIGN_TOP, imgSrcId)
        brushParams.addRule(ALIGN_BOTTOM, imgSrcId)
        mMosaicView = MosaicView(context)
        mMosaicView.id = mosaicId
        val mosaicParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        mosaicParams.addRule(CENTER_IN_PARENT, TRUE)
        mosaicParams.addRule(ALIGN_TOP, imgSrcId)
        mosaicParams.addRule(ALIGN_BOTTOM, imgSrcId)
        mCropView = CropView(context)
        // The crop layer also starts hidden.
        mCropView.visibility = GONE
        mCropView.id = cropId
        val cropParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        cropParams.addRule(CENTER_IN_PARENT, TRUE)
        cropParams.addRule(ALIGN_TOP, imgSrcId)
        cropParams.addRule(ALIGN_BOTTOM, imgSrcId)
        // Add order sets drawing order: image at the bottom, then mosaic, brush, and crop on top,
        // so crop handles stay above painted strokes.
        addView(mEditImageView, imageParams)
        addView(mMosaicView, mosaicParams)
        addView(mBrushDrawingView, brushParams)
        addView(mCropView, cropParams)
    }

    fun getImagePath(): String? {
        return mPath
    }

    fun setImageUri(uri: Uri) {
        setImagePath(ContentResolverUtil.getImageFilePath(context, uri))
    }

    /**
     * A null path is ignored, which leaves the previous image and sizes in place.
     */
    fun setImagePath(path: String?) {
        if (path != null) {
            mPath = path
            val bitmap = BitmapUtil.getImage(path)
            val size = BitmapUtil.getImageRealSize(path)
            mBitmapRealWidth = size.width
            mBitmapRealHeight = size.height
            // The last argument is true when the decoded width already differs from the real
            // width.
            this.mBitmap = BitmapUtil.scaleImage(bitmap, 1500, bitmap.width != mBitmapRealWidth)
            mEditImageView.setImageBitmap(mBitmap)
            // The delay gives the ImageView time to lay out, so imageMatrix holds the fitted scale
            // and offset before the crop view reads it.
            postDelayed(object : Runnable {
                override fun run() {
                    mBrushDrawingView.setBitmapSize(mBitmap!!.width, mBitmap!!.height)
                    mMosaicView.setMosaicBackgroundResource(mBitmap!!)
                    // Matrix.getValues fills all nine entries of the 3x3 matrix, so the array must
                    // have length 9.
                    val values = FloatArray(9)
                    mEditImageView.imageMatrix.getValues(values)
                    mCropView.setInitViewSize(values, mBitmap!!.width, mBitmap!!.height)
                }
            }, 300)
        }
    }

    val brushDrawingView: BrushDrawingView
        get() = mBrushDrawingView

    fun getMosaicView(): MosaicView {
        return mMosaicView
    }

    val imageView: ImageView
        get() = mEditImageView

    fun getCropView(): CropView {
        return mCropView
    }

    val bitmapRealWidth: Int
        get() = mBitmapRealWidth

    val bitmapRealHeight: Int
        get() = mBitmapRealHeight
}
