/*
 * Maps between media file paths and content URIs through the app's ContentResolver. It deletes and
 * renames MediaStore rows matched on their _data path, finds the bucket id of the "ReWaterMark"
 * album among images or videos, and turns file, content and document URIs into file paths. The
 * object keeps no state; each method opens and closes its own cursor. getFilePathByUri picks a
 * branch by scheme, SDK level and document authority, and most branches end in getDataColumn,
 * which reads _data from the first matching row.
 */
package com.bratalia.re.watermark.utils

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.util.Log
import java.net.URISyntaxException

object ContentResolverUtil {
    /**
     * _data holds a row's absolute file path, and both deleteFile and reNameFile select rows by
     * comparing it with the path they are given.
     */
    private const val MediaStore_DATA = MediaStore.MediaColumns.DATA
    private const val MediaStore_DISPLAY_NAME = MediaStore.MediaColumns.DISPLAY_NAME

    /**
     * 从本地内存多媒体库中删除掉 filePath 所指定的文件夹
     *
     * @param context
     * @param filePath String 文件夹路径
     */
    fun deleteFile(context: Context, filePath: String) {
        val cr = context.applicationContext.contentResolver
        // The "external" Files collection spans images, video, audio and other files, so a row is
        // found whatever its media type.
        val files = MediaStore.Files.getContentUri("external")
        // The path is compared as it is, so it matches one exact path.
        val where = MediaStore_DATA + " = ?"
        val selectionArgs = arrayOf(filePath)
        // delete returns the number of MediaStore rows removed, which is 0 when no row has exactly
        // this path; only that count is logged.
        val result = cr.delete(files, where, selectionArgs)
        Log.e("去水印", "delete:$result")
    }

    /**
     * 重命名媒体文件
     *
     * @param context
     * @param oldVideoPath String 需要修改的文件的路径
     * @param newVideoName String 修改后新的文件名
     * @param newVideoFilePath String 修改后的文件路径
     */
    fun reNameFile(context: Context, oldVideoPath: String, newVideoName: String, newVideoFilePath: String) {
        val values = ContentValues()
        //要重命名为的文件名
        values.put(MediaStore_DISPLAY_NAME, newVideoName)
        // Both the display name and the stored path are rewritten on the rows whose _data equals
        // oldVideoPath. The count of updated rows is logged, and it is 0 when the old path matches
        // nothing.
        values.put(MediaStore_DATA, newVideoFilePath)
        val cr = context.applicationContext.contentResolver
        val files = MediaStore.Files.getContentUri("external")
        val where = MediaStore_DATA + " = ?"
        val selectionArgs = arrayOf(oldVideoPath)
        val result = cr.update(files, values, where, selectionArgs)
        Log.e("去水印", "rename:$result")
    }

