/*
 * Hosts MainFragment as the main screen and shows the agreement dialog one second after start
 * until the user accepts it. It also opens the app-market dialog when the activity is reached with
 * a "from" extra of "video" or "image".
 */
package com.bratalia.re.watermark.activity

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Process

import com.dotools.privacy.AgreementDialog
import com.bratalia.re.watermark.R
import com.bratalia.re.watermark.base.BaseActivity
import com.bratalia.re.watermark.fragment.MainFragment
import com.bratalia.re.watermark.utils.DialogUtil
import com.bratalia.re.watermark.utils.PreferencesUtil

class MainActivity : BaseActivity() {

    override fun getResLayoutId(): Int = R.layout.activity_main

    override fun initView() {
        Handler().postDelayed(
            Runnable {
                // The preference defaults to true when absent, and only onOkClick stores false, so
                // declining lets the dialog appear again on a later start.
                if (PreferencesUtil.getBoolean("isFirstAgreement", true)) {
                    AgreementDialog(this@MainActivity).setOkClick(object :
                        AgreementDialog.OnBtnClickListener {
                        override fun onOkClick() {
                            PreferencesUtil.saveValue("isFirstAgreement", false)
                        }

                        override fun onUnOKClick() {

                        }
                    }).show()
                }
            }, 1000
        )
    }

    override fun initData() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, MainFragment.newInstance())
            .commit()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Kotlin's String?.equals handles null, so a missing extra or intent compares as false.
        // This checks the new intent, while getIntent() in onResume still returns the starting
        // intent unless setIntent is called.
        if (intent?.getStringExtra("from").equals("video") || intent?.getStringExtra("from")
                .equals("image")
        ) {
            DialogUtil.showAppMarketDialog(this)
        }
    }

    override fun onResume() {
        super.onResume()
        if (intent?.getStringExtra("from").equals("video") || intent?.getStringExtra("from")
                .equals("image")
        ) {
            DialogUtil.showAppMarketDialog(this)
        }
    }

    fun killApp() {
        val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val list = am.runningAppProcesses
        // Other listed processes are killed first and this process last, since nothing after
        // killing itself would run.
        for (process in list) {
            if (process.pid != Process.myPid()) { // 先跳过自己所在的进程
                Process.killProcess(process.pid)
            }
        }

        // 杀死自己
        Process.killProcess(Process.myPid())
    }
}
