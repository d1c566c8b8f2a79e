/*
 * Shows a list of saved videos in a RecyclerView. Each row gets a preview frame loaded by Glide,
 * the length, name and size, plus delete, rename, share and preview buttons. Binding reads the
 * row's bean from the list the adapter holds. Tap handlers look the bean up again and either open
 * EditVideoActivity themselves or pass the row index to an OnItemClickListener set beforehand,
 * which handles removing, renaming or sharing the item. A small singleton is nested alongside for
 * telling rapid repeated taps apart.
 */
package com.bratalia.re.watermark.adapter

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dotools.umlibrary.UMPostUtils
import com.bratalia.re.watermark.R
import com.bratalia.re.watermark.activity.EditVideoActivity
import com.bratalia.re.watermark.bean.VideoInfoBean
import com.bratalia.re.watermark.utils.FileSizeUtil
import com.bratalia.re.watermark.utils.FileUtil

import java.util.ArrayList

class MyVideoAdapter(private val context: Context, private var mVideos: ArrayList<VideoInfoBean>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Stays null until setOnItemClickListener is called, and delete and rename taps are dropped
     * while it is null.
     */
    private var mItemListener: OnItemClickListener? = null

    //自定义item点击监听事件
    fun setOnItemClickListener(listener: OnItemClickListener) {
        mItemListener = listener
    }

    fun setData(mVideos: ArrayList<VideoInfoBean>) {
        // Keeps the caller's list itself, not a copy, so rows show new contents only when the
        // RecyclerView rebinds them.
        this.mVideos = mVideos
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.video_item, parent, false)
        return VideoViewHolder(view)
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The holder is always a VideoViewHolder because onCreateViewHolder creates only that
        // type, and the position argument is not used.
        setVideos(holder as VideoViewHolder)
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows.
        return if (mVideos != null) mVideos!!.size else 0
    }

    /**
     * Rows are read by holder.adapterPosition instead of the bound position. Click handlers read
     * it again when tapped, so they report the row's current index even after items move, and
     * ignore taps on a row that is being removed.
     */
    private fun setVideos(holder: VideoViewHolder){
        // With the memory cache skipped and disk caching off, the preview is decoded from the file
        // again on every bind.
        Glide.with(context)
                .load(mVideos?.get(holder.adapterPosition)!!.path) //图片位置
                .skipMemoryCache(true) //true:不保存到内存
                .diskCacheStrategy(DiskCacheStrategy.NONE) //NONE:空
                .into(holder.mPreviewImg) //显示位置
        holder.mVideoTime.text = context.resources.getString(R.string.length_time) + FileSizeUtil.stringForTime(mVideos?.get(holder.adapterPosition)!!.duration.toInt())
        holder.mVideoName.text = mVideos?.get(holder.adapterPosition)!!.name.toString()
        // A missing size leaves the field blank rather than showing the label alone.
        if (mVideos?.get(holder.adapterPosition)!!.size != null) {
            holder.mVideoSize.text = context.resources.getString(R.string.file_size) + mVideos?.get(holder.adapterPosition)!!.size.toString()
        } else {
            holder.mVideoSize.text = ""
        }

        holder.mVideoDelete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Only the index goes to the listener, so the listener must resolve it against the
                // same list this adapter holds.
                if (holder.adapterPosition == RecyclerView.NO_POSITION) return
                if (mItemListener != null) {
                    mItemListener!!.onItemDeleteClick(view, holder.adapterPosition)
                }
            }
        })

        holder.mPreviewLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (holder.adapterPosition == RecyclerView.NO_POSITION) return
                Log.e("ttyy", mVideos?.get(holder.adapterPosition)!!.path!!)
                UMPostUtils.onEvent(context,"my_video_click")
                // Opens the editor only when the file still exists on disk and its duration is
                // above zero. The path is passed under the "file_path" extra, and any exception
                // from building or starting the activity is printed and swallowed.
                if (FileUtil.fileIsExist(mVideos?.get(holder.adapterPosition)!!.path!!)){
                    try {
                        if (mVideos?.get(holder.adapterPosition)!!.duration > 0) {
                            val intent = Intent(context, EditVideoActivity::class.java)
                            intent.putExtra("file_path", mVideos?.get(holder.adapterPosition)!!.path)
                            context.startActivity(intent)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        })

        holder.mReName.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (holder.adapterPosition == RecyclerView.NO_POSITION) return
                // Rename is passed on only for files that still exist, and only when a listener is
                // set.
                if (FileUtil.fileIsExist(mVideos?.get(holder.adapterPosition)!!.path!!)) {
                    if (mItemListener != null) {
                        mItemListener!!.onItemReNameClick(view, holder.adapterPosition)
                    }
                }
            }
        })

        holder.mVideoShare.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (holder.adapterPosition == RecyclerView.NO_POSITION) return
                // Share requests are passed on only for files that still exist.
                if (FileUtil.fileIsExist(mVideos?.get(holder.adapterPosition)!!.path!!)) {
                    mItemListener!!.onItemShareClick(view, holder.adapterPosition)
                }
            }
        })
    }

    override fun getItemId(position: Int): Long {
        // Ids equal the row index, so an item's id shifts when rows above it are removed.
        return position.toLong()
    }

    inner class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mPreviewImg: ImageView
        var mPreviewLayout: CardView
        var mVideoTime: TextView
        var mVideoName: TextView
        var mVideoSize: TextView
        var mVideoDelete: ImageView
        var mVideoShare: ImageView
        var mReName: ImageView

        init {
            // Each of the eight lookups is forced non-null, so the video_item layout must contain
            // every one of these ids or the holder throws on creation.
            mPreviewImg = itemView.findViewById<ImageView>(R.id.video_preview_img)!!
            mPreviewLayout = itemView.findViewById<CardView>(R.id.video_preview_layout)!!
            mVideoName = itemView.findViewById<TextView>(R.id.video_name)!!
            mVideoSize = itemView.findViewById<TextView>(R.id.video_size)!!
            mVideoTime = itemView.findViewById<TextView>(R.id.video_time)!!
            mVideoDelete = itemView.findViewById<ImageView>(R.id.video_delete_img)!!
            mVideoShare = itemView.findViewById<ImageView>(R.id.video_share_img)!!
            mReName = itemView.findViewById<ImageView>(R.id.video_rename_img)!!
        }
    }

    /**
     * Reports whether a call came within SPACE_TIME milliseconds of the previous one, and because
     * this is a singleton object that timing is shared app-wide.
     */
    object NoDoubleClickUtils {
        private var lastClickTime: Long = 0
        private var SPACE_TIME = 1000

        /**
         * Synchronized so two threads cannot both read the old lastClickTime and both get false.
         */
        @Synchronized
        fun isDoubleClick(): Boolean {
            val currentTime = System.currentTimeMillis()
            var flag = true
            // Worked example: lastClickTime starts at 0, so the first call returns false. A call
            // 400 ms later returns true, and so does one exactly 1000 ms later, since the test is
            // strictly greater. The time is stored on every call, so taps kept 900 ms apart all
            // report true.
            if (currentTime - lastClickTime > SPACE_TIME) {
                flag = false
            }
            lastClickTime = currentTime
            return flag
        }
    }

}
