/*
 * Loads the images and videos of one media bucket through a LoaderManager and hands them to one
 * listener. loadMedia stores the listener, a weak reference to the activity and the bucket id,
 * then starts the loader. onCreateLoader builds a MediaLoader for that bucket; onLoadFinished
 * sorts the rows into two lists, sets them on myBean, reports whether any rows were found and
 * destroys the loader. The instance is a process-wide singleton, so each loadMedia call replaces
 * the listener and bucket of the previous one.
 */
package com.bratalia.re.watermark.utils

import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore
import androidx.fragment.app.FragmentActivity
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.bratalia.re.watermark.bean.ImgInfoBean
import com.bratalia.re.watermark.bean.MyBean
import com.bratalia.re.watermark.bean.VideoInfoBean
import java.lang.ref.WeakReference

class MediaDataSource private constructor() : LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * 媒体查询结果的回调
     */
    interface MediaListProvider {
        // 回调是否查询到媒体数据
        fun providerMedia(isHaveData: Boolean)
    }

    // 提供者
    private var mediaProvider: MediaListProvider? = null

    /**
     * Reused across loads: both lists are cleared at the start of every onLoadFinished and then
     * refilled.
     */
    private val imageList: ArrayList<ImgInfoBean> = arrayListOf()
    private val videoList: ArrayList<VideoInfoBean> = arrayListOf()

    /**
     * Held weakly so the singleton does not keep the activity alive; onLoadFinished returns early
     * once it has been collected.
     */
    private var mContext: WeakReference<FragmentActivity>? = null
    private var mLoaderManager: LoaderManager? = null
    /**
     * The same id is used to start and to destroy the loader.
     */
    private  val LOADER_ID = 0x02
    private var mBucketId = ""
    val myBean = MyBean()

    /**
     * 设置数据源，调起MediaLoader,开始读取输入源
     */
    fun loadMedia(activity: FragmentActivity, bucketId: String,mediaSetProvider: MediaListProvider) {
        mediaProvider = mediaSetProvider
        mContext = WeakReference(activity)
        mBucketId = bucketId
        mLoaderManager = LoaderManager.getInstance(mContext!!.get()!!)
        // initLoader reuses an existing loader with the same id; because onLoadFinished destroys
        // it, each call normally runs a fresh query for the new bucket.
        mLoaderManager!!.initLoader(LOADER_ID, null,this)
    }


     override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        // Reads the bucket id set by loadMedia, so loadMedia must assign mBucketId before
        // initLoader leads here.
        return MediaLoader.newInstance(mContext!!.get()!!, mBucketId)
    }

     override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor) {
        val activity = mContext!!.get() ?: return
        videoList.clear()
        imageList.clear()
        // The loop re-checks the activity and the cursor for every row, so a destroyed activity
        // stops reading midway.
        if (!activity.isDestroyed && cursor.moveToFirst() && !cursor.isClosed) {
            do {
                val id = getLong(cursor, MediaStore.Files.FileColumns._ID)

                val mimeType = getString(cursor, MediaStore.Files.FileColumns.MIME_TYPE)
                val path = getString(cursor, MediaStore.Files.FileColumns.DATA)
                val name = getString(cursor, MediaStore.Files.FileColumns.DISPLAY_NAME)

                // Any MIME type not starting with "image" goes to the video list; only those rows
                // get a duration.
                if (isImage(mimeType)){
                    val imgInfoBean = ImgInfoBean()
                    imgInfoBean.id = id
                    imgInfoBean.path = path
                    imgInfoBean.name = name
                    imageList.add(imgInfoBean)
                } else {
                    val videoInfoBean = VideoInfoBean()
                    videoInfoBean.id = id
                    videoInfoBean.path = path
                    videoInfoBean.name = name
                    videoInfoBean.duration = getLong(cursor, MediaStore.Files.FileColumns.DURATION)
                    videoList.add(videoInfoBean)
                }
            } while (!activity.isDestroyed && cursor.moveToNext() && !cursor.isClosed)
        }
        // Without a listener the lists are still filled, but nothing is set on myBean or reported.
        if (null != mediaProvider) {
            myBean.videoList = videoList
            myBean.imageList = imageList
            // 判断集合长度是否大于0
            when {
                // True when either list has a row, e.g. 0 videos and 3 images → true.
                videoList.size > 0 || imageList.size > 0 -> {
                    mediaProvider!!.providerMedia(true)
                }

                else -> {
                    mediaProvider!!.providerMedia(false)
                }
            }
        }
        if (mLoaderManager != null) {
            // Destroying the loader after one delivery keeps it from delivering again and lets the
            // next initLoader build a new one.
            mLoaderManager!!.destroyLoader(LOADER_ID)
        }
    }

    /**
     * 从cursor中读取指定列的值，列不存在时返回0
     */
    private fun getLong(data: Cursor, columnId: String): Long {
        val col = getColumnIndex(data, columnId)
        return if (col != -1) data.getLong(col) else 0L
    }

    private fun getInt(data: Cursor, columnId: String): Int {
        val col = getColumnIndex(data, columnId)
        return if (col != -1) data.getInt(col) else 0
    }

    private fun isImage(mimeType: String?): Boolean {
        return mimeType?.startsWith("image") ?: false
    }
    private fun isVideo(mimeType: String?): Boolean {
        return mimeType?.startsWith("video") ?: false
    }

    private fun getString(data: Cursor, columnId: String): String {
        val col = getColumnIndex(data, columnId)
        return if (col != -1) {
            // A missing column and a null value both yield "", so the beans never receive null
            // strings.
            data.getString(col) ?: ""
        } else {
            ""
        }
    }

    private fun getColumnIndex(data: Cursor, id: String): Int {
        return data.getColumnIndex(id)
    }

     override fun onLoaderReset(loader: Loader<Cursor>) {}

    companion object {
        private var instance: MediaDataSource? = null
        fun getInstance(): MediaDataSource {
            // Created on the first call; later calls return the same instance.
            if (null == instance) {
                instance = MediaDataSource()
            }
            return instance as MediaDataSource
        }
    }
}
