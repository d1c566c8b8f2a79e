/*
 * Runs the video flow on real files made by ffmpeg: a one-second 160x120 blue clip with a white
 * box is browsed in the album, saved from the editor and decoded again to compare pixels.
 * Robolectric decodes no video, so prepare() finds the edit view's MyVideoView and fires its
 * prepared listener with a Player the shadow already knows. openEditor() does this for every
 * editor it opens. Crop frames are moved with the drag() helper from PictureWaterMarkTest.
 */
package com.bratalia.re.watermark

import android.content.Intent
import android.media.MediaPlayer
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bratalia.re.watermark.PictureWaterMarkTest.Companion.drag
import com.bratalia.re.watermark.activity.EditVideoActivity
import com.bratalia.re.watermark.activity.MainActivity
import com.bratalia.re.watermark.activity.MyActivity
import com.bratalia.re.watermark.activity.ResultVideoActivity
import com.bratalia.re.watermark.activity.VideoAlbumActivity
import com.bratalia.re.watermark.view.CropView
import com.bratalia.re.watermark.view.video.MyVideoView
import com.bratalia.re.watermark.view.video.VideoEditView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VideoTest {

    @Before
    fun setUp() = Device.setUp()

    /** The device's player, prepared for a 160x120 video of one second. */
    private class Player(path: String) : MediaPlayer() {
        init {
            // MediaInfo(1000, 0) registers a 1000 ms duration with no preparation delay for this
            // path, so setDataSource and prepare succeed.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(1000, 0))
            setDataSource(path)
            prepare()
        }

        // Fixed to the size video() generates, so the edit view lays out the same frame that
        // ffmpeg wrote.
        override fun getVideoWidth() = 160
        override fun getVideoHeight() = 120
    }

    private fun prepare(editView: VideoEditView, path: String) {
        // first() throws if the edit view has no MyVideoView child.
        val videoView = (0 until editView.childCount).map { editView.getChildAt(it) }.first { it is MyVideoView }
        shadowOf(videoView as MyVideoView).onPreparedListener.onPrepared(Player(path))
        Device.idle()
    }

    /** A blue video with a white "watermark" in its middle. */
    private fun video(path: String): File {
        val file = Device.file(path)
        // 0x1E3CC8 is (30, 60, 200), the same blue as PictureWaterMarkTest. The filled box covers
        // x 60..99 and y 45..74, centred on (80, 60).
        Device.ffmpeg("-f", "lavfi", "-i", "color=c=0x1E3CC8:s=160x120:d=1",
            "-vf", "drawbox=x=60:y=45:w=40:h=30:color=white:t=fill", "-pix_fmt", "yuv420p", file.path)
        return file
    }

    /** The first frame's colour at (x, y), as ffmpeg decodes it. */
    private fun pixel(video: String, x: Int, y: Int): IntArray {
        val raw = File(Device.storage, "frame.rgb")
        // Decodes only the first frame into packed RGB: three bytes per pixel, rows 160 pixels
        // wide.
        Device.ffmpeg("-i", video, "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", raw.path)
        val bytes = raw.readBytes()
        // For example, (80, 60) starts at (60*160+80)*3 = 29040; the and 0xff turns signed bytes
        // into 0..255.
        val at = (y * 160 + x) * 3
        return IntArray(3) { bytes[at + it].toInt() and 0xff }
    }

    /**
     * Every channel within 12, so shifts from yuv420p subsampling and re-encoding do not fail a
     * match.
     */
    private fun near(a: IntArray, b: IntArray) = a.indices.all { Math.abs(a[it] - b[it]) <= 12 }

    private fun holder(list: RecyclerView, text: String): View {
        // Idles first so the list has bound its rows; first() throws if no row shows the text.
        Device.idle()
        return (0 until list.childCount).map { list.getChildAt(it) }.first { Device.texts(it).contains(text) }
    }

    private fun openEditor(path: String): EditVideoActivity {
        val editor = Robolectric.buildActivity(EditVideoActivity::class.java, Intent().putExtra("file_path", path))
            .setup().get()
        prepare(editor.findViewById(R.id.videoEditView), path)
        return editor
    }

    @Test
    fun albumFolderToEditorToNewVideoWithoutTheWatermark() {
        val source = video("DCIM/Camera/clip.mp4")
        // Camera gets two videos, one with a space in its name, and Movies gets one, so each
        // folder row shows its own count.
        source.copyTo(File(Device.storage, "DCIM/Camera/clip 2.mp4"))
        source.copyTo(File(Device.storage, "Movies/other.mp4"))
        val album = Robolectric.buildActivity(VideoAlbumActivity::class.java).setup().get()
        val folders = album.findViewById<RecyclerView>(R.id.video_group)
        holder(folders, "Movies").let { assertTrue(Device.texts(it).contains("1部")) }
        val camera = holder(folders, "Camera")
        assertTrue(Device.texts(camera).contains("2部"))
        // Opening a folder hides the folder list and shows that folder's videos.
        camera.performClick()

        val videos = album.findViewById<RecyclerView>(R.id.video_info)
        assertEquals(View.GONE, folders.visibility)
        val item = holder(videos, "clip.mp4")
        assertTrue(Device.texts(item).contains("00:01"))
        item.findViewById<View>(R.id.img).performClick()
        val intent = shadowOf(album).nextStartedActivity
        assertEquals(EditVideoActivity::class.java.name, intent.component!!.className)
        assertEquals(source.path, intent.getStringExtra("file_path"))
        // A name with a space is renamed once; a second tap opens the renamed file.
        val spaced = holder(videos, "clip 2.mp4").findViewById<View>(R.id.img)
        val renamed = (1..2).map {
            spaced.performClick()
            shadowOf(album).nextStartedActivity.getStringExtra("file_path")!!
        }
        assertEquals(renamed[0], renamed[1])
        // The renamed path has no spaces, and the file exists.
        assertTrue(File(renamed[0]).exists() && !renamed[0].contains(" "))

        val editor = openEditor(source.path)
        // The range runs from the clip's start to its one-second end.
        assertEquals("00:00-00:01", editor.findViewById<TextView>(R.id.edit_video_duration).text.toString())
        editor.findViewById<View>(R.id.edit_video_save).performClick()
        val result = Device.waitForStart()
        assertEquals(ResultVideoActivity::class.java.name, result.component!!.className)
        val out = result.getStringExtra("file_path")!!
        assertTrue(out.startsWith(File(Device.storage, "DCIM/ReWaterMark").path) && out.endsWith(".mp4"))
        val blue = pixel(source.path, 10, 10)
        // (80, 60) lies inside the box. It must differ from the source there and match the blue
        // read at (10, 10), which stays blue in the output.
        assertFalse(near(pixel(source.path, 80, 60), pixel(out, 80, 60)))
        assertTrue(near(blue, pixel(out, 80, 60)))
        assertTrue(near(blue, pixel(out, 10, 10)))

        // The album is still on the video list. The first up returns to folders without finishing;
        // the second finishes.
        assertEquals(View.VISIBLE, videos.visibility)
        Device.navigateUp(album.findViewById(R.id.my_toolbar))
        assertEquals(View.VISIBLE, folders.visibility)
        assertFalse(album.isFinishing)
        Device.navigateUp(album.findViewById(R.id.my_toolbar))
        assertTrue(album.isFinishing)
    }

    @Test
    fun frameOnTheEdgeSavesAndAFailedRunShowsSaveFailAndAllowsAnotherTry() {
        val source = video("DCIM/Camera/clip.mp4")
        var editor = openEditor(source.path)
        val crop = (0 until editor.mVideoEditView.childCount).map { editor.mVideoEditView.getChildAt(it) }
            .first { it is CropView } as CropView
        val clip = crop.clipRectF
        // Drags the crop frame to the right edge; saving must still reach the result screen.
        drag(crop, clip.centerX(), clip.centerY(), crop.width.toFloat(), clip.centerY())
        editor.findViewById<View>(R.id.edit_video_save).performClick()
        assertEquals(ResultVideoActivity::class.java.name, Device.waitForStart().component!!.className)

        editor = openEditor(source.path)
        // Without the source file the save ends in save_fail.
        source.delete()
        val save = editor.findViewById<View>(R.id.edit_video_save)
        save.performClick()
        Device.waitUntil { ShadowToast.getTextOfLatestToast() == editor.getString(R.string.save_fail) }
        // Cleared so the next checks see only the second press's toasts.
        ShadowToast.reset()
        save.performClick()
        // The second press must not be turned away as too frequent: a failed run frees the button
        // for another try.
        assertNotEquals("点击过于频繁...", ShadowToast.getTextOfLatestToast())
        Device.waitUntil { ShadowToast.getTextOfLatestToast() == editor.getString(R.string.save_fail) }
    }

    @Test
    fun editorWithoutAFileShowsLoadErrorAndCloses() {
        // With no file_path extra the editor shows load_video_error and finishes.
        val editor = Robolectric.buildActivity(EditVideoActivity::class.java).setup().get()
        assertEquals(editor.getString(R.string.load_video_error), ShadowToast.getTextOfLatestToast())
        assertTrue(editor.isFinishing)
    }

    @Test
    fun resultPlaysWithTheFrameHiddenAndGoesHomeOrToMyWorks() {
        val source = video("DCIM/ReWaterMark/done.mp4")
        // Each button gets a fresh result screen, since pressing it finishes the screen.
        for ((button, target) in listOf(R.id.home_txt to MainActivity::class.java, R.id.seemy_btn to MyActivity::class.java)) {
            val result = Robolectric.buildActivity(
                ResultVideoActivity::class.java, Intent().putExtra("file_path", source.path)
            ).setup().get()
            val editView = result.findViewById<VideoEditView>(R.id.videoEditView)
            prepare(editView, source.path)
            // On the result screen every crop frame is hidden.
            assertTrue((0 until editView.childCount).map { editView.getChildAt(it) }
                .filterIsInstance<CropView>().all { it.visibility == View.GONE })
            // The play view toggles between playing and paused.
            result.findViewById<View>(R.id.edit_video_play).performClick()
            assertTrue(editView.isPlaying)
            result.findViewById<View>(R.id.edit_video_play).performClick()
            assertFalse(editView.isPlaying)

            result.findViewById<View>(button).performClick()
            val next = shadowOf(result).nextStartedActivity
            assertEquals(target.name, next.component!!.className)
            // Both targets get from=video, the value SettingsTest uses to bring up the praise
            // dialog on MainActivity.
            assertEquals("video", next.getStringExtra("from"))
            assertTrue(result.isFinishing)
        }
    }
}
