/*
 * Shows a feedback form. The text field gets focus and the soft keyboard opens shortly after
 * creation, and a watcher keeps a character counter current. Submit sends non-empty text, prefixed
 * with the device maker and model, as a "feedback" event through UMPostUtils and then closes the
 * screen.
 */
package com.bratalia.re.watermark.activity

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.dotools.umlibrary.UMPostUtils
import com.bratalia.re.watermark.R

import java.util.HashMap

class FeedbackActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        findViewById<ImageView>(R.id.back_img).setOnClickListener(View.OnClickListener {
            finish()
        })
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        findViewById<EditText>(R.id.edit_feedback).isFocusable = true
        findViewById<EditText>(R.id.edit_feedback).isFocusableInTouchMode = true
        findViewById<EditText>(R.id.edit_feedback).requestFocus()
        // The 500 ms delay gives the window time to gain focus before the keyboard is requested,
        // since showSoftInput has no effect on a view that is not yet focused.
        Handler().postDelayed(Runnable {
            val manager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            manager.showSoftInput(findViewById<EditText>(R.id.edit_feedback), 0)
        }, 500)
        findViewById<EditText>(R.id.edit_feedback).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Shows length/200, for example "12/200"; a null s prints "null/200". The 200 is
                // display only, and this watcher does not limit input.
                findViewById<TextView>(R.id.num_txt).text = "${s?.length}/200"
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        findViewById<Button>(R.id.submit_btn).setOnClickListener(View.OnClickListener {
            val adv = findViewById<EditText>(R.id.edit_feedback).text.toString()
            // isEmpty rejects only zero-length text, so whitespace-only input is still submitted.
            // The toast and finish follow postFeedback directly, without waiting for any result.
            if (!TextUtils.isEmpty(adv)) {
                postFeedback(adv)
                Toast.makeText(this@FeedbackActivity, "提交成功", Toast.LENGTH_LONG).show()
                finish()
            } else {
                Toast.makeText(this@FeedbackActivity, "请输入您的意见或建议", Toast.LENGTH_LONG).show()
            }
        })
    }

    private fun postFeedback(adv: String) {
        val map: MutableMap<String, String> = HashMap()
        // The value is maker-model, a colon, then the text: MANUFACTURER "m", MODEL "x" and text
        // "hi" give "m-x:hi".
        map["feedback"] = "$phoneInfo:$adv"
        UMPostUtils.onEventMap(this@FeedbackActivity, "feedback", map)
    }

    //手机信息
    val phoneInfo: String
        get() = "${Build.MANUFACTURER}-${Build.MODEL}"

    override fun onResume() {
        super.onResume()
        UMPostUtils.onActivityResume(this@FeedbackActivity)
    }

    override fun onPause() {
        super.onPause()
        UMPostUtils.onActivityPause(this@FeedbackActivity)
    }
}
