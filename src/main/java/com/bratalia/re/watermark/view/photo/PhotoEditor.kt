/*
 * Switches the overlays of a PhotoEditView between edit modes and saves the result in one of two
 * ways. In select mode (mode 0) the crop rectangle is mapped into the source image's real pixels
 * and handed to an FFmpeg command built by removeImgWaterMark. In the other modes the mosaic and
 * brush layers are merged onto the displayed bitmap, cropped if the crop view is editable, and
 * written on a background AsyncTask. Callers build it through Builder, which takes the overlay
 * views from the PhotoEditView. Save results reach an OnSaveBitmapListener as onReady followed by
 * onSuccess or onFailure, except that a missing image path gives onFailure alone.
 */
package com.bratalia.re.watermark.view.photo

import android.content.Context
import android.graphics.Bitmap
import android.graphics.RectF
import android.util.Log
import com.dotools.thread.AsyncTask
import com.bratalia.re.watermark.utils.BitmapUtil
import com.bratalia.re.watermark.utils.FileUtil
import com.bratalia.re.watermark.utils.ffmpeg.FFmpegCMDCompile
import com.bratalia.re.watermark.utils.ffmpeg.FFmpegCmd
import com.bratalia.re.watermark.view.CropView

class PhotoEditor private constructor(builder: Builder) {

    private val context: Context = builder.context
    private val parentView: PhotoEditView = builder.parentView
    private val brushDrawingView: BrushDrawingView? = builder.brushDrawingView
    private val mCropView: CropView? = builder.cropView
    private val mosaicView: MosaicView? = builder.mosaicView
    /**
     * saveBitmapAsFile branches on this value, and only the set*EditMode methods change it.
     */
    private var mode: Int = 0// 0-选择模式,1-编辑模式

    fun setBrushSize(size: Float) {
        brushDrawingView?.setBrushSize(size)
    }

    fun setBrushColor(color: Int) {
        brushDrawingView?.setBrushColor(color)
    }

    fun setBrushEditMode() {
        //只能单一编辑
        this.mode = 1
        mosaicView?.setEditable(false)
        this.brushDrawingView?.setEditable(true)
        this.mCropView?.setEditable(false)
    }

    fun setMosaicEditMode() {
        //只能单一编辑
        this.mode = 1
        this.brushDrawingView?.setEditable(false)
        mosaicView?.setEditable(true)
        this.mCropView?.setEditable(false)
    }

    fun setCropEditMode() {
        //只能单一编辑
        this.mode = 1
        this.brushDrawingView?.setEditable(false)
        mosaicView?.setEditable(false)
        this.mCropView?.setDrawBackground(true)
        this.mCropView?.setEditable(true)
    }

    /**
     * Select mode leaves the crop view editable but without its background, so its rectangle still
     * marks the area passed to FFmpeg.
     */
    fun setSelectEditMode() {
        //只能单一编辑
        this.mode = 0
        this.brushDrawingView?.setEditable(false)
        mosaicView?.setEditable(false)
        this.mCropView?.setDrawBackground(false)
        this.mCropView?.setEditable(true)
    }

    fun setMosaicSize(size: Float) {
        mosaicView?.setMosaicBrushWidth(size)
    }

    /**
     * Gives false both when undo reports nothing undone and when there is no brush view.
     */
    fun brushUndo(): Boolean {
        if (brushDrawingView?.undo() == true) {
            return true
        }
        return false
    }

    fun mosaicUndo(): Boolean {
        if (mosaicView?.undo() == true) {
            return true
        }
        return false
    }

    fun clearBrush() {
        brushDrawingView?.clearAll()
    }

    fun clearMosaic() {
        mosaicView?.clearAll()
    }

