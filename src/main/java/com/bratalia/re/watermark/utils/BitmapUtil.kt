/*
 * Bitmap and file helpers built on BitmapFactory, ExifInterface, Matrix and Canvas. They decode an
 * image upright, read its stored size without decoding pixels, downscale, save as PNG, copy files,
 * overlay one bitmap on another and pixelate. Each method stands alone and takes or returns whole
 * bitmaps or file paths; no state is kept between calls.
 */
package com.bratalia.re.watermark.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.util.Size
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.FileOutputStream

object BitmapUtil {

    /**
     * 读取图片，按 EXIF 方向转正
     */
    fun getImage(path: String): Bitmap {
        val bitmap = BitmapFactory.decodeFile(path)
        // The angle comes from the file's EXIF orientation tag; when it is 0 the decoded bitmap is
        // returned unchanged rather than copied.
        val degrees = ExifInterface(path).rotationDegrees
        if (degrees == 0) {
            return bitmap
        }
        val matrix = Matrix()
        matrix.postRotate(degrees.toFloat())
        // The rotated result is a new bitmap; for 90 or 270 degrees width and height swap, so
        // 400x300 becomes 300x400, and filter=true smooths the resampling.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * 图片文件本身的宽高
     */
    fun getImageRealSize(path: String): Size {
        val options = BitmapFactory.Options()
        // Only the header is parsed, so no pixel memory is allocated; the size is the stored one
        // before any EXIF rotation, so it can differ from what getImage returns for a rotated
        // file.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        return Size(options.outWidth, options.outHeight)
    }

    /**
     * 长边大于 maxSize 时等比缩小
     */
    fun scaleImage(bitmap: Bitmap?, maxSize: Int, filter: Boolean): Bitmap? {
        if (bitmap == null) return null
        val longSide = Math.max(bitmap.width, bitmap.height)
        if (longSide <= maxSize) {
            return bitmap
        }
        // Example: 4000x3000 with maxSize 1000 gives scale 0.25 and 1000x750. The max(1, …) floor
        // keeps a very thin side from rounding to 0, a size that createScaledBitmap rejects.
        val scale = maxSize.toFloat() / longSide
        return Bitmap.createScaledBitmap(
            bitmap, Math.max(1, (bitmap.width * scale).toInt()),
            Math.max(1, (bitmap.height * scale).toInt()), filter
        )
    }

    /**
     * 以 PNG 保存
     */
    fun saveBitmap(context: Context, bitmap: Bitmap?, path: String) {
        val file = File(path)
        // Missing parent folders are created first; the output is always PNG, which is lossless,
        // so the quality value of 100 has no effect on it.
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap!!.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * 图片是否带有旋转信息
     */
    fun getIsRotateByImagePath(path: String): Boolean {
        return ExifInterface(path).rotationDegrees != 0
    }

    /**
     * 复制文件，成功返回 0，失败返回 -1
     */
    fun CopySdcardFile(fromFile: String, toFile: String): Int {
        // An existing target is overwritten; any failure, including a missing source, is printed
        // and reported as -1 instead of being thrown.
        return try {
            File(toFile).parentFile?.mkdirs()
            File(fromFile).copyTo(File(toFile), true)
            0
        } catch (e: Exception) {
            e.printStackTrace()
            -1
        }
    }

    /**
     * 把 foreground 叠加到 background 上，返回新图
     */
    fun combineBitmap(background: Bitmap, foreground: Bitmap): Bitmap {
        // The result has the background's size and is ARGB_8888. The foreground is drawn unscaled
        // at the top-left corner, so any part beyond the background is cut off and its transparent
        // pixels let the background show through.
        val result = Bitmap.createBitmap(background.width, background.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawBitmap(background, 0f, 0f, null)
        canvas.drawBitmap(foreground, 0f, 0f, null)
        return result
    }

    /**
     * 马赛克：每 blockSize 像素一格
     */
    fun getMosaicBitmap(bitmap: Bitmap, blockSize: Int): Bitmap {
        // Pixelates by shrinking without filtering to one pixel per block and enlarging back with
        // nearest-neighbour sampling. For example, 100x80 with blockSize 10 becomes 10x8 and then
        // 100x80 again, each 10x10 block one colour. A blockSize larger than a side still leaves
        // one pixel on that side.
        val small = Bitmap.createScaledBitmap(
            bitmap, Math.max(1, bitmap.width / blockSize),
            Math.max(1, bitmap.height / blockSize), false
        )
        return Bitmap.createScaledBitmap(small, bitmap.width, bitmap.height, false)
    }
}
