/*
 * Builds the settings screen from four parts: three rows that each open their own screen (privacy
 * policy, feedback, user agreement), a toolbar whose navigation closes the activity, and a label
 * with the installed version name. All of this work happens in initView, and initData is empty.
 */
package com.bratalia.re.watermark.activity

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.dotools.privacy.AgreementActivity
import com.dotools.privacy.PrivacyPolicyActivity
import com.bratalia.re.watermark.R
import com.bratalia.re.watermark.base.BaseActivity

class SettingActivity : BaseActivity() {
    override fun getResLayoutId() = R.layout.activity_setting

    override fun initView() {

        /**设置隐私协议*/
        findViewById<LinearLayout>(R.id.yinsi_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Each row only starts its target activity and leaves this one on the stack, so
                // back returns here.
                startActivity(Intent(this@SettingActivity, PrivacyPolicyActivity::class.java))
            }
        })

        /**设置反馈*/
        findViewById<LinearLayout>(R.id.feedback_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
            startActivity(Intent(this@SettingActivity, FeedbackActivity::class.java))
            }
        })

        /**设置用户协议*/
        findViewById<LinearLayout>(R.id.xieyi_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@SettingActivity, AgreementActivity::class.java))
            }
        })

        val mToolbar = findViewById<Toolbar>(R.id.my_toolbar)
        mToolbar.setNavigationOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })

        val versionNameTxt = findViewById<TextView>(R.id.versoinName)
        // Reads versionName from the package manager entry for this app's own package with flags
        // 0, so the label follows the installed build rather than a string resource.
        versionNameTxt.text = packageManager.getPackageInfo(packageName,0).versionName
    }

    override fun initData() {
    }
}
