/*
 * Groups file helpers for the app's saved media: a fixed output folder under DCIM, timestamp-based
 * file names, rename and delete helpers that pass their outcome on to ContentResolverUtil,
 * media-scanner indexing, and a share action. The object keeps no state apart from the output
 * path, which is computed once when the object is first used. The rename helpers report success
 * only when File.renameTo succeeds. The share action scans a file to obtain a content Uri before
 * it launches a chooser.
 */
package com.bratalia.re.watermark.utils

import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.widget.Toast
import com.dotools.umlibrary.UMPostUtils
import java.io.File
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date

object FileUtil {

    // 水印、Gif的文件目录
    private val WaterMarkPATH = Environment.getExternalStorageDirectory().getPath()+ File.separator +"DCIM"+File.separator+"ReWaterMark"+ File.separator

    val waterMarkPATH: String
        get() = WaterMarkPATH

    /**
     * 创建保存的文件夹目录
     */
     fun creatDirectory(path: String) {
            val file = File(path)
            if (!file.exists()) {
                // mkdirs also creates missing parents; its result is ignored, so a failed creation
                // is not reported here.
                file.mkdirs()
            }
    }

    /**
     * 判断该文件是否存在
     */
    fun fileIsExist(path: String): Boolean {

        val f = File(path)
        return f.exists()
    }

    /**
     * 获取一个新的图片名称
     */
     fun getNewImgName(): String {
        // Names have one-second resolution, so two calls in the same second return the same name;
        // the three name helpers differ only in extension.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss")
        val format = dateFormat.format(Date())
        return StringBuffer().append(format).append(".png").toString()
    }

    /**
     * 获取一个新的Gif名称
     */
     fun getNewGifName(): String {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss")
        val format = dateFormat.format(Date())
        return StringBuffer().append(format).append(".gif").toString()
    }

    /**
     * 获取一个新的视频名称
     */
     fun getNewVideoName(): String {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss")
        val format = dateFormat.format(Date())
        return StringBuffer().append(format).append(".mp4").toString()
    }

    /**
     * 字节数转合适内存大小
     */
    private fun toFileSize(fileS: Long): String {
        // Thresholds are powers of 1024 and the pattern always prints two decimals, e.g. 1536
        // bytes → 1.5 → "1.50KB", 512 bytes → "512.00B".
        val df = DecimalFormat("#.00")
        // Zero is handled separately because "#.00" would format 0.0 as ".00".
        val fileSizeString = if (fileS == 0L) {
            "0B"
        } else if (fileS < 1024) {
            df.format(fileS.toDouble()) + "B"
        } else if (fileS < 1048576) {
            df.format(fileS.toDouble() / 1024) + "KB"
        } else if (fileS < 1073741824) {
            df.format(fileS.toDouble() / 1048576) + "MB"
        } else {
            df.format(fileS.toDouble() / 1073741824) + "GB"
        }
        return fileSizeString
    }

    private fun getFileNameNoEx(filename: String?): String? {
        if (filename != null && filename.isNotEmpty()) {
            // Cuts at the last dot, e.g. "clip.v2.mp4" → "clip.v2"; a name without a dot, an empty
            // string or null comes back unchanged.
            val dot = filename.lastIndexOf('.')
            if (dot > -1 && dot < filename.length) {
                return filename.substring(0, dot)
            }
        }
        return filename
    }

     fun deleteFile(context: Context, filePath: String): Boolean {
        // Starts true, so a path that is not an existing regular file counts as deleted; only a
        // real file's delete() result can make it false.
        var isDelete = true
        val file = File(filePath)
        if (file.isFile && file.exists()) {
            isDelete = file.delete()
        }
        // Runs whether or not a file was removed on disk.
        ContentResolverUtil.deleteFile(context, filePath)
        return isDelete
    }

