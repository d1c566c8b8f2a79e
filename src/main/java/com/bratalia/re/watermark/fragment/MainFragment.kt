/*
 * Home screen with four click targets that lead to picking an image, opening the video album, the
 * user's works screen or settings. Image and video actions first pass through checkPermissions,
 * which on Android 6.0 and later requests storage and phone-state access and blocks the action
 * until all of it is held. A picked item comes back through onActivityResult, which takes a
 * persistable read grant on the returned URI and then branches on the request code. For images,
 * checkFilePathIsSpace decides whether ReWaterImgActivity gets the content URI itself or a file
 * path in the watermark directory; for videos, the URI is resolved to a file path for
 * EditVideoActivity.
 */
package com.bratalia.re.watermark.fragment

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView

import com.dotools.umlibrary.UMPostUtils
import com.bratalia.re.watermark.R
import com.bratalia.re.watermark.activity.EditVideoActivity
import com.bratalia.re.watermark.activity.MyActivity
import com.bratalia.re.watermark.activity.ReWaterImgActivity
import com.bratalia.re.watermark.activity.SettingActivity
import com.bratalia.re.watermark.activity.VideoAlbumActivity
import com.bratalia.re.watermark.base.BaseFragment
import com.bratalia.re.watermark.utils.BitmapUtil
import com.bratalia.re.watermark.utils.ContentResolverUtil
import com.bratalia.re.watermark.utils.FileUtil
import com.tools.permissions.library.DOPermissions

class MainFragment : BaseFragment(), View.OnClickListener, DOPermissions.DOPermissionsCallbacks {

    /**
     * Most recent URI returned by a picker; set in onActivityResult before it is used for the
     * persistable grant and the image branch.
     */
    private var uri: Uri? = null

    override fun getResLayoutId(): Int = R.layout.fragment_main

    /**
     * Requested as one batch; checkPermissions lets an action go ahead only when all three are
     * held.
     */
    protected val pers = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
    /**
     * Request codes compared with requestCode in onActivityResult to choose the video branch or,
     * for anything else, the image branch.
     */
    private val PICK_IMG = 10
    private val PICK_VIDEO = 20

    /**
     * This fragment is the one click handler for the three cards and the settings text, and
     * onClick dispatches by view id.
     */
    override fun initView() {
        contentView.findViewById<CardView>(R.id.galleryCardView).setOnClickListener(this)
        contentView.findViewById<CardView>(R.id.videoCardView).setOnClickListener(this)
        contentView.findViewById<CardView>(R.id.myWorkCardView).setOnClickListener(this)
        contentView.findViewById<TextView>(R.id.setting_txt).setOnClickListener(this)
    }

    override fun initData() {
        // Prompts for permissions as soon as the data step runs, before the user taps anything.
        checkPermissions()
    }

