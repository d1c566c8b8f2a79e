/*
 * Holds optional lists of image and video info; both start as null.
 */
package com.bratalia.re.watermark.bean

class MyBean {
    var imageList: ArrayList<ImgInfoBean>? = null
    var videoList: ArrayList<VideoInfoBean>? = null
}
