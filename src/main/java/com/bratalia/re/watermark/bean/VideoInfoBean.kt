/*
 * Plain holder for a video's id, path, name, duration in milliseconds and size text.
 */
package com.bratalia.re.watermark.bean

class VideoInfoBean {
    var id: Long = 0
    var path: String? = null
    var name: String? = null
    // 毫秒
    var duration: Long = 0
    var size: String? = null
}
