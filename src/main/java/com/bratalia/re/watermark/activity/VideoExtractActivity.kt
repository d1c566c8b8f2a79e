/*
 * Shows a screen with a URL text field and an extract button. It wires the toolbar's navigation to
 * close the activity and the button to test the field's text against the Android WEB_URL pattern.
 * initData is empty, so everything is set up in initView.
 */
package com.bratalia.re.watermark.activity

import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.EditText

import androidx.appcompat.widget.Toolbar

import com.bratalia.re.watermark.R
import com.bratalia.re.watermark.base.BaseActivity

class VideoExtractActivity : BaseActivity() {

    private lateinit var mToolbar : Toolbar
    private lateinit var mButton : Button
    private lateinit var mEditText : EditText

    override fun getResLayoutId() = R.layout.activity_video_extract

    override fun initView() {
        mToolbar = findViewById(R.id.video_extract_toolbar)
        mButton = findViewById(R.id.extract_btn)
        mEditText = findViewById(R.id.url_edit_text)

        mToolbar.setNavigationOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })

        mButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                Patterns.WEB_URL.matcher(mEditText.text.toString()).matches()
            }

        })
    }

    override fun initData() {

    }
}
