/*
 * Shows a finished image and offers ways to leave the page. initData builds a PhotoEditor on the
 * view and loads the image from the "file_uri" extra if present, or else from "file_path". The
 * home text returns to MainActivity and the mine button opens MyActivity; each passes from=image
 * and finishes this page. The toolbar's navigation simply finishes.
 */
package com.bratalia.re.watermark.activity

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.bratalia.re.watermark.R
import com.bratalia.re.watermark.base.BaseActivity
import com.bratalia.re.watermark.view.photo.PhotoEditView
import com.bratalia.re.watermark.view.photo.PhotoEditor

class ResultImgActivity : BaseActivity() {
    private lateinit var mRootView: ConstraintLayout
    private lateinit var mToolbar: Toolbar
    private lateinit var mPhotoEditView: PhotoEditView
    private lateinit var mPhotoEditor: PhotoEditor

    override fun getResLayoutId(): Int {
        return R.layout.activity_result_img
    }

    override fun initView() {
        mRootView = findViewById(R.id.rootView)
        mToolbar = findViewById(R.id.edit_img_toolbar)
        mToolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })
        mPhotoEditView = findViewById(R.id.edit_img)
        val homeBtn: TextView = findViewById(R.id.home_txt)
        homeBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(this@ResultImgActivity, MainActivity::class.java)
                // CLEAR_TOP brings an existing MainActivity instance in the task to the front and
                // closes the activities stacked above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // Tells the receiving activity that it was reached from the image flow.
                intent.putExtra("from", "image")
                startActivity(intent)
                finish()
            }
        })

        val mineBtn = findViewById<Button>(R.id.seemy_btn)
        mineBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(this@ResultImgActivity,  MyActivity::class.java)
                intent.putExtra("from", "image")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                finish()
            }
        })
    }

    override fun initData() {
        // The editor is built, but no edit mode is set here, so the image is only displayed.
        mPhotoEditor = PhotoEditor.Builder(this, mPhotoEditView).build()
        // A URI is passed straight to the view. Unlike the watermark page, it is not converted to
        // a file path first.
        if (intent.getStringExtra("file_uri") != null) {
            val uri = Uri.parse(intent.getStringExtra("file_uri"))
            mPhotoEditView.setImageUri(uri)
        } else {
            mPhotoEditView.setImagePath(intent.getStringExtra("file_path"))
        }
    }
}
