/*
 * Robolectric tests of the saved-works screen. Each test puts PNG pictures and ffmpeg-made videos
 * into DCIM/ReWaterMark in the fresh storage that Device.setUp prepares, opens MyActivity and
 * drives its two list pages through clicks, dialogs and broadcasts. Because the lists fill
 * asynchronously, rows waits for each RecyclerView to settle at an expected count before rows are
 * read. Started screens and shares are read back as intents through Device.waitForStart.
 */
package com.bratalia.re.watermark

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bratalia.re.watermark.activity.EditVideoActivity
import com.bratalia.re.watermark.activity.MyActivity
import com.bratalia.re.watermark.activity.PreEditImgActivity
import com.bratalia.re.watermark.activity.ReWaterImgActivity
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MyWorksTest {
    /**
     * The folder the screen lists; a getter, so it always follows Device.storage.
     */
    private val works get() = File(Device.storage, "DCIM/ReWaterMark")

    @Before
    fun setUp() = Device.setUp()

    /**
     * A blank 40x30 PNG is enough, since the tests check names and not content.
     */
    private fun picture(name: String) =
        Device.savePng(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), "DCIM/ReWaterMark/$name")

    private fun video(name: String) = Device.file("DCIM/ReWaterMark/$name").also {
        // A one-second 64x48 clip, so its row shows the length 00:01.
        Device.ffmpeg("-f", "lavfi", "-i", "color=c=blue:s=64x48:d=1", "-pix_fmt", "yuv420p", it.path)
    }

    /**
     * Kept so that a test can pause and resume the same activity later.
     */
    private lateinit var controller: ActivityController<MyActivity>

    private fun open(from: String? = null): MyActivity {
        // An empty intent unless a from extra is given.
        val intent = Intent().apply { if (from != null) putExtra("from", from) }
        controller = Robolectric.buildActivity(MyActivity::class.java, intent).setup()
        return controller.get()
    }

    private fun rows(my: MyActivity, list: Int, count: Int): List<View> {
        val recycler = my.findViewById<RecyclerView>(list)
        // Waits until the adapter count, the laid-out children and every holder's position agree
        // on count, because loading finishes asynchronously and earlier reads could see missing or
        // stale rows.
        Device.waitUntil {
            recycler.adapter?.itemCount == count && recycler.childCount == count && !recycler.isLayoutRequested &&
                (0 until count).all { recycler.getChildViewHolder(recycler.getChildAt(it)).adapterPosition >= 0 }
        }
        // Callers pick rows by their text, not by position, except when only one row is expected.
        return (0 until count).map { recycler.getChildAt(it) }
    }

    /**
     * Views are looked up on the most recent AlertDialog, so this has to follow the click that
     * opened it.
     */
    private fun dialog(id: Int): View = ShadowAlertDialog.getLatestAlertDialog().findViewById(id)

    private fun rename(row: View, button: Int, name: String) {
        // Opens the row's rename dialog, types the name and confirms; a refused name shows up only
        // as a toast.
        row.findViewById<View>(button).performClick()
        dialog(R.id.dialog_edit).let { (it as EditText).setText(name) }
        dialog(R.id.dialog_edit_ok).performClick()
    }

    /**
     * Finds the media store row by file path, or null when there is none; used to check that a
     * rename keeps the id and a delete removes the row.
     */
    private fun mediaId(file: File): Long? = Device.app.contentResolver.query(
        MediaStore.Files.getContentUri("external"), arrayOf("_id"), "_data=?", arrayOf(file.path), null
    )!!.use { if (it.moveToFirst()) it.getLong(0) else null }

    /** The ACTION_SEND inside the next chooser that the app starts, and its stream. */
    private fun sharedStream(): Uri {
        // The app wraps its ACTION_SEND in a chooser, so the send intent is read from
        // EXTRA_INTENT.
        val chooser = Device.waitForStart()
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        return send.getParcelableExtra(Intent.EXTRA_STREAM)!!
    }

    @Test
    fun listsSavedPicturesAndVideosAndReloadsOnRefresh() {
        picture("a.png")
        video("v.mp4")
        val my = open()
        val videoRow = rows(my, R.id.video_recyclerView, 1)[0]
        // The video row shows the file name and the length label followed by 00:01 for the
        // one-second clip.
        assertTrue(Device.texts(videoRow).containsAll(listOf("v.mp4", my.getString(R.string.length_time) + "00:01")))
        assertTrue(Device.texts(rows(my, R.id.img_recyclerView, 1)[0]).contains("a.png"))
        // With content on both pages, neither page shows the empty placeholder.
        for (page in listOf(my.mVideoFragment, my.mImgFragment)) {
            assertEquals(View.GONE, page.view!!.findViewById<View>(R.id.none_icon_layout).visibility)
        }

        picture("b.png")
        // refresh_action makes the screen reload, and the new picture then gives two rows.
        my.sendBroadcast(Intent("refresh_action"))
        rows(my, R.id.img_recyclerView, 2)
    }

    @Test
    fun emptyPagesShowThePlaceholder() {
        val my = open()
        // There is no row count to wait on, so the empty load is given half a second.
        Device.idle(500)
        assertEquals(View.VISIBLE, my.mVideoFragment.view!!.findViewById<View>(R.id.none_icon_layout).visibility)
        // Page 1 holds the pictures and page 0 the videos.
        my.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        Device.idle()
        assertEquals(View.VISIBLE, my.mImgFragment.view!!.findViewById<View>(R.id.none_icon_layout).visibility)
    }

    @Test
    fun videoOpensRenamesSharesAndDeletes() {
        video("v.mp4")
        video("taken.mp4")
        val my = open()
        var row = rows(my, R.id.video_recyclerView, 2).first { Device.texts(it).contains("v.mp4") }
        row.findViewById<View>(R.id.video_preview_layout).performClick()
        // Tapping the preview starts EditVideoActivity with the file's full path.
        val edit = Device.waitForStart()
        assertEquals(EditVideoActivity::class.java.name, edit.component!!.className)
        assertEquals(File(works, "v.mp4").path, edit.getStringExtra("file_path"))

        val id = mediaId(File(works, "v.mp4"))
        // Three refused names, each checked by its toast: empty, one containing a space, and
        // taken, which clashes with taken.mp4 once the extension is added.
        for ((name, refusal) in listOf("" to "名称不可为空", "a b" to "名称不可带有空格", "taken" to "已存在同名作品")) {
            rename(row, R.id.video_rename_img, name)
            assertEquals(refusal, ShadowToast.getTextOfLatestToast())
        }
        // The .mp4 extension is appended to the typed name, and the media store id stays the same,
        // so the existing row is updated rather than re-added.
        rename(row, R.id.video_rename_img, "clip")
        val renamed = File(works, "clip.mp4")
        assertTrue(renamed.exists() && !File(works, "v.mp4").exists())
        assertEquals(id, mediaId(renamed))
        // Lets the list rebind before the renamed row is looked up again.
        Device.idle()
        row = rows(my, R.id.video_recyclerView, 2).first { Device.texts(it).contains("clip.mp4") }

        row.findViewById<View>(R.id.video_share_img).performClick()
        // Videos are shared as a content uri rather than a file path.
        assertEquals("content", sharedStream().scheme)

        row.findViewById<View>(R.id.video_delete_img).performClick()
        dialog(R.id.dialog_ok).performClick()
        // After the delete is confirmed, the stale row no longer opens the editor, the file and
        // its media row are gone, and one row is left.
        row.findViewById<View>(R.id.video_preview_layout).performClick()
        assertNull(shadowOf(my).nextStartedActivity)
        assertFalse(renamed.exists())
        assertEquals(null, mediaId(renamed))
        rows(my, R.id.video_recyclerView, 1)
    }

    @Test
    fun pictureRenamesSharesDeletesAndPreviews() {
        // axb differs from a_b only where the underscore is, and an underscore in a SQL LIKE
        // pattern matches any single character; after the rename, axb still has to be listed.
        picture("a_b.png")
        picture("axb.png")
        val my = open()
        my.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        var row = rows(my, R.id.img_recyclerView, 2).first { Device.texts(it).contains("a_b.png") }
        rename(row, R.id.img_rename_img, "")
        assertEquals("名称不可为空", ShadowToast.getTextOfLatestToast())
        // A name typed with its .png extension is not given a second one.
        rename(row, R.id.img_rename_img, "b.png")
        val renamed = File(works, "b.png")
        assertTrue(renamed.exists() && !File(works, "a_b.png").exists())
        Device.idle()
        row = rows(my, R.id.img_recyclerView, 2).first { Device.texts(it).contains("b.png") }
        assertTrue(Device.texts(rows(my, R.id.img_recyclerView, 2).first { it != row }).contains("axb.png"))

        row.findViewById<View>(R.id.img_share_img).performClick()
        val stream = sharedStream()
        // Pictures are shared by their media store uri, which is the images collection plus the
        // row id.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + "/" + mediaId(renamed), stream.toString())

        row.findViewById<View>(R.id.img_preview).performClick()
        val preview = Device.waitForStart()
        assertEquals(PreEditImgActivity::class.java.name, preview.component!!.className)
        // The preview screen is built by hand from the started intent, since Robolectric only
        // records the start.
        val pre = Robolectric.buildActivity(PreEditImgActivity::class.java, preview).setup().get()
        pre.findViewById<View>(R.id.edit_layout).performClick()
        val edit = Device.waitForStart()
        assertEquals(ReWaterImgActivity::class.java.name, edit.component!!.className)
        // Editing from the preview hands on the renamed file's path.
        assertEquals(renamed.path, edit.getStringExtra("file_path"))
        pre.findViewById<View>(R.id.share_layout).performClick()
        // Sharing from the preview hands out the same uri as sharing from the list row.
        assertEquals(stream, sharedStream())
        pre.findViewById<View>(R.id.delete_layout).performClick()
        dialog(R.id.dialog_ok).performClick()
        assertFalse(renamed.exists())
        // Deleting from the preview removes the file and closes the preview.
        assertTrue(pre.isFinishing)

        // Pausing and resuming lets the list pick up the deletion made on the preview screen; the
        // sleep leaves time for that reload before polling starts.
        controller.pause().resume()
        Thread.sleep(600)
        row = rows(my, R.id.img_recyclerView, 1)[0]
        row.findViewById<View>(R.id.img_delete_img).performClick()
        dialog(R.id.dialog_ok).performClick()
        // After the deletion, the stale row no longer starts a preview.
        row.findViewById<View>(R.id.img_preview).performClick()
        assertNull(shadowOf(my).nextStartedActivity)
        assertFalse(File(works, "axb.png").exists())
        rows(my, R.id.img_recyclerView, 0)
    }

    @Test
    fun comingFromAPictureOpensThePicturePageAndThePraiseDialog() {
        // from=image opens on the picture page, index 1, and shows an AlertDialog straight away.
        val my = open(from = "image")
        assertEquals(1, my.findViewById<ViewPager>(R.id.viewPager).currentItem)
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }
}
