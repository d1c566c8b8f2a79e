package com.bratalia.re.watermark

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.bratalia.re.watermark.activity.MainActivity
import com.bratalia.re.watermark.activity.SplashActivity
import com.bratalia.re.watermark.utils.MediaDataSource
import com.bratalia.re.watermark.utils.PreferencesUtil
import devicemedia.MediaProvider
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.time.Duration

/**
 * Plays the device for the app under Robolectric: one external storage folder for the whole run
 * (FileUtil keeps its path), the media provider stand-in, the user's answers to permission
 * requests, and the main looper driven while the app's worker threads run.
 */
object Device {
    val storage: File = File("target/device-storage").absoluteFile
    val permissions = arrayOf(
        "android.permission.READ_EXTERNAL_STORAGE",
        "android.permission.WRITE_EXTERNAL_STORAGE",
        "android.permission.READ_PHONE_STATE"
    )
    val app get() = RuntimeEnvironment.getApplication()

    fun setUp(grant: Boolean = true) {
        storage.deleteRecursively()
        storage.mkdirs()
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath())
        Robolectric.setupContentProvider(MediaProvider::class.java, "media")
        // Robolectric's native graphics look up their JNI classes on first use; a first use on one
        // of Glide's decoder threads aborts the JVM, so it happens here, on the test's thread.
        val warmUp = savePng(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), "warm-up.png")
        warmUp.inputStream().use { BitmapFactory.decodeFileDescriptor(it.fd) }
        warmUp.delete()
        if (grant) shadowOf(app).grantPermissions(*permissions)
        PreferencesUtil.clear()
        // a new process: the app's singletons hold nothing yet
        MediaDataSource.getInstance().myBean.imageList = null
        MediaDataSource.getInstance().myBean.videoList = null
    }

    /** Launches the app as the launcher does and answers its permission request. */
    fun launch(grant: Boolean): MainActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val request = shadowOf(splash).lastRequestedPermission
        if (grant) shadowOf(app).grantPermissions(*request.requestedPermissions)
        val answer = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        splash.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { answer })
        val intent = waitForStart()
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    fun idle(millis: Long = 0) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    fun waitUntil(timeoutMillis: Long = 60000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            idle(50)
            Thread.sleep(20)
        }
    }

    /** The next activity of the app's that is started, waiting for the app's worker threads. */
    fun waitForStart(): Intent {
        var intent: Intent? = null
        waitUntil {
            intent = shadowOf(app).nextStartedActivity
            intent != null && intent!!.action != PackageManager.ACTION_REQUEST_PERMISSIONS
        }
        return intent!!
    }

    fun navigateUp(toolbar: Toolbar) {
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
    }

    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun file(path: String): File = File(storage, path).also { it.parentFile!!.mkdirs() }

    fun savePng(bitmap: Bitmap, path: String): File =
        file(path).also { f -> f.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }

    fun readBitmap(path: String): Bitmap = BitmapFactory.decodeFile(path)

    /** Debian's ffmpeg, as the tests use it to make and read videos. */
    fun ffmpeg(vararg args: String) {
        val process = ProcessBuilder("ffmpeg", "-v", "error", "-y", *args).redirectErrorStream(true).start()
        val output = process.inputStream.readBytes()
        check(process.waitFor() == 0) { String(output) }
    }
}
