/*
 * Shows a list of image entries in a RecyclerView. Each row loads its preview from the entry's
 * file path with no memory or disk caching and shows the entry's name. Tapping the preview opens
 * PreEditImgActivity with the path and row index. Delete, rename and share taps go to the
 * OnItemClickListener set through setOnItemClickListener. Preview, rename and share act only while
 * the file still exists, and delete taps pass through the shared NoDoubleClickUtils throttle.
 */
package com.bratalia.re.watermark.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dotools.umlibrary.UMPostUtils
import com.bratalia.re.watermark.R
import com.bratalia.re.watermark.activity.PreEditImgActivity
import com.bratalia.re.watermark.bean.ImgInfoBean
import com.bratalia.re.watermark.utils.FileUtil

/**
 * mImgs may start as null, in which case getItemCount reports 0 rows, so no bind runs and the !!
 * reads in setImgs are not reached.
 */
class MyImgAdapter(// 上下文
    private val context: Context,
    // 数据
    private var mImgs: ArrayList<ImgInfoBean>?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // 点击事件
    private var mItemListener: OnItemClickListener? = null
    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.mItemListener = listener
    }

    /**
     * Only swaps the reference: RecyclerView redraws after a notify call on this adapter, which
     * this method does not make.
     */
    fun setData(imgs: ArrayList<ImgInfoBean>) {
        this.mImgs = imgs
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.img_item, parent, false)
        return ImgViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The position argument is ignored, and setImgs reads holder.adapterPosition for both the
        // load and every click.
        setImgs(holder as ImgViewHolder)
    }

    override fun getItemCount(): Int {
        return if (null != mImgs) mImgs!!.size else 0
    }

    /**
     * Ids follow the row slot, not the image, so after a delete the image below takes over the
     * removed one's id.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    inner class ImgViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // 预览图
        var mPreviewImg: ImageView = itemView.findViewById(R.id.img_preview)
        // 标题
        var mName: TextView = itemView.findViewById(R.id.img_name)
        // 删除
        var mImgDelete: ImageView = itemView.findViewById(R.id.img_delete_img)
        // 分享
        var mImgShare: ImageView = itemView.findViewById(R.id.img_share_img)
        // 重命名
        var mImgName: ImageView = itemView.findViewById(R.id.img_rename_img)
    }

    /**
     * 设置图片
     *
     * @param holder
     */
    private fun setImgs(holder: ImgViewHolder) {
        // 不使用缓存加载预览图
        Glide.with(context).load(mImgs!![holder.adapterPosition].path).skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE).into(
                holder.mPreviewImg
            )
        holder.mName.text = mImgs!![holder.adapterPosition].name.toString()
        //查看大图
        holder.mPreviewImg.setOnClickListener(object : View.OnClickListener {
            // adapterPosition is read at click time, so a click after rows move acts on the row's
            // current item, and a click on a row being removed does nothing.
            override fun onClick(view: View) {
                if (holder.adapterPosition == RecyclerView.NO_POSITION) return
                UMPostUtils.onEvent(context, "my_photo_click")
                // If the file is gone, the tap does nothing and gives no feedback.
                if (FileUtil.fileIsExist(mImgs!![holder.adapterPosition].path!!)) {
                    try {
                        val intent = Intent(context, PreEditImgActivity::class.java)
                        intent.putExtra("file_path", mImgs!![holder.adapterPosition].path)
                        // The index sent is the row's current position, so a tap on the third row
                        // sends 2.
                        intent.putExtra("index", holder.adapterPosition)
                        context.startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        })
        // 删除
        holder.mImgDelete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (holder.adapterPosition == RecyclerView.NO_POSITION) return
                // Reading isDoubleClick also stores this tap's time, so every read counts as a
                // click. Unlike the other buttons there is no file-exists check, so entries whose
                // file is gone can still be deleted.
                if (!NoDoubleClickUtils.isDoubleClick) {
                    if (null != mItemListener) {
                        mItemListener!!.onItemDeleteClick(view, holder.adapterPosition)
                    }
                }
            }
        })
        // 重命名
        holder.mImgName.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (holder.adapterPosition == RecyclerView.NO_POSITION) return
                if (FileUtil.fileIsExist(mImgs!![holder.adapterPosition].path!!)) {
                    if (null != mItemListener) {
                        mItemListener!!.onItemReNameClick(view, holder.adapterPosition)
                    }
                }
            }
        })
        // 分享
        holder.mImgShare.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (holder.adapterPosition == RecyclerView.NO_POSITION) return
                if (FileUtil.fileIsExist(mImgs!![holder.adapterPosition].path!!)) {
                    if (null != mItemListener) {
                        mItemListener!!.onItemShareClick(view, holder.adapterPosition)
                    }
                }
            }
        })
    }

    /**
     * A single object shared by every adapter instance, so a delete tap in any list throttles
     * delete taps in all of them.
     */
    object NoDoubleClickUtils {
        private var SPACE_TIME = 500
        private var lastClickTime: Long = 0

        /**
         * 是否是快速点击
         *
         * @return true 快速点击
         */
        @get:Synchronized
        val isDoubleClick: Boolean
            get() {
                val currentTime = System.currentTimeMillis()
                // With taps at 1000, 1400 and 1950 ms, the second is a double (400 ≤ 500) and the
                // third is not (550 > 500). Steady taps every 400 ms are all rejected after the
                // first, since each read moves lastClickTime.
                val isDouble = currentTime - lastClickTime <= SPACE_TIME
                lastClickTime = currentTime
                return isDouble
            }
    }
}
