/*
 * Displays an image so the user can remove a watermark from a selected area. initData takes the
 * image path from the "file_uri" extra, resolved to a file path, or else from the "file_path"
 * extra. If BitmapUtil reports the image as rotated, rotateTask first writes a scaled copy to a
 * new file and shows that copy; otherwise the image is shown directly. Either way the editor then
 * enters select-edit mode. Tapping the save text runs PhotoEditor.saveBitmapAsFile, whose
 * callbacks drive a progress dialog and, on success, hand the saved path to EditImgActivity.
 * rotatedPath links the copy to delForwardFile, which deletes it on every exit path.
 */
package com.bratalia.re.watermark.activity

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomnavigation.LabelVisibilityMode
import com.bratalia.re.watermark.R
import com.bratalia.re.watermark.base.BaseActivity
import com.bratalia.re.watermark.utils.BitmapUtil
import com.bratalia.re.watermark.utils.ContentResolverUtil
import com.bratalia.re.watermark.utils.DialogUtil
import com.bratalia.re.watermark.utils.FileUtil
import com.bratalia.re.watermark.view.photo.PhotoEditView
import com.bratalia.re.watermark.view.photo.PhotoEditor

/**
 * 图片去水印页
 */
class ReWaterImgActivity : BaseActivity() {
    private val mConstraintSet = ConstraintSet()
    private lateinit var mRootView: ConstraintLayout
    private lateinit var mToolbar: Toolbar
    private lateinit var mPhotoEditView: PhotoEditView
    private lateinit var mNavigation: BottomNavigationView
    private lateinit var mSaveTxt: TextView
    internal lateinit var mPhotoEditor: PhotoEditor
    /**
     * Blocks a second save while one is in progress. Only onFailure clears it; on success the
     * activity finishes, so the flag stays set.
     */
    var isRewaterIng = false
    /**
     * Stays empty unless rotateTask has written a temporary copy, and an empty value means
     * delForwardFile has nothing to delete.
     */
    private var rotatedPath = ""

    override fun getResLayoutId(): Int {
        return R.layout.activity_edit_img
    }

