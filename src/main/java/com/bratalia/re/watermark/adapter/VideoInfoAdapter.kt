/*
 * Shows a list of VideoBean entries in a RecyclerView, one row per entry, with a Glide-loaded
 * image from the entry's originalFilePath, its file name and its media time. setData stores only
 * the list reference and does not refresh the view by itself. setOnItemClickListener stores a
 * single callback. Tapping a row's image passes that row's originalFilePath to the callback.
 */
package com.bratalia.re.watermark.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bratalia.re.watermark.R
import com.bratalia.re.watermark.bean.VideoBean

class VideoInfoAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Stays null until setData is called. getItemCount treats null as an empty list, so no row is
     * bound (and no !! is reached) before a list is set.
     */
    private var mVideoList: ArrayList<VideoBean>? = null
    private var mItemListener: onVideoInfoItemClick? = null

    fun setOnItemClickListener(listener: onVideoInfoItemClick) {
        this.mItemListener = listener
    }

    fun setData(list: ArrayList<VideoBean>) {
        this.mVideoList = list
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.video_info_item, parent, false)
        return ImgViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // There is only one view type, so every holder reaching this point was created as an
        // ImgViewHolder by onCreateViewHolder.
        setImgs(holder as ImgViewHolder)
    }

    override fun getItemCount(): Int {
        return if (null != mVideoList)
            mVideoList!!.size
        else
            0
    }

    private fun setImgs(holder: ImgViewHolder) {
        Glide.with(context).load(mVideoList!![holder.adapterPosition].originalFilePath)
            .into(holder.img)
        holder.name.text = mVideoList!![holder.adapterPosition].fileName.toString()
        holder.time.text = mVideoList!![holder.adapterPosition].mediaTime
        // The lambda reads holder.adapterPosition at tap time, not at bind time, so it reports the
        // item the holder shows at the moment of the click.
        holder.img.setOnClickListener {
            mItemListener?.itemClick(mVideoList!![holder.adapterPosition].originalFilePath)
        }
    }

    /**
     * The id is the position itself, for example row 3 gets id 3, so ids follow positions rather
     * than items.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    inner class ImgViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var img: ImageView = itemView.findViewById<ImageView>(R.id.img)!!
        var name: TextView = itemView.findViewById<TextView>(R.id.name)!!
        var time: TextView = itemView.findViewById<TextView>(R.id.time)!!
    }

    interface onVideoInfoItemClick {
        fun itemClick(path: String);
    }
}
