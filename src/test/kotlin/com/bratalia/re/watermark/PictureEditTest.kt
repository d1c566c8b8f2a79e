/*
 * Robolectric tests of the picture editor. setUp writes a 100x80 gradient PNG to DCIM/ReWaterMark,
 * opens EditImgActivity on it and waits for it to show. Each test then draws with the brush or the
 * mosaic, or switches to crop, and saves. save checks that ResultImgActivity starts with a new PNG
 * in the same folder and that the handed-in file is gone, and returns the decoded result so pixels
 * can be compared against the gradient, where red at column x is 2x.
 */
package com.bratalia.re.watermark

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.RadioButton
import com.bratalia.re.watermark.PictureWaterMarkTest.Companion.drag
import com.bratalia.re.watermark.activity.EditImgActivity
import com.bratalia.re.watermark.activity.MainActivity
import com.bratalia.re.watermark.activity.MyActivity
import com.bratalia.re.watermark.activity.ResultImgActivity
import com.bratalia.re.watermark.view.photo.PhotoEditView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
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
class PictureEditTest {
    /**
     * These fields are set anew by each setUp, which one test calls a second time.
     */
    private lateinit var forwarded: File
    private lateinit var editor: EditImgActivity
    private lateinit var view: PhotoEditView

    /** A 100x80 picture whose red channel grows from left to right, handed on by the frame screen. */
    @Before
    fun setUp() {
        Device.setUp()
        val bitmap = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888)
        // Red = 2x makes every column recognisable after saving: column 5 reads red 10 and column
        // 41 reads red 82.
        for (x in 0 until 100) for (y in 0 until 80) bitmap.setPixel(x, y, Color.rgb(x * 2, 100, 100))
        forwarded = Device.savePng(bitmap, "DCIM/ReWaterMark/forwarded.png")
        editor = Robolectric.buildActivity(
            EditImgActivity::class.java, Intent().putExtra("file_path", forwarded.path)
        ).setup().get()
        // Gives the editor time to load and lay out the picture before views are measured.
        Device.idle(400)
        view = editor.findViewById(R.id.edit_img)
    }

    private fun select(item: Int) {
        // Switches the editing tool through the bottom navigation, as a tap would.
        editor.findViewById<BottomNavigationView>(R.id.edit_navigation).selectedItemId = item
    }

    /** A stroke across the middle of the shown picture, from 1/5 to 4/5 of its width. */
    private fun strokeAcross(target: View) {
        val y = target.height / 2f
        // The shown width is taken as the view height scaled by the picture's 100:80 ratio, and
        // the stroke runs 0.3 of it to each side of the centre, at the vertical middle.
        val shown = view.height * 100f / 80f
        drag(target, target.width / 2f - shown * 0.3f, y, target.width / 2f + shown * 0.3f, y)
    }

    private fun save(): Bitmap {
        editor.findViewById<View>(R.id.edit_img_save).performClick()
        val result = Device.waitForStart()
        assertEquals(ResultImgActivity::class.java.name, result.component!!.className)
        val path = result.getStringExtra("file_path")!!
        // The result is saved into the same works folder as a new .png.
        assertTrue(path.startsWith(File(Device.storage, "DCIM/ReWaterMark").path) && path.endsWith(".png"))
        // The file handed in by the previous screen is removed once the picture is saved.
        assertFalse(forwarded.exists())
        return Device.readBitmap(path)
    }

    @Test
    fun brushStrokeIsSavedInTheChosenColour() {
        // Checking this radio button makes red the brush colour.
        editor.findViewById<RadioButton>(R.id.colorRedRadio).isChecked = true
        strokeAcross(view.brushDrawingView)
        val saved = save()
        // The stroke crosses the centre (50, 40), which becomes pure red, while (5, 5) keeps its
        // gradient red of 10.
        assertEquals(Color.RED, saved.getPixel(50, 40))
        assertEquals(Color.rgb(10, 100, 100), saved.getPixel(5, 5))
    }

    @Test
    fun brushUndoSavesThePictureUnchanged() {
        strokeAcross(view.brushDrawingView)
        // Undo removes the only stroke, so the centre keeps its gradient red of 100.
        editor.findViewById<View>(R.id.brush_undo).performClick()
        val saved = save()
        assertEquals(Color.rgb(100, 100, 100), saved.getPixel(50, 40))
    }

    @Test
    fun mosaicStrokePixelatesItsArea() {
        select(R.id.navigation_mosaic)
        val mosaic = view.getMosaicView()
        strokeAcross(mosaic)
        // The picture fills the width; a finger from above it onto (41, 5) neither starts nor extends a stroke.
        val x = mosaic.width * 41.5f / 100
        // top is where the picture starts when it fills the width and is centred, shown 0.8 of the
        // width tall; the drag starts halfway through the space above it and ends 5.5 picture
        // pixels below the top, on row 5, at column 41.
        val top = (mosaic.height - mosaic.width * 0.8f) / 2
        drag(mosaic, x, top / 2, x, top + mosaic.width * 5.5f / 100)
        val saved = save()
        // Columns 41 and 58 on the stroked row become equal after pixelation, whereas the gradient
        // alone gives 82 and 116.
        assertEquals(saved.getPixel(41, 40), saved.getPixel(58, 40))
        // The drag that began above the picture leaves (41, 5) at its gradient value.
        assertEquals(Color.rgb(82, 100, 100), saved.getPixel(41, 5))
    }

    @Test
    fun cropKeepsTheFrame() {
        select(R.id.navigation_cut)
        // The default crop box in picture pixels, read before saving; the saved image must have
        // its truncated size and start at its left column.
        val frame = view.getCropView().calculateRectF
        val saved = save()
        assertEquals(frame.width().toInt(), saved.width)
        assertEquals(frame.height().toInt(), saved.height)
        assertEquals(Color.rgb(frame.left.toInt() * 2, 100, 100), saved.getPixel(0, 0))
    }

    @Test
    fun secondSaveTapIsRefusedAndBackDeletesTheForwardedFile() {
        editor.findViewById<View>(R.id.edit_img_save).performClick()
        editor.findViewById<View>(R.id.edit_img_save).performClick()
        // The second tap right after the first is refused with a toast, and only one result screen
        // is started.
        assertEquals("点击过于频繁...", ShadowToast.getTextOfLatestToast())
        Device.waitForStart()

        // A fresh editor and file, to check that leaving without saving deletes the handed-in
        // file.
        setUp()
        editor.onBackPressed()
        assertTrue(editor.isFinishing)
        assertFalse(forwarded.exists())
    }

    @Test
    fun resultScreenGoesHomeOrToMyWorks() {
        val saved = Device.savePng(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), "DCIM/ReWaterMark/r.png")
        for ((button, target) in listOf(R.id.home_txt to MainActivity::class.java, R.id.seemy_btn to MyActivity::class.java)) {
            val result = Robolectric.buildActivity(
                ResultImgActivity::class.java, Intent().putExtra("file_path", saved.path)
            ).setup().get()
            Device.idle(400)
            // The result screen loads the saved picture into its view.
            assertNotEquals(null, result.findViewById<PhotoEditView>(R.id.edit_img).bitmap)
            // Each button starts its screen with from=image and closes the result screen.
            result.findViewById<View>(button).performClick()
            val next = shadowOf(result).nextStartedActivity
            assertEquals(target.name, next.component!!.className)
            assertEquals("image", next.getStringExtra("from"))
            assertTrue(result.isFinishing)
        }
        // Each button started exactly one activity, and each of those has already been taken from
        // the queue.
        assertNull(shadowOf(Device.app).nextStartedActivity)
    }
}
