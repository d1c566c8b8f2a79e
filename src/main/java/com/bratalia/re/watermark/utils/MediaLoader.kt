/*
 * Defines a CursorLoader over MediaStore's external files table that returns the PNG images and
 * MP4 videos of one bucket whose size is above zero, newest modified first. newInstance builds the
 * selection and its arguments. The loader does not reload itself when MediaStore content changes.
 */
package com.bratalia.re.watermark.utils

import android.content.Context
import android.provider.MediaStore
import androidx.loader.content.CursorLoader

class MediaLoader(
        context: Context, selection: String?,
        selectionArgs: Array<String>?) : CursorLoader(context,
        MediaStore.Files.getContentUri("external"),
        arrayOf(MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DURATION, MediaStore.Files.FileColumns.DATE_MODIFIED),
        selection,
        selectionArgs,
        MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC") {

    override fun onContentChanged() {
        // 忽略内容变化，不自动重新加载
    }

    companion object {
        /**
         * 构建查询指定文件夹中所有mp4视频和png图片的Loader
         */
        fun newInstance(context: Context,bucketId: String): CursorLoader {
            val FILE_TYPE_ALL = arrayOf("video/mp4", "image/png")
            var selection = ""
            // Adds one "mime_type =? OR " prefix per MIME type, then trims the trailing " OR ",
            // giving "mime_type =? OR mime_type =?" for the two types.
            repeat(FILE_TYPE_ALL.size) {
                selection = String.format("%s =? OR %s", MediaStore.Files.FileColumns.MIME_TYPE, selection)
            }
            if (selection.endsWith(" OR ")) {
                selection = selection.substring(0, selection.length - 4)
            }
            val bucketSelection = " bucket_id=? AND "
            // The full selection has three placeholders, filled in order by bucketId, "video/mp4"
            // and "image/png".
            selection = "$bucketSelection(media_type=1 OR media_type=3) AND " +
                    "_size" + ">0 AND (" + selection + ")"
            return MediaLoader(context, selection, arrayOf(bucketId, *FILE_TYPE_ALL))
        }
    }


}
