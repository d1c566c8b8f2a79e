/*
 * Plain holder for an album folder's name, its photo count and one photo path, each defaulting to
 * empty or zero.
 */
package com.bratalia.re.watermark.bean

class AlbumTitleBean {
    var folderName: String = ""
    var photoCount: Int = 0
    var topPhotoPath: String = ""
}
