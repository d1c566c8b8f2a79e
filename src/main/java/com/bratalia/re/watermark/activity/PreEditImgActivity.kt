/*
 * Previews one image and offers delete, edit and share actions on it. initData reads the "index"
 * extra and shows either the "file_uri" or the "file_path" extra in the PhotoEditView. The three
 * action buttons all find their file by mIndex in MediaDataSource's shared imageList, not through
 * the extra that was displayed. Deleting removes the file and its list entry, then closes the
 * screen.
 */
package com.bratalia.re.watermark.activity

import android.content.Intent
import android.net.Uri
import android.widget.LinearLayout

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout

import com.dotools.umlibrary.UMPostUtils
import com.bratalia.re.watermark.R
import com.bratalia.re.watermark.base.BaseActivity
import com.bratalia.re.watermark.utils.DialogUtil
import com.bratalia.re.watermark.utils.FileUtil
import com.bratalia.re.watermark.utils.MediaDataSource
import com.bratalia.re.watermark.view.photo.PhotoEditView
import com.bratalia.re.watermark.view.photo.PhotoEditor

class PreEditImgActivity : BaseActivity() {

    private lateinit var mRootView: ConstraintLayout
    private lateinit var mToolbar: Toolbar
    private lateinit var mPhotoEditView: PhotoEditView
    private var mPhotoEditor: PhotoEditor? = null
    /**
     * Position of the shown image in MediaDataSource's imageList; it defaults to 0 when the
     * "index" extra is missing.
     */
    internal var mIndex = 0

    override fun getResLayoutId(): Int {
        return R.layout.activity_preedit_img
    }

    override fun initView() {
        mRootView = findViewById(R.id.rootView)
        mToolbar = findViewById(R.id.edit_img_toolbar)
        mToolbar.setNavigationOnClickListener { finish() }
        mPhotoEditView = findViewById(R.id.edit_img)
        findViewById<LinearLayout>(R.id.delete_layout).setOnClickListener {
            DialogUtil.showMsgDialog(this, resources.getString(R.string.delete),
                resources.getString(R.string.delete_hint), object : DialogUtil.OnBtnClickListener {
                    override fun onOkClick() {
                        // The list entry is removed only when FileUtil reports the deletion
                        // succeeded. A failed delete leaves the list and the screen unchanged.
                        if (FileUtil.deleteFile(
                                this@PreEditImgActivity,
                                MediaDataSource.getInstance().myBean.imageList!![mIndex].path!!
                            )
                        ) {
                            // removeAt shifts every later entry down by one, so index 3 becomes
                            // index 2 once index 2 is removed.
                            MediaDataSource.getInstance().myBean.imageList!!.removeAt(mIndex)
                            finish()
                            UMPostUtils.onEvent(this@PreEditImgActivity,"my_photo_delete")
                        }
                    }

                    override fun onNoClick() {
                    }
                })
        }

        findViewById<LinearLayout>(R.id.edit_layout).setOnClickListener {
            // Hands the same image's path to ReWaterImgActivity, while this screen stays open
            // beneath it.
            val intent = Intent(this, ReWaterImgActivity::class.java)
            intent.putExtra(
                "file_path",
                MediaDataSource.getInstance().myBean.imageList!![mIndex].path!!
            )
            startActivity(intent)
            UMPostUtils.onEvent(this,"my_photo_edit")
        }

        findViewById<LinearLayout>(R.id.share_layout).setOnClickListener {
            // The final false is passed through to FileUtil.share along with the image's path.
            FileUtil.share(
                this,
                MediaDataSource.getInstance().myBean.imageList!![mIndex].path!!,
                false
            )
        }
    }

    override fun initData() {
        mIndex = intent.getIntExtra("index", 0)
        mPhotoEditor = PhotoEditor.Builder(this, mPhotoEditView).build()
        // A "file_uri" extra takes precedence, and "file_path" is used only when no uri was
        // passed.
        if (intent.getStringExtra("file_uri") != null) {
            val uri: Uri = Uri.parse(intent.getStringExtra("file_uri"))
            mPhotoEditView.setImageUri(uri)
        } else {
            mPhotoEditView.setImagePath(intent.getStringExtra("file_path"))
        }

    }
}
