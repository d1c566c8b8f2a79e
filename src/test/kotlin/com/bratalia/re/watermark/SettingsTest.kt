/*
 * Checks the first-run agreement, the settings and feedback screens, the praise dialog and the
 * video extract screen by clicking views and reading Robolectric's records of dialogs, toasts,
 * logs and started activities. main() clears the recorded alert dialogs before each MainActivity
 * it builds, so latestDialog() sees only what that launch showed. Values saved through
 * PreferencesUtil carry over between launches within a test, and the agreement and praise cases
 * depend on that.
 */
package com.bratalia.re.watermark

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.bratalia.re.watermark.activity.FeedbackActivity
import com.bratalia.re.watermark.activity.MainActivity
import com.bratalia.re.watermark.activity.SettingActivity
import com.bratalia.re.watermark.activity.VideoExtractActivity
import com.bratalia.re.watermark.utils.PreferencesUtil
import com.dotools.privacy.AgreementActivity
import com.dotools.privacy.PrivacyPolicyActivity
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @Before
    fun setUp() = Device.setUp()

    private fun main(from: String? = null): MainActivity {
        ShadowAlertDialog.reset()
        val intent = Intent().apply { if (from != null) putExtra("from", from) }
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    private fun latestDialog(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()

    /**
     * Clicks a dialog button, then lets the work the click queued run before the caller checks the
     * outcome.
     */
    private fun press(dialog: AlertDialog, button: Int) {
        dialog.getButton(button).performClick()
        Device.idle()
    }

    @Test
    fun agreementShowsAfterASecondUntilAccepted() {
        main()
        // Nothing at 900 ms and a dialog at 1000 ms: the agreement appears one second after
        // launch.
        Device.idle(900)
        assertNull(latestDialog())
        Device.idle(100)
        // Declining leaves isFirstAgreement true, so the next launch asks again.
        press(latestDialog()!!, AlertDialog.BUTTON_NEGATIVE)
        assertTrue(PreferencesUtil.getBoolean("isFirstAgreement", true))

        main()
        Device.idle(1000)
        // Accepting clears the flag, and the third launch shows no dialog.
        press(latestDialog()!!, AlertDialog.BUTTON_POSITIVE)
        assertFalse(PreferencesUtil.getBoolean("isFirstAgreement", true))

        main()
        Device.idle(1000)
        assertNull(latestDialog())
    }

    @Test
    fun settingsShowTheVersionAndOpenTheirPages() {
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        assertEquals("1.0.1", settings.findViewById<TextView>(R.id.versoinName).text.toString())
        // Each row must start its own page. nextStartedActivity takes one start per click, so the
        // rows are checked one at a time.
        for ((row, page) in listOf(
            R.id.yinsi_layout to PrivacyPolicyActivity::class.java,
            R.id.xieyi_layout to AgreementActivity::class.java,
            R.id.feedback_layout to FeedbackActivity::class.java
        )) {
            settings.findViewById<View>(row).performClick()
            assertEquals(page.name, shadowOf(settings).nextStartedActivity.component!!.className)
        }
        Device.navigateUp(settings.findViewById(R.id.my_toolbar))
        assertTrue(settings.isFinishing)
    }

    @Test
    fun feedbackCountsAndSendsWithThePhonesModelButRefusesEmpty() {
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        // With empty text a toast asks for input and the screen stays open.
        feedback.findViewById<View>(R.id.submit_btn).performClick()
        assertEquals("请输入您的意见或建议", ShadowToast.getTextOfLatestToast())
        assertFalse(feedback.isFinishing)

        feedback.findViewById<EditText>(R.id.edit_feedback).setText("很好用")
        // The counter shows typed characters over a limit of 200; three characters give 3/200.
        assertEquals("3/200", feedback.findViewById<TextView>(R.id.num_txt).text.toString())
        feedback.findViewById<View>(R.id.submit_btn).performClick()
        // The sent feedback is seen only in the UMPostUtils log: manufacturer and model joined by
        // a dash, then a colon and the text.
        val sent = "onEventMap feedback {feedback=${Build.MANUFACTURER}-${Build.MODEL}:很好用}"
        assertTrue(ShadowLog.getLogsForTag("UMPostUtils").any { it.msg == sent })
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())
        assertTrue(feedback.isFinishing)
    }

    @Test
    fun praiseDialogAtMostOnceADayUntilDeclined() {
        // Marks the agreement as accepted, so the only dialog on launch can be the praise dialog.
        PreferencesUtil.saveValue("isFirstAgreement", false)
        main(from = "image")
        val first = latestDialog()!!
        assertTrue(first.isShowing)
        press(first, AlertDialog.BUTTON_NEUTRAL)

        // A second return on the same day shows nothing.
        main(from = "video")
        assertNull(latestDialog())

        // show_market_lasttime is kept in seconds; setting it 24 h back makes the next return
        // eligible again.
        val yesterday = System.currentTimeMillis() / 1000 - 24 * 3600
        PreferencesUtil.saveValue("show_market_lasttime", yesterday)
        val activity = main(from = "video")
        val again = latestDialog()!!
        // Complain opens the feedback screen.
        press(again, AlertDialog.BUTTON_NEGATIVE)
        assertEquals(FeedbackActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        PreferencesUtil.saveValue("show_market", true)
        PreferencesUtil.saveValue("show_market_lasttime", yesterday)
        main(from = "image")
        val list = latestDialog()!!.listView
        // Ticks the single list item, the don't-show-again box, then closes. Even with the time
        // set a day back, no dialog returns.
        list.performItemClick(list.getChildAt(0), 0, 0)
        press(latestDialog()!!, AlertDialog.BUTTON_NEUTRAL)
        PreferencesUtil.saveValue("show_market_lasttime", yesterday)
        main(from = "image")
        assertNull(latestDialog())
    }

    @Test
    fun videoExtractScreenIsDeclaredAndOpens() {
        val info = Device.app.packageManager.getActivityInfo(ComponentName(Device.app, VideoExtractActivity::class.java), 0)
        // The extract screen must be declared exported, then it opens, takes a URL and is left
        // through its toolbar.
        assertTrue(info.exported)
        val extract = Robolectric.buildActivity(VideoExtractActivity::class.java).setup().get()
        extract.findViewById<EditText>(R.id.url_edit_text).setText("https://example.com/v.mp4")
        extract.findViewById<View>(R.id.extract_btn).performClick()
        Device.navigateUp(extract.findViewById(R.id.video_extract_toolbar))
        assertTrue(extract.isFinishing)
    }
}