    override fun initView() {
        mToolbar = findViewById(R.id.edit_img_toolbar)
        mToolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Removes the temporary rotated copy before leaving through the toolbar.
                delForwardFile()
                finish()
            }
        })
        mRootView = findViewById(R.id.rootView)
        mPhotoEditView = findViewById(R.id.edit_img)
        mNavigation = findViewById(R.id.edit_navigation)
        mSaveTxt = findViewById(R.id.edit_img_save)
        // This page only uses the save text, relabelled as "next step", so the bottom navigation
        // and the tools layout are hidden.
        mNavigation.visibility = View.GONE
        mSaveTxt.setText(R.string.next_step)
        val nameTv = findViewById<TextView>(R.id.top_title)
        nameTv.setText(R.string.remove_water)
        val layout = findViewById<RelativeLayout>(R.id.edit_tools_layout)
        layout.visibility = View.GONE
        mConstraintSet.clone(mRootView)
    }

    override fun initData() {
        // 始终显示标签
        mNavigation.labelVisibilityMode = LabelVisibilityMode.LABEL_VISIBILITY_LABELED
        mSaveTxt.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Ignores repeated taps until the current save ends in failure or the page closes.
                if (isRewaterIng) {
                    Toast.makeText(applicationContext, "点击过于频繁...", Toast.LENGTH_LONG).show()
                    return
                }
                isRewaterIng = true
                // Each callback wraps its UI work in a Runnable passed to post or postDelayed,
                // instead of touching views directly inside the callback.
                mPhotoEditor.saveBitmapAsFile(object : PhotoEditor.OnSaveBitmapListener {
                    override fun onReady() {
                        val action = Runnable {
                            val textLoading = resources.getString(R.string.rewatering)
                            DialogUtil.showProgressDialog(this@ReWaterImgActivity, textLoading)
                        }
                        post(action)
                    }

                    override fun onSuccess(imagePath: String) {
                        val action = Runnable {
                            DialogUtil.dialogDismiss()
                            Toast.makeText(
                                this@ReWaterImgActivity,
                                resources.getText(R.string.save_success),
                                Toast.LENGTH_SHORT
                            ).show()
                            //保存成功后展示图片
                            val intent =
                                Intent(this@ReWaterImgActivity, EditImgActivity::class.java)
                            intent.putExtra("file_path", imagePath)
                            Log.e("ttyy", "rewater out:$imagePath")
                            startActivity(intent)
                            finish()
                            // Deletes the temporary copy once EditImgActivity has been given the
                            // result path.
                            delForwardFile()
                        }
                        // The dialog dismissal, the toast and the navigation run 1000 ms after
                        // success is reported.
                        postDelayed(action, 1000)
                    }

                    override fun onFailure() {
                        val action = Runnable {
                            // Clearing the flag lets the user tap save again after a failure.
                            isRewaterIng = false
                            DialogUtil.dialogDismiss()
                            Toast.makeText(
                                this@ReWaterImgActivity,
                                resources.getText(R.string.save_fail),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        post(action)
                    }
                })
            }
        })
        // The click listener above reads mPhotoEditor only when a tap happens, so building the
        // editor here, after setting the listener, still works.
        mPhotoEditor = PhotoEditor.Builder(this, mPhotoEditView).build()
        var imgPath: String
        // "file_uri" takes precedence and is resolved to a file path through ContentResolverUtil.
        // Only when it is absent is "file_path" used.
        if (intent.getStringExtra("file_uri") != null) {
            val uri = Uri.parse(intent.getStringExtra("file_uri"))
            imgPath = ContentResolverUtil.getImageFilePath(this, uri)
        } else {
            imgPath = intent.getStringExtra("file_path")
        }
        // For a rotated image, display and select mode wait until rotateTask's onPostExecute has
        // run.
        if (BitmapUtil.getIsRotateByImagePath(imgPath)) { //是否旋转过图片
            rotateTask(imgPath).execute()
        } else {
            mPhotoEditView.setImagePath(imgPath)
            mPhotoEditor.setSelectEditMode()
            Toast.makeText(this@ReWaterImgActivity, "去除选框内水印", Toast.LENGTH_LONG).show()
        }
    }

    //删除旋转后生成的临时图片
    fun delForwardFile() {
        try {
            // A failed deletion is caught and ignored, so cleanup never stops the page from
            // closing.
            if (!TextUtils.isEmpty(rotatedPath)) {
                FileUtil.deleteFile(this@ReWaterImgActivity, rotatedPath)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The back key also cleans up the temporary copy, after the default back handling.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        delForwardFile()
    }

    /**
     * Loads the image at path, scales it with BitmapUtil.scaleImage(bm, 1500, true) and saves it
     * under waterMarkPATH with a new name. path is then reassigned to that new file, which
     * onPostExecute reads.
     */
    inner class rotateTask(var path: String) : AsyncTask<String, Int, String>() {

        protected override fun onPreExecute() {
            val textLoading = "加载中..."
            post(Runnable { DialogUtil.showProgressDialog(this@ReWaterImgActivity, textLoading) })
        }

        override fun doInBackground(vararg params: String): String {
            var bm: Bitmap? = BitmapUtil.getImage(path)
            bm = BitmapUtil.scaleImage(bm, 1500, true)
            // A path containing ".gif" anywhere, for example "/x/a.gif", gets a gif-style new
            // name. Every other path gets an image name.
            if ((path.indexOf(".gif") != -1)) {
                path = FileUtil.waterMarkPATH + FileUtil.getNewGifName()
            } else {
                path = FileUtil.waterMarkPATH + FileUtil.getNewImgName()
            }
            BitmapUtil.saveBitmap(this@ReWaterImgActivity, bm, path)
            return path
        }

        override fun onPostExecute(result: String) {
            // Records the new file so delForwardFile can remove it when the page is left.
            rotatedPath = path
            mPhotoEditView.setImagePath(path)
            mPhotoEditor.setSelectEditMode()
            DialogUtil.dialogDismiss()
            Toast.makeText(this@ReWaterImgActivity, "去除选框内水印", Toast.LENGTH_LONG).show()
        }

        override fun onCancelled() {}
    }
}