    /**
     * 获取图库的 bucket_id
     */
    fun getBucketImgId(context: Context): String {
        var bucketId = ""
        val projection = arrayOf(
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME
        )
        //借助 selection 拼接出 group by，按相册分组查询
        val selection = " 0==0) group by bucket_display_name --("
        // The selection closes the provider's WHERE parenthesis, adds a group by, and turns the
        // provider's closing parenthesis into a comment, giving one row per album. A null cursor
        // throws instead of returning.
        val cur = context.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, null, "")
                ?: throw NullPointerException()
        // The scan stops at the first album named exactly "ReWaterMark"; if no album has that
        // name, the empty string set above is returned.
        while (cur.moveToNext()) {
            val displayName = cur.getString(cur.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME))
            if (displayName == "ReWaterMark") {
                bucketId = cur.getString(cur.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID))
                break
            }
        }
        if (!cur.isClosed) {
            cur.close()
        }
        return bucketId
    }

    /**
     * 获取视频库的 bucket_id
     */
    fun getBucketVideoId(context: Context): String {
        var bucketId = ""
        val projection = arrayOf(
                MediaStore.Video.VideoColumns._ID,
                MediaStore.Video.VideoColumns.BUCKET_ID,
                MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME
        )
        //借助 selection 拼接出 group by，按相册分组查询
        val selection = " 0==0) group by bucket_display_name --("
        // Same lookup as getBucketImgId but over the video collection, so images and videos in the
        // same album yield separate ids.
        val cur = context.contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, null, "")
                ?: throw NullPointerException()
        while (cur.moveToNext()) {
            val displayName = cur.getString(cur.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME))
            if (displayName == "ReWaterMark") {
                bucketId = cur.getString(cur.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_ID))
                break
            }
        }
        if (!cur.isClosed) {
            cur.close()
        }
        return bucketId
    }

    /**
     * 将uri转换成文件路径
     */
    fun getImageFilePath(context: Context, uri: Uri): String {
        if (uri.toString().indexOf("file://", 0, false) != -1) {
            return uri.toString().replace("file://", "")
        } else {
            val cr = context.contentResolver
            val cursor = cr.query(uri, null, null, null, null)!!
            cursor.moveToFirst()
            val path = cursor.getString(cursor.getColumnIndex(MediaStore_DATA))
            cursor.close()
            return path
        }
    }

    /**
     * 将uri转换成文件路径
     */
    fun getVideoFilePath(context: Context, uri: Uri): String {
        val cr = context.contentResolver
        val cursor = cr.query(uri, null, null, null, null)!!
        cursor.moveToFirst()
        val path = cursor.getString(cursor.getColumnIndex(MediaStore_DATA))
        cursor.close()
        Log.e("ttyy", "uri:$path")
        return path
    }

    //将uri转换成文件路径，查询失败时返回null
    @Throws(URISyntaxException::class)
    fun getPath(context: Context, uri: Uri): String? {
        Log.e("ttyy", uri.toString())
        // A URI without a scheme throws here, but failed content queries return null. Schemes
        // other than content and file also return null.
        val scheme = uri.scheme ?: throw NullPointerException()
        var data: String? = null
        if (ContentResolver.SCHEME_CONTENT.equals(scheme, ignoreCase = true)) {
            val projection = arrayOf(MediaStore.Images.ImageColumns.DATA)
            try {
                // This throw falls inside the try, so a null cursor is swallowed like any other
                // query failure and data stays null.
                val cursor = context.contentResolver.query(uri, projection, null, null, null) ?: throw NullPointerException()
                // use closes the cursor even if reading the column throws.
                cursor.use {
                    val index = cursor.getColumnIndexOrThrow(projection[0])
                    if (cursor.moveToFirst()) {
                        data = cursor.getString(index)
                    }
                }
            } catch (e: Exception) {
            }
        } else if (ContentResolver.SCHEME_FILE.equals(scheme, ignoreCase = true)) {
            data = uri.path
        }
        return data
    }


    /**
     * 通过uri获取文件的绝对路径
     */
    fun getFilePathByUri(context: Context, uri: Uri): String? {
        val sdkVersion = Build.VERSION.SDK_INT
        // Before KitKat, content URIs are queried directly for _data without any document
        // handling.
        if ("content" == uri.scheme && sdkVersion < Build.VERSION_CODES.KITKAT) {
            return getDataColumn(context, uri, null, null)
        }
        if ("file" == uri.scheme) {
            return uri.path
        }
        //4.4及之后的 是以 content:// 开头的，比如 content://com.android.providers.media.documents/document/image%3A235700
        if ("content" == uri.scheme && sdkVersion >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and later, content URIs that are not document URIs fall through to the
            // final return null.
            if (DocumentsContract.isDocumentUri(context, uri)) {
                if (isExternalStorageDocument(uri)) {
                    val docId = DocumentsContract.getDocumentId(uri)
                    // For example, "primary:DCIM/a.jpg" splits into "primary" and "DCIM/a.jpg",
                    // which gives the external storage directory plus "/DCIM/a.jpg". Any other
                    // volume returns null.
                    val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    val type = split[0]
                    if ("primary".equals(type, ignoreCase = true)) {
                        return Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                    }
                } else if (isDownloadsDocument(uri)) {
                    val id = DocumentsContract.getDocumentId(uri)
                    // Newer ids such as "msf:12" or "raw:/path" are no downloads row id: null.
                    val contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads")
                            , id.toLongOrNull() ?: return null
                    )
                    return getDataColumn(context, contentUri, null, null)
                } else if (isMediaDocument(uri)) {
                    val docId = DocumentsContract.getDocumentId(uri)
                    val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    // "image:235700" selects the images collection and queries _id=235700. Only
                    // image, video and audio types are mapped to a collection; others give null.
                    val type = split[0]

                    var contentUri: Uri? = null
                    if ("image" == type) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    } else if ("video" == type) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    } else if ("audio" == type) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    }

                    val selection = "_id=?"
                    val selectionArgs = arrayOf(split[1])

                    // For a type other than image, video or audio, contentUri is still null here,
                    // and getDataColumn returns null without querying.
                    return getDataColumn(context, contentUri, selection, selectionArgs)
                }
            }
        }
        return null
    }


    /**
     * Returns _data from the first row of the query, or null when the URI is null, the cursor is
     * null or no row matches. Exceptions from the query propagate, but the finally block still
     * closes the cursor.
     */
    private fun getDataColumn(context: Context, uri: Uri?, selection: String?, selectionArgs: Array<String>?): String? {
        var cursor: Cursor? = null
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        try {
            cursor = context.contentResolver.query(uri ?: return null, projection, selection, selectionArgs, null)
            if (cursor != null && cursor.moveToFirst()) {
                val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                return cursor.getString(columnIndex)
            }
        } finally {
            cursor?.close()
        }
        return null
    }

    /**
     * The three authority checks compare exact strings, so a provider with any other authority
     * matches none of the branches in getFilePathByUri.
     */
    private fun isExternalStorageDocument(uri: Uri): Boolean {
        return "com.android.externalstorage.documents" == uri.authority
    }

    private fun isDownloadsDocument(uri: Uri): Boolean {
        return "com.android.providers.downloads.documents" == uri.authority
    }

    private fun isMediaDocument(uri: Uri): Boolean {
        return "com.android.providers.media.documents" == uri.authority
    }
}
