/*
 * Base class for activities. onCreate sets the subclass layout, then calls initView and then
 * initData, in that order. It offers a main-looper Handler whose posts are tagged with the
 * activity, so onDestroy can drop them. It also keeps a one-slot callback for activity results,
 * keyed by a random request code. Font scale is pinned to 1 in getResources, the keyboard is
 * hidden on finish, and resume and pause are reported to UMPostUtils for page statistics.
 */
package com.bratalia.re.watermark.base

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AppCompatActivity

import com.dotools.umlibrary.UMPostUtils

import kotlin.random.Random

/**
 * Activity 基类
 */
abstract class BaseActivity : AppCompatActivity() {

    protected val pers=arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE);

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set first so that initView can look up views in it.
        setContentView(getResLayoutId())
        initView()
        initData()
    }

    abstract fun getResLayoutId(): Int
    abstract fun initView()
    abstract fun initData()

    val decorView: View
        get() = window.decorView

    override fun finish() {
        // The keyboard is hidden before super.finish, while the focused view still has its window
        // token.
        hideSoftKeyboard()
        super.finish()
    }

    private val HANDLER = Handler(Looper.getMainLooper())
    fun post(r: Runnable): Boolean {
        return postDelayed(r, 0)
    }

    fun postDelayed(r: Runnable, delayMillis: Long): Boolean {
        var delayMillis = delayMillis
        // Negative delays are clamped, so a delay of -50 becomes 0 and the runnable is scheduled
        // at the current uptime.
        if (delayMillis < 0) {
            delayMillis = 0
        }
        return postAtTime(r, SystemClock.uptimeMillis() + delayMillis)
    }

    fun postAtTime(r: Runnable, uptimeMillis: Long): Boolean {
        // The activity is passed as the token, which lets removeCallbacksAndMessages(this) in
        // onDestroy cancel everything posted through these helpers.
        return HANDLER.postAtTime(r, this, uptimeMillis)
    }

    /**
     * 关闭软键盘
     */
    private fun hideSoftKeyboard() {
        // 获取当前焦点
        val currentFocus = currentFocus
        if (currentFocus != null) {
            (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(currentFocus.windowToken, 0)
        }
    }

    /**
     * 设置活动结果
     */
    fun finishResult() {
        finishResult(Activity.RESULT_OK)
    }

    /**
     * 设置活动结果
     */
    fun finishResult(resultCode: Int) {
        finishResult(resultCode, null)
    }

    fun finishResult(resultCode: Int, data: Intent?) {
        setResult(resultCode, data)
        finish()
    }

    /**
     * 启动活动并获取结果
     */
    fun startActivityForResult(cls: Class<out Activity?>, callback: ActivityResultCallback) {
        startActivityForResult(Intent(this, cls), callback)
    }

    fun startActivityForResult(intent: Intent, callback: ActivityResultCallback) {
        startActivityForResult(intent, null, callback)
    }

    fun startActivityForResult(
        intent: Intent,
        options: Bundle?,
        callback: ActivityResultCallback
    ) {
        // Only one result callback can be pending, so a second call made before the first result
        // arrives throws.
        if (mActivityCallback != null) {
            throw IllegalArgumentException("Error, The callback is not over yet")
        }
        // 保存回调
        mActivityCallback = callback

        // 随机生成请求码
        mActivityRequestCode = Random.nextInt(255)
        // The request code comes from Random.nextInt(255), so it is in the range 0 to 254.
        // onActivityResult compares incoming codes against it.
        startActivityForResult(intent, mActivityRequestCode, options)
    }

    private var mActivityCallback: ActivityResultCallback? = null
    private var mActivityRequestCode = 0

    interface ActivityResultCallback {
        fun onActivityResult(resultCode: Int, data: Intent?)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A result whose request code does not match goes to super, and the pending callback stays
        // set.
        if (mActivityCallback != null && mActivityRequestCode == requestCode) {
            // 如果设置了回调，并且请求码一致，就将结果派发下去
            mActivityCallback!!.onActivityResult(resultCode, data)
            // Clearing the slot allows the next startActivityForResult call.
            mActivityCallback = null
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        HANDLER.removeCallbacksAndMessages(this)
    }

    override fun getResources(): Resources {
        val res = super.getResources() // 获得res资源对象

        if (res != null) {
            val config = res.configuration // 获得设置对象

            // A system font scale such as 1.3 is reset to 1 on every lookup, so text sizes ignore
            // the user's font setting. The configuration is updated only when the scale differs.
            if (config.fontScale != 1f) {
                config.fontScale = 1f

                res.updateConfiguration(config, res.displayMetrics)
            }
        }

        return res
    }
    /**
     * 页面统计
     */
    override fun onResume() {
        super.onResume()
        UMPostUtils.onActivityResume(this)
    }

    override fun onPause() {
        super.onPause()
        UMPostUtils.onActivityPause(this)
    }
}
