/*
 * Lists video albums in a RecyclerView, showing each album's cover image, folder name and video
 * count from an AlbumTitleBean. The list starts empty and is replaced through setData. Tapping a
 * row passes that album's folder name to the onVideoAlbumClick listener, if one is set.
 */
package com.bratalia.re.watermark.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bratalia.re.watermark.R
import com.bratalia.re.watermark.bean.AlbumTitleBean

import java.util.ArrayList

class VideoAlbumAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Starts empty, so no rows show until setData is called.
     */
    private var mVideoAlbumLists: ArrayList<AlbumTitleBean> = ArrayList()
    private var mItemListener: onVideoAlbumClick? = null


    //自定义item点击监听事件
    fun setOnItemClickListener(listener: onVideoAlbumClick) {
        mItemListener = listener
    }

    fun setData(list: ArrayList<AlbumTitleBean>) {
        // Keeps the caller's list itself, so rows change only when the RecyclerView rebinds them.
        mVideoAlbumLists = list
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.video_album_item, parent, false)
        return ImgViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only ImgViewHolder instances are created, so the cast always holds.
        setImgs(holder as ImgViewHolder)
    }

    override fun getItemCount(): Int {
        return mVideoAlbumLists.size
    }

    private fun setImgs(holder: ImgViewHolder) {
        // The cover is never kept in the memory cache, and the disk cache is off too.
        Glide.with(context)
            .load(mVideoAlbumLists[holder.adapterPosition].topPhotoPath) //图片位置
            .skipMemoryCache(true) //true:不保存到内存
            .diskCacheStrategy(DiskCacheStrategy.NONE) //NONE:空
            .into(holder.img)
        holder.name.text=mVideoAlbumLists[holder.adapterPosition].folderName
        // The count is followed by a unit suffix, so a photoCount of 3 shows as "3部".
        holder.num.text=mVideoAlbumLists[holder.adapterPosition].photoCount.toString()+"部"
        holder.itemLayout.setOnClickListener{
            // The index is read when the row is tapped, not when it is bound, so it names the
            // album currently at that row.
            mItemListener?.onItemName(mVideoAlbumLists[holder.adapterPosition].folderName)
        }
    }


    override fun getItemId(position: Int): Long {
        // Ids are row indexes, so they shift as rows are added or removed above.
        return position.toLong()
    }

    inner class ImgViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var img : ImageView
        var name : TextView
        var num : TextView
        var itemLayout : ConstraintLayout

        init {
            // All four views must exist in video_album_item, since each lookup is forced non-null
            // and throws otherwise.
            img = itemView.findViewById<ImageView>(R.id.img)!!
            name = itemView.findViewById<TextView>(R.id.name)!!
            num = itemView.findViewById<TextView>(R.id.num)!!
            itemLayout = itemView.findViewById<ConstraintLayout>(R.id.item_layout)!!
        }
    }

    interface onVideoAlbumClick {
        /**
         * Receives the folder name of the tapped album rather than its index.
         */
        fun onItemName(albumName: String)
    }
}
