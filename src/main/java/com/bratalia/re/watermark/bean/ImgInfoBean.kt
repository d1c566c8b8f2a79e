/*
 * Plain holder for an image's media id, path and name; path and name may stay null.
 */
package com.bratalia.re.watermark.bean

class ImgInfoBean {
    var id: Long = 0
    var path: String? = null
    var name: String? = null
}