    /**
     * Returns true when the action may go ahead. Below Android 6.0 it is always true; otherwise,
     * if any permission is missing, it starts a request with code 111 and returns false, so the
     * caller skips the action and the user must tap again after granting.
     */
    private fun checkPermissions(): Boolean {

        var hasPermission = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!DOPermissions.getInstance().hasPermission(mContext, *pers)) {
                DOPermissions.getInstance().getPermissions(this, "运行程序需要权限", 111, *pers)
                hasPermission = false
            }
        }
        return hasPermission
    }

    override fun onClick(v: View) {
        when (v.id) {
            //相册点击事件
            R.id.galleryCardView -> {
                if (checkPermissions()) {
                    choose(false)
                }
                // The analytics event is sent whether or not the permission check let the picker
                // open.
                UMPostUtils.onEvent(activity!!, "fp_photo_click")
            }
            //视频点击事件
            R.id.videoCardView -> {
                if (checkPermissions()) {
                    choose(true)
                }
                UMPostUtils.onEvent(activity!!, "fp_video_click")
            }
            //我的点击事件
            R.id.myWorkCardView -> {
                startActivity(Intent(mContext, MyActivity::class.java))
                UMPostUtils.onEvent(activity!!, "my_click")
            }
            R.id.setting_txt -> {
                startActivity(Intent(mContext, SettingActivity::class.java))
                UMPostUtils.onEvent(activity!!, "settings_click")
            }
            else -> {
            }
        }
    }

    /**
     * Cancelled results return silently, a null intent shows an error snackbar, and an intent
     * without a URI returns silently.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        if (data == null) {
            showSnackbar(R.string.select_error)
            return
        }
        if (data.data == null) {
            return
        }
        uri = data.data
        // Persistable grants exist only from Android 4.4; a SecurityException is thrown when the
        // provider offered no persistable grant, and it is only logged so the flow continues with
        // the temporary grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                activity!!.contentResolver.takePersistableUriPermission(
                        uri!!,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
            } catch (e: SecurityException) {
                e.printStackTrace()
            }
        }
        if (requestCode == PICK_VIDEO) {
            // 选择视频
            var selectedVideo: Uri
            // The path is resolved by device brand: on every brand but the one named, it is read
            // from the MediaStore DATA column of the first row; on that brand,
            // ContentResolverUtil.getFilePathByUri is used. Either way it goes to
            // EditVideoActivity as the file_path extra.
            val videoPath: String?
            if (Build.BRAND.toLowerCase() != "meizu") {
                val filePathColumn = arrayOf(MediaStore.MediaColumns.DATA)
                selectedVideo = data.data!!
                val cursor = context!!.contentResolver.query(selectedVideo, filePathColumn, null, null, null)
                if (cursor == null) {
                    showSnackbar(R.string.select_error)
                    return
                }
                cursor.moveToFirst()
                val columnIndex = cursor.getColumnIndex(filePathColumn[0])
                videoPath = cursor.getString(columnIndex)
                // Closed right after the single read, since only the path string is needed from
                // here on.
                cursor.close()
                val intent = Intent(mContext, EditVideoActivity::class.java)
                intent.putExtra("file_path", videoPath)
                startActivity(intent)

            } else {
                // Shadows the uri field; only this local value is used in this branch.
                val uri = data.data!!
                videoPath = ContentResolverUtil.getFilePathByUri(activity!!, uri)
                val intent = Intent(mContext, EditVideoActivity::class.java)
                intent.putExtra("file_path", videoPath)
                startActivity(intent)

            }
        } else {
            // 选择的图片

            val newPath = checkFilePathIsSpace(activity!!, uri!!)

            // An empty result means the path has no space, so the content URI is passed on as is.
            // Otherwise the renamed or copied file's path is passed instead.
            if (newPath == "") {
                //目录不包含空格
                val intent = Intent(mContext, ReWaterImgActivity::class.java)
                intent.putExtra("file_uri", uri.toString())
                startActivity(intent)
            } else {
                // Checked only on a changed path, e.g. /sdcard/DCIM/my cat.gif is renamed to
                // my_cat.gif in the watermark directory, the returned path contains .gif, and a
                // toast is shown instead of opening the editor.
                if (newPath.indexOf(".gif") != -1) {
                    Toast.makeText(activity!!, "不支持gif图片", Toast.LENGTH_LONG).show();
                } else {
                    val intent = Intent(mContext, ReWaterImgActivity::class.java)
                    intent.putExtra("file_path", newPath)
                    startActivity(intent)
                }
            }
        }
    }


    /**
     * Returns the path of a copy in the watermark directory when the file's directory contains a
     * space, and "" otherwise. A space in the file name instead triggers a rename into the
     * watermark directory with spaces turned into underscores, and the renamed file's path is
     * returned.
     */
    fun checkFilePathIsSpace(context: Context, uri: Uri): String {
        //先获取路径的字符串判断是否包含空格
        val filepath = ContentResolverUtil.getImageFilePath(context, uri)
        // The directory is the full path with the file name stripped from its end, e.g. /sdcard/My
        // Pics/a b.jpg gives filename a b.jpg and fileDir /sdcard/My Pics/.
        val filename = FileUtil.getFileNameByPath(filepath)
        val fileDir = filepath.removeSuffix(filename)
        // If the rename fails, execution falls through to the directory check instead of
        // returning.
        if (filename.indexOf(" ") != -1) {
            //命名中包含空格，重命名后将文件命名到水印目录下
            val newFilename = filename.replace(" ", "_")
            // For a b.jpg the new name is a_b.jpg, and the returned path is the watermark
            // directory followed by a_b.jpg.
            if (FileUtil.reNameFileToWaterPath(context, filepath, newFilename)) {
                return FileUtil.waterMarkPATH + newFilename
            }
        }
        // Reached when the name had no space or the rename failed; the file is copied, not moved,
        // under a fresh name from the gif or image naming helper, chosen by the .gif suffix.
        if (fileDir.indexOf(" ") != -1) {
            //目录中包含空格，拷贝到水印目录下
            val newName = if (filename.endsWith(".gif")) FileUtil.getNewGifName() else FileUtil.getNewImgName()
            val tempPath = FileUtil.waterMarkPATH + newName
            BitmapUtil.CopySdcardFile(filepath, tempPath)
            return tempPath
        }
        return ""
    }

    /**
     * Video opens the in-app album screen with no result expected, while images use the system
     * picker with PICK_IMG so the result returns to onActivityResult. Any exception, such as no
     * app handling ACTION_PICK, shows an error snackbar.
     */
    private fun choose(isVideo: Boolean) {
        try {
            if (isVideo) {
                startActivity(Intent(activity!!, VideoAlbumActivity::class.java))
            } else {
                val intent = Intent(Intent.ACTION_PICK)
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
                startActivityForResult(intent, PICK_IMG)
            }
        } catch (e: Exception) {
            showSnackbar(R.string.select_error)
            e.printStackTrace()
        }

    }

    /**
     * 用于与安卓6.0运行时权限交互
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the result and this fragment, which implements the helper's callback interface,
        // on to the permissions helper.
        DOPermissions.getInstance().setRequestPermission(this, requestCode, permissions, grantResults)
    }

    /**
     * Nothing happens on a grant; the user taps the card again to start the action.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {

    }

    /**
     * Only a toast is shown; actions stay blocked until a later checkPermissions finds every
     * permission held.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        Toast.makeText(mContext, "授予权限失败", Toast.LENGTH_SHORT).show()
    }

    companion object {

        /**
         * Use this factory to create a new instance.
         */
        fun newInstance(): MainFragment {
            // Builds a fragment with no arguments; all setup happens in initView and initData.
            return MainFragment()
        }
    }


}
