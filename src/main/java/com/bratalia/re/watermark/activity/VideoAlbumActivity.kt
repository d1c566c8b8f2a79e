/*
 * Lists the device's videos grouped by album and opens the chosen one for editing. initData reads
 * all videos through MediaHelper into mVideoMaps, keyed by album name, and feeds the album titles
 * to a vertical list. Picking an album swaps in a two-column grid of that album's videos, and
 * picking a video starts EditVideoActivity with its path. mCurShowView records which list is
 * showing, so the toolbar's back either returns to the albums or closes the screen. initData uses
 * the RecyclerViews set in initView, so initView must run first.
 */
package com.bratalia.re.watermark.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bratalia.re.watermark.R
import com.bratalia.re.watermark.adapter.VideoAlbumAdapter
import com.bratalia.re.watermark.adapter.VideoInfoAdapter
import com.bratalia.re.watermark.base.BaseActivity
import com.bratalia.re.watermark.bean.VideoBean
import com.bratalia.re.watermark.utils.FileUtil
import com.bratalia.re.watermark.utils.MediaHelper

import java.util.ArrayList
import java.util.HashMap

class VideoAlbumActivity : BaseActivity() {

    private lateinit var mAlbumRecyclerView: RecyclerView
    private lateinit var mInfoRecyclerView: RecyclerView

    /**
     * Maps each album name to its videos. It is replaced whole in initData and edited in place
     * when a picked file is renamed.
     */
    var mVideoMaps = HashMap<String, ArrayList<VideoBean>>()

    /**
     * Only album and info are acted on; with any other value the toolbar's back does nothing.
     */
    var mCurShowView = "album" // [album,info]
    private var mAlbumAdapter: VideoAlbumAdapter? = null
    private var mInfoAdapter: VideoInfoAdapter? = null

    override fun getResLayoutId() = R.layout.activity_video_album

    override fun initView() {
        mAlbumRecyclerView = findViewById(R.id.video_group)
        mInfoRecyclerView = findViewById(R.id.video_info)

        val toolbar = findViewById<Toolbar>(R.id.my_toolbar)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                when (mCurShowView){
                    "info"-> showAlbumOrInfoView("album","")
                    "album"-> finish()
                }
            }
        })
    }

    override fun initData() {
        val mediaHelper = MediaHelper(this)
        mVideoMaps = mediaHelper.readVideo()
        val albumTitleInfo = mediaHelper.getAlbumTitleInfo(mVideoMaps)

        // album
        mAlbumAdapter = VideoAlbumAdapter(this)
        mAlbumAdapter?.setData(albumTitleInfo)
        mAlbumRecyclerView.layoutManager = LinearLayoutManager(this)
        mAlbumRecyclerView.adapter = mAlbumAdapter
        mAlbumAdapter?.setOnItemClickListener(object : VideoAlbumAdapter.onVideoAlbumClick {
            override fun onItemName(albumName: String) {
                showAlbumOrInfoView("info",albumName)
            }
        })

        // info
        mInfoAdapter = VideoInfoAdapter(this)
        // The grid adapter starts without data and is filled for one album at a time by
        // showAlbumOrInfoView.
        mInfoRecyclerView.layoutManager = GridLayoutManager(this, 2)
        mInfoRecyclerView.adapter = mInfoAdapter
        mInfoAdapter?.setOnItemClickListener(object : VideoInfoAdapter.onVideoInfoItemClick {
            override fun itemClick(path: String) {
                val intent = Intent(this@VideoAlbumActivity, EditVideoActivity::class.java)
                // A path containing a space is renamed in place to a new name from
                // FileUtil.getNewVideoName(), and the folder plus that name is passed on and kept
                // in the list. If the rename fails, the intent carries no file_path.
                if (path.indexOf(" ") != -1) {
                    val finalName = FileUtil.getNewVideoName()
                    val reName = FileUtil.reNameFile(this@VideoAlbumActivity, path, finalName)
                    if (reName) {
                        val newPath = FileUtil.getFileBasePathByPath(path) + finalName
                        // The renamed bean is searched for across all albums by its old path and
                        // updated in place, so reopening the album grid shows the new name and
                        // path. For example, in "/v/my clip.mp4" indexOf finds the space at 5, so
                        // that path takes this branch, while "/v/clip.mp4" gives -1 and is passed
                        // on unchanged.
                        mVideoMaps.values.flatten().find { it.originalFilePath == path }
                            ?.apply { originalFilePath = newPath; fileName = finalName }
                        intent.putExtra("file_path", newPath)
                    }
                } else {
                    intent.putExtra("file_path", path)
                }
                startActivity(intent)
            }

        })
    }

    /**
     * Switches which list is visible. For info, an empty albumName returns before anything
     * changes, and a non-empty one must be a key of mVideoMaps because the !! on the lookup throws
     * otherwise. Any other view value does nothing.
     */
    fun showAlbumOrInfoView(view: String, albumName: String) {
        when (view) {
            "album" -> {
                mCurShowView = "album"
                mAlbumRecyclerView.visibility = View.VISIBLE
                mInfoRecyclerView.visibility = View.GONE
            }
            "info" -> {
                if(TextUtils.isEmpty(albumName)){
                    return
                }
                mCurShowView = "info"
                mAlbumRecyclerView.visibility = View.GONE
                mInfoRecyclerView.visibility = View.VISIBLE
                mInfoAdapter?.setData(mVideoMaps[albumName]!!)
                mInfoAdapter?.notifyDataSetChanged()
            }
        }
    }

}
