/*
 * Starts the app with permissions denied and checks that App registers itself as App.instance,
 * that its SDK initializers log, and that the main screen is reached whether or not permissions
 * are granted. Without permissions, a card click only requests them; once they are granted, the
 * same click opens the picker.
 */
package com.bratalia.re.watermark

import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import com.bratalia.re.watermark.activity.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Before
    fun setUp() = Device.setUp(grant = false)

    @Test
    fun appStartsItsSdksAndSplashOpensTheMainScreen() {
        assertSame(Device.app, App.instance)
        // SDK start-up is observed only through the UMPostUtils and SMHolder log tags.
        assertTrue(ShadowLog.getLogsForTag("UMPostUtils").any { it.msg.startsWith("init") })
        assertTrue(ShadowLog.getLogsForTag("SMHolder").isNotEmpty())
        val main = Device.launch(grant = true)
        for (id in listOf(R.id.galleryCardView, R.id.videoCardView, R.id.myWorkCardView, R.id.setting_txt)) {
            assertTrue(main.findViewById<View>(id).isShown)
        }
    }

    @Test
    fun deniedPermissionsStillReachTheMainScreen() {
        val main = Device.launch(grant = false)
        assertTrue(main.findViewById<View>(R.id.galleryCardView).isShown)
    }

    @Test
    fun mainScreenCardsAskForPermissionsFirst() {
        val main = Device.launch(grant = false)
        // Keeps the last permission request before the click, so a new request shows up as a
        // different value.
        val before = shadowOf(main).lastRequestedPermission
        main.findViewById<View>(R.id.galleryCardView).performClick()
        assertNotSame(before, shadowOf(main).lastRequestedPermission)
        // Drains started intents until the queue returns null. Each must be a permission request,
        // so no picker was opened.
        val started = generateSequence { shadowOf(main).nextStartedActivity }.map { it.action }.toList()
        assertTrue(started.all { it == PackageManager.ACTION_REQUEST_PERMISSIONS })

        // Grants the full permission set, after which the gallery card opens the picker and the
        // settings text opens settings.
        shadowOf(Device.app).grantPermissions(*Device.permissions)
        main.findViewById<View>(R.id.galleryCardView).performClick()
        assertEquals(Intent.ACTION_PICK, shadowOf(main).nextStartedActivityForResult.intent.action)
        main.findViewById<View>(R.id.setting_txt).performClick()
        assertEquals(SettingActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