     fun reNameFileToWaterPath(context: Context, oldVideoPath: String, newVideoName: String): Boolean {
        var isUpdate = false
        // Exceptions are printed and swallowed, leaving the result false.
        try {
            val f = File(oldVideoPath)
            if (f.isFile && f.exists()) {
                // Target is the output folder plus the new name; the folder is created first
                // because renameTo returns false when the destination directory is missing.
                val newfilePath = String.format("%s%s", waterMarkPATH, newVideoName)
                val newFile = File(newfilePath)
                creatDirectory(waterMarkPATH)
                // ContentResolverUtil is called only after the move succeeded, with the old path,
                // the new name and the new full path.
                if (f.renameTo(newFile)) {
                    // 更新数据库
                    ContentResolverUtil.reNameFile(context, oldVideoPath, newVideoName, newfilePath)
                    isUpdate = true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return isUpdate
    }

     fun reNameFile(context: Context, oldVideoPath: String, newVideoName: String): Boolean {
        var isUpdate = false
        try {
            val f = File(oldVideoPath)
            // Removes the name to keep the parent with its trailing slash, e.g.
            // "/sdcard/DCIM/a.mp4" → "/sdcard/DCIM/", so the file is renamed in place.
            val oldPath = f.path.removeSuffix(f.name)
            if (f.isFile && f.exists()) {
                val newfilePath = String.format("%s%s", oldPath, newVideoName)
                val newFile = File(newfilePath)
                if (f.renameTo(newFile)) {
                    // 更新数据库
                    ContentResolverUtil.reNameFile(context, oldVideoPath, newVideoName, newfilePath)
                    isUpdate = true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return isUpdate
    }

     fun indexFile(context: Context, fileName: String) {
        val paths = ArrayList<String>()
        paths.add(fileName)
        // Null MIME types let the scanner infer the type from the extension; the completion
        // callback is empty, so callers get no result.
        MediaScannerConnection.scanFile(
            context, paths.toTypedArray(),
            null
        ) { _, _ ->
        }
    }


     fun share(context: Context, path: String, isVideo: Boolean) {
        try {
            // FLAG_ACTIVITY_NEW_TASK lets a non-activity Context start the chooser; the analytics
            // event is recorded before the file is resolved.
            val share = Intent(Intent.ACTION_SEND)
            share.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            if (isVideo) {
                share.type = "video/*"
                UMPostUtils.onEvent(context, "my_video_share")
            } else {
                share.type = "image/*"
                UMPostUtils.onEvent(context, "my_photo_share")
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Declared before assignment so the anonymous client below can refer to its own
                // connection.
                var scanner: MediaScannerConnection? = null
                scanner = MediaScannerConnection(context, object : MediaScannerConnection.MediaScannerConnectionClient {
                    override fun onMediaScannerConnected() {
                        scanner!!.scanFile(path, null)
                    }

                    // The uri is null if the scan failed, and then the intent carries no stream;
                    // the connection is closed after the chooser is started.
                    override fun onScanCompleted(s: String?, uri: Uri?) {
                        share.putExtra(Intent.EXTRA_STREAM, uri)
                        context.startActivity(Intent.createChooser(share, "分享到"))
                        scanner!!.disconnect()
                    }
                })
                scanner!!.connect()
                //授予临时读取权限
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } else {
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(path)))
                context.startActivity(Intent.createChooser(share, "分享到"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Failures while building or starting the intent show a short toast instead of
            // propagating.
            Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show()
        }
    }


    fun hasChineseByRange(str: String?): Boolean {
        if (str == null) {
            return false
        }
        for (c in str.toCharArray()) {
            // Checks each char against U+4E00–U+9FBF, the CJK Unified Ideographs range, e.g. "abc"
            // → false, "水印a" → true; CJK punctuation does not count.
            if (c >= 0x4e00.toChar() && c <= 0x9fbf.toChar()) {
                return true // 根据字符编码范围判断
            }
        }
        return false
    }

    /**
     * 根据绝对路径获取文件名称
     */
    fun getFileNameByPath(path: String): String {
        // With no "/" lastIndexOf gives -1, so the whole string is returned; "/a/b/c.png" →
        // "c.png".
        return path.substring(path.lastIndexOf("/") + 1)
    }

    /**
     * 根据绝对路径获取文件所在目录
     */
    fun getFileBasePathByPath(path: String): String {
        // Keeps the trailing "/": "/a/b/c.png" → "/a/b/"; a path with no "/" gives an empty
        // string.
        return path.substring(0, path.lastIndexOf("/") + 1)
    }

}
