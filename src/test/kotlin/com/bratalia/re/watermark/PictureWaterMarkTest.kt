/*
 * Drives picture watermark removal end to end under Robolectric. A 200x160 blue image with a white
 * box is written to shared storage, then either picked through the main screen's gallery card or
 * passed straight to ReWaterImgActivity, and the saved output is checked pixel by pixel. pick()
 * builds a fresh MainActivity, clicks the card and answers the pick request. openFrame() then
 * builds the frame screen from the intent that follows and gives it idle time before the test
 * touches its views.
 */
package com.bratalia.re.watermark

import android.app.Activity
import android.content.ContentUris
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import androidx.exifinterface.media.ExifInterface
import com.bratalia.re.watermark.activity.EditImgActivity
import com.bratalia.re.watermark.activity.MainActivity
import com.bratalia.re.watermark.activity.ReWaterImgActivity
import com.bratalia.re.watermark.view.photo.PhotoEditView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PictureWaterMarkTest {
    /**
     * Fill colour of every test picture; output pixels are compared against it, so the watermark
     * counts as gone only where this blue comes back.
     */
    private val background = Color.rgb(30, 60, 200)

    @Before
    fun setUp() = Device.setUp()

    /** A blue picture with a white "watermark" in its middle. */
    private fun picture(path: String): File {
        val bitmap = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(background)
        // The clip limits the next fill to x 80..119 and y 65..94, so the white box is centred on
        // (100, 80), the pixel the first test reads back. The corners (10, 10) and (190, 150) stay
        // blue.
        canvas.clipRect(80, 65, 120, 95)
        canvas.drawColor(Color.WHITE)
        return Device.savePng(bitmap, path)
    }

    /**
     * Finds the picture's MediaStore row by its _data path and appends that _id to the external
     * images URI, the same kind of content URI a gallery picker answers with. With no matching
     * row, getLong throws.
     */
    private fun contentUri(file: File): Uri {
        Device.app.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf("_id"), "_data=?",
            arrayOf(file.absolutePath), null
        )!!.use {
            it.moveToFirst()
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, it.getLong(0))
        }
    }

    /** The gallery card, then the picker's answer. */
    private fun pick(resultCode: Int, data: Intent?): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.galleryCardView).performClick()
        // Reading the for-result queue takes the pick request, the intent receiveResult needs to
        // route the answer back.
        val request = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, request.action)
        // The pick is also recorded in the plain started queue. Draining it here means later
        // nextStartedActivity calls see only what the result handling starts, as the gif and
        // cancel checks need.
        assertEquals(Intent.ACTION_PICK, shadowOf(main).nextStartedActivity.action)
        // Hands resultCode and data to MainActivity as the picker's answer; null data plays a
        // picker that returned nothing.
        shadowOf(main).receiveResult(request, resultCode, data)
        return main
    }

    private fun openFrame(intent: Intent): ReWaterImgActivity {
        val activity = Robolectric.buildActivity(ReWaterImgActivity::class.java, intent).setup().get()
        Device.idle(400)
        return activity
    }

    private fun color(bitmap: Bitmap, x: Int, y: Int) = bitmap.getPixel(x, y)

    /**
     * Compares red, green and blue within 12 each and ignores alpha. For example, (30, 60, 200)
     * against (38, 55, 210) passes, while white against the background fails on every channel.
     */
    private fun near(expected: Int, actual: Int) =
        Math.abs(Color.red(expected) - Color.red(actual)) <= 12 &&
            Math.abs(Color.green(expected) - Color.green(actual)) <= 12 &&
            Math.abs(Color.blue(expected) - Color.blue(actual)) <= 12

    @Test
    fun pickedPictureLosesTheFramedWatermarkAndOpensInTheEditor() {
        val source = picture("DCIM/Camera/photo.png")
        val main = pick(Activity.RESULT_OK, Intent().setData(contentUri(source)))
        val frame = openFrame(Device.waitForStart())

        frame.findViewById<View>(R.id.edit_img_save).performClick()
        val editor = Device.waitForStart()
        assertEquals(EditImgActivity::class.java.name, editor.component!!.className)
        val out = editor.getStringExtra("file_path")!!
        assertTrue(out.startsWith(File(Device.storage, "DCIM/ReWaterMark").path))
        val result = Device.readBitmap(out)
        // The box centre must no longer be white and must match the surrounding blue, while the
        // corners stay unchanged and the source file is kept.
        assertFalse(near(Color.WHITE, color(result, 100, 80)))
        assertTrue(near(background, color(result, 100, 80)))
        assertTrue(near(background, color(result, 10, 10)))
        assertTrue(near(background, color(result, 190, 150)))
        assertTrue(source.exists())
    }

    @Test
    fun pickedPathsWithSpacesGifsAndNoResult() {
        val spacedName = picture("DCIM/Camera/my photo.png")
        var main = pick(Activity.RESULT_OK, Intent().setData(contentUri(spacedName)))
        // A picked file whose name has spaces is moved into DCIM/ReWaterMark with underscores for
        // spaces, and the frame screen loads the moved file.
        val renamed = File(Device.storage, "DCIM/ReWaterMark/my_photo.png")
        assertTrue(renamed.exists() && !spacedName.exists())
        assertEquals(renamed.path, openFrame(Device.waitForStart()).findViewById<PhotoEditView>(R.id.edit_img).getImagePath())

        val spacedBoth = picture("DCIM/My Pictures/my photo 2.png")
        main = pick(Activity.RESULT_OK, Intent().setData(contentUri(spacedBoth)))
        // With spaces in both folder and name, only the name shapes the new path: "my photo 2"
        // becomes my_photo_2.
        assertEquals(File(Device.storage, "DCIM/ReWaterMark/my_photo_2.png").path, Device.waitForStart().getStringExtra("file_path"))

        val spacedFolder = picture("DCIM/My Pictures/a.png")
        main = pick(Activity.RESULT_OK, Intent().setData(contentUri(spacedFolder)))
        val copy = Device.waitForStart().getStringExtra("file_path")!!
        // Spaces only in the folder still lead to a copy under DCIM/ReWaterMark; its name is not
        // checked.
        assertTrue(copy.startsWith(File(Device.storage, "DCIM/ReWaterMark").path) && File(copy).exists())

        // The bytes are PNG, so the .gif extension alone gets the pick refused with a toast and no
        // screen opened.
        val gif = picture("DCIM/My Pictures/b.gif")
        main = pick(Activity.RESULT_OK, Intent().setData(contentUri(gif)))
        assertEquals("不支持gif图片", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(main).nextStartedActivity)

        ShadowToast.reset()
        main = pick(Activity.RESULT_CANCELED, null)
        assertNull(shadowOf(main).nextStartedActivity)
        assertNull(ShadowToast.getLatestToast())

        // RESULT_OK without data shows the select_error text in the main window instead of opening
        // anything.
        main = pick(Activity.RESULT_OK, null)
        Device.idle()
        assertTrue(Device.texts(main.window.decorView).contains(main.getString(R.string.select_error)))
    }

    @Test
    fun frameOnTheBorderSavesAndAFailedRunLetsNextStepBePressedAgain() {
        val source = picture("DCIM/Camera/photo.png")
        var frame = openFrame(Intent().putExtra("file_path", source.path))
        val crop = frame.findViewById<PhotoEditView>(R.id.edit_img).getCropView()
        val clip = crop.clipRectF
        // Drags the frame from its centre to the crop view's right edge. The frame must stop at
        // the image's right border, drawableRectF().right, within half a pixel.
        drag(crop, clip.centerX(), clip.centerY(), crop.width.toFloat(), clip.centerY())
        assertEquals(crop.drawableRectF().right, crop.clipRectF.right, 0.5f)
        frame.findViewById<View>(R.id.edit_img_save).performClick()
        assertEquals(EditImgActivity::class.java.name, Device.waitForStart().component!!.className)

        frame = openFrame(Intent().putExtra("file_path", source.path))
        // Deleting the source after the screen has loaded makes the next save fail.
        source.delete()
        frame.findViewById<View>(R.id.edit_img_save).performClick()
        Device.waitUntil { ShadowToast.getTextOfLatestToast() == frame.getString(R.string.save_fail) }
        // After save_fail the screen no longer counts as running, so Next can be pressed again,
        // and nothing was started.
        assertFalse(frame.isRewaterIng)
        assertNull(shadowOf(frame).nextStartedActivity)
    }

    @Test
    fun rotatedPictureIsShownFromAnUprightCopyThatLeavingDeletes() {
        val source = picture("DCIM/Camera/rotated.jpg")
        // Replaces the PNG that picture() wrote with a plain blue 200x160 JPEG, so the EXIF
        // orientation is stored in a JPEG.
        Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888).apply { eraseColor(background) }
            .compress(Bitmap.CompressFormat.JPEG, 90, source.outputStream())
        ExifInterface(source.path).apply {
            setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString())
            saveAttributes()
        }
        val frame = openFrame(Intent().putExtra("file_path", source.path))
        val view = frame.findViewById<PhotoEditView>(R.id.edit_img)
        // The upright copy appears in the background, so the test waits until the view's path
        // changes before reading it.
        Device.waitUntil { view.getImagePath() != source.path }
        val copy = File(view.getImagePath()!!)
        val upright = Device.readBitmap(copy.path)
        // Rotate-90 swaps the sides: 200x160 becomes 160 wide and 200 high.
        assertEquals(160, upright.width)
        assertEquals(200, upright.height)

        // Leaving the screen deletes the temporary copy but not the source.
        frame.onBackPressed()
        assertFalse(copy.exists())
        assertTrue(source.exists())
    }

    companion object {
        /**
         * Sends one DOWN, ten evenly spaced MOVEs and one UP with rising event times. For example,
         * from x 100 to 200, step 5 lands at x 150. VideoTest reuses it for its crop view.
         */
        fun drag(view: View, fromX: Float, fromY: Float, toX: Float, toY: Float) {
            val time = SystemClock.uptimeMillis()
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0))
            for (step in 1..10) {
                val x = fromX + (toX - fromX) * step / 10
                val y = fromY + (toY - fromY) * step / 10
                view.dispatchTouchEvent(MotionEvent.obtain(time, time + step, MotionEvent.ACTION_MOVE, x, y, 0))
            }
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 11, MotionEvent.ACTION_UP, toX, toY, 0))
        }
    }
}
