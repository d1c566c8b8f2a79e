package com.bratalia.re.watermark

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The app's start here, with Robolectric as the device (README: "Start the app"): App is created,
 * SplashActivity is launched, the permissions are granted as a user would, and MainActivity shows.
 * Its screen is written to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
class DeviceStart {

    @Test
    fun start() {
        Device.setUp(grant = false)
        val main = Device.launch(grant = true)
        Device.idle(1000)
        val root = main.window.decorView
        val screen = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(screen))
        File("target/main-screen.png").outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Reached ${main.javaClass.simpleName}: " + Device.texts(root).filter { it.isNotBlank() })
        println("Screen written to target/main-screen.png")
    }
}
