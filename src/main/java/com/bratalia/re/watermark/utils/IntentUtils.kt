/*
 * Hands one file to other apps through the system share chooser.
 */
package com.bratalia.re.watermark.utils

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File

object IntentUtils {

    /**
     * 通过系统分享文件，文件经 FileProvider 以 content uri 交出
     */
    fun shareFile(context: Context, file: File, type: String, title: String) {
        // The authority has to match a FileProvider declared as packageName plus .fileprovider,
        // and the file has to lie under one of that provider's configured paths, otherwise
        // getUriForFile throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        val share = Intent(Intent.ACTION_SEND)
        share.type = type
        share.putExtra(Intent.EXTRA_STREAM, uri)
        // Lets the receiving app read the content uri without holding any storage permission of
        // its own.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val chooser = Intent.createChooser(share, title)
        // NEW_TASK allows the chooser to be started from a non-activity context such as the
        // application.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
    }
}