    fun saveBitmapAsFile(listener: OnSaveBitmapListener) {
        FileUtil.creatDirectory(FileUtil.waterMarkPATH)
        // The default output name comes from getNewImgName.
        var path = FileUtil.waterMarkPATH + FileUtil.getNewImgName()
        if (mode == 0) {
            if (parentView.getImagePath() != null) {
                // A source path containing ".gif" gets a name from getNewGifName, so the output
                // keeps the animated format.
                if (null == parentView.getImagePath() || parentView.getImagePath()!!.indexOf(".gif") != -1) {
                    path = FileUtil.waterMarkPATH + FileUtil.getNewGifName()
                }
                val drwRectf: RectF = mCropView!!.drawableRectF()
                val clipRectf: RectF = mCropView.clipRectF
                Log.e("ttyy", "mCropView:" + clipRectf.left + "--" + clipRectf.right + "--" + clipRectf.top)
                Log.e("ttyy", "drwRectf:" + drwRectf.left + "--" + drwRectf.right + "--" + drwRectf.top + "--" + drwRectf.width() + "--" + drwRectf.height())
                // The scale maps real image pixels to screen pixels: a 540-wide drawable rect
                // showing a 1080-wide image gives sx = 0.5, so a clip left of 100 against a
                // drawable left of 20 gives x = 80 / 0.5 = 160.
                val sx = drwRectf.width() /parentView.bitmapRealWidth
                val sy = drwRectf.height() /parentView.bitmapRealHeight
                var x = (clipRectf.left - drwRectf.left) / sx
                var y = (clipRectf.top - drwRectf.top) / sy
                var w = clipRectf.width()/sx
                var h = clipRectf.height()/sy
                // x and y are clamped to at least 1, while w and h are capped so that the area
                // ends 1 pixel inside the real image, as delogo needs.
                x = if(x > 1) x else 1F
                y = if(y > 1) y else 1F
                // With a real width of 1080 and x = 600, a w of 540 is capped to 1080 - 600 - 1 =
                // 479.
                w = if(w > parentView.bitmapRealWidth - x - 1) parentView.bitmapRealWidth - x - 1 else w
                h = if(h > parentView.bitmapRealHeight - y - 1) parentView.bitmapRealHeight - y - 1 else h
                try {
                    FFmpegCmd.execute(FFmpegCMDCompile.removeImgWaterMark(
                            parentView.getImagePath()!!,x.toInt(),y.toInt(),w.toInt(),h.toInt(), path), object : FFmpegCmd.OnHandleListener {
                        override fun onStart() {
                            listener.onReady()
                        }

                        override fun onEnd(result: Int) {
                            // An FFmpeg result of 0 is treated as success and any other code as
                            // failure.
                            if (result == 0) {
                                //成功
                                listener.onSuccess(path)
                            } else {
                                //失败
                                listener.onFailure()
                            }
                        }
                    })
                } catch (e: Exception) {
                    listener.onFailure()
                }
            }else{
                // Without an image path, select mode fails at once and onReady is never called.
                listener.onFailure()
            }
        } else {
            object : AsyncTask<String, String, String>() {
                override fun onPreExecute() {
                    super.onPreExecute()
                    listener.onReady()
                }

                override fun doInBackground(vararg params: String?): String? {
                    // 保存图片
                    try {
                        // Merging starts from the displayed, possibly scaled bitmap rather than
                        // the real-size file, so the output has the displayed bitmap's size.
                        var resultBitmap = parentView.bitmap!!
                        if (!(mosaicView!!.pathsIsEmpty())) {
                            resultBitmap = BitmapUtil.combineBitmap(resultBitmap, mosaicView.getMosaicBitmap()!!)
                        }
                        // The brush layer is merged after the mosaic layer, so strokes end up on
                        // top of mosaic.
                        if (!(brushDrawingView!!.pathsIsEmpty())) {
                            resultBitmap = BitmapUtil.combineBitmap(resultBitmap, brushDrawingView.getBrushBitmap())
                        }
                        // In mode 1 the crop view is editable only after setCropEditMode, since
                        // the brush and mosaic modes turn it off.
                        if(mCropView!!.editable){
                            val drwRectf: RectF = mCropView.calculateRectF
                            resultBitmap = composeCrop(resultBitmap,drwRectf)
                        }
                        BitmapUtil.saveBitmap(context, resultBitmap, path)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Any exception here, including a failed !! on a missing view or bitmap,
                        // becomes a null result, which onPostExecute reports as onFailure.
                        return null
                    }
                    return path
                }

                override fun onPostExecute(result: String?) {
                    super.onPostExecute(result)
                    if (result != null) {
                        listener.onSuccess(result)
                    } else {
                        listener.onFailure()
                    }
                }
            }.execute()
        }
    }

    /**
     * Rect values are truncated to ints; Bitmap.createBitmap throws if the rect reaches past the
     * bitmap, and doInBackground turns that into a failure.
     */
    private fun composeCrop(bmp: Bitmap, drawableRectF: RectF): Bitmap {
        return Bitmap.createBitmap(bmp, drawableRectF.left.toInt(), drawableRectF.top.toInt(),drawableRectF.width().toInt(),drawableRectF.height().toInt(), null, false)
    }

    /**
     * 保存图片的回调接口
     */
    interface OnSaveBitmapListener {
        /**
         * Called before work starts: from FFmpeg's onStart or from the AsyncTask's onPreExecute.
         */
        fun onReady()
        fun onSuccess(path: String)
        fun onFailure()
    }

    /**
     * This class represents a builder to build PhotoEditor object.
     */
    class Builder(val context: Context, val parentView: PhotoEditView) {
        /**
         * The Builder takes the view's own overlay instances, so PhotoEditor drives the same views
         * that PhotoEditView lays out.
         */
        val brushDrawingView: BrushDrawingView = this.parentView.brushDrawingView
        val mosaicView: MosaicView = this.parentView.getMosaicView()
        val cropView: CropView = this.parentView.getCropView()

        fun build(): PhotoEditor {
            return PhotoEditor(this)
        }
    }
}
