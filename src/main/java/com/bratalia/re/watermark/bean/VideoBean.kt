/*
 * Holds a video's path, name, times and id as strings. mediaTime turns the millisecond length into
 * clock text on every read, so a null or non-numeric length shows as 00:00. toString returning the
 * path is what lets a generic sort order videos by file path.
 */
package com.bratalia.re.watermark.bean

import com.bratalia.re.watermark.utils.FileSizeUtil

class VideoBean {
    var originalFilePath: String = ""
    var fileName: String? = null
    var mediaTakeTime: String? = null
    var mediaEditTime: String? = null
    // 毫秒
    var mediaLength: String? = null
    var origId: String? = null

    // 显示用的时长，由 mediaLength 换算
    val mediaTime: String
        get() = FileSizeUtil.stringForTime(mediaLength?.toIntOrNull() ?: 0)

    // SortDataList 按文件路径排序
    override fun toString(): String = originalFilePath
}
