/*
 * Lists the videos held in the shared MediaDataSource list and lets the user delete, rename or
 * share each one. initView finds the views and must run before initData, which builds the adapter
 * over that list and connects its row callbacks. Each delete or rename changes the file first and
 * then updates the same shared list entry, so the list and the files stay in step.
 * refreshListAdapter shows the empty-state layout whenever the adapter has no items.
 */
package com.bratalia.re.watermark.fragment

import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dotools.umlibrary.UMPostUtils
import com.bratalia.re.watermark.R
import com.bratalia.re.watermark.adapter.MyVideoAdapter
import com.bratalia.re.watermark.adapter.OnItemClickListener
import com.bratalia.re.watermark.base.BaseFragment
import com.bratalia.re.watermark.utils.DialogUtil
import com.bratalia.re.watermark.utils.FileUtil
import com.bratalia.re.watermark.utils.IntentUtils
import com.bratalia.re.watermark.utils.MediaDataSource

import java.io.File

class MyVideoFragment : BaseFragment() {

    /**
     * Created in initData; refreshListAdapter dereferences it with !!, so neither
     * refreshListAdapter nor onResume's call to it may run before initData.
     */
    private var mAdapter: MyVideoAdapter? = null
    private var mNoneIconLayout: LinearLayout? = null
    private lateinit var recyclerView: RecyclerView

    override fun getResLayoutId(): Int = R.layout.fragment_video

    override fun initView() {
        recyclerView = contentView.findViewById(R.id.video_recyclerView)
        mNoneIconLayout = contentView.findViewById(R.id.none_icon_layout)
    }

    /**
     * Each call builds a new adapter over the current shared list and attaches it again, which is
     * how refresh reloads the screen.
     */
    override fun initData() {
        mAdapter = MyVideoAdapter(
            mContext,
            MediaDataSource.getInstance().myBean.videoList
        )
        mAdapter!!.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemDeleteClick(view: View, position: Int) {
                // Taps are blocked while the dialog is open so repeated taps can't stack dialogs;
                // either button turns clicking back on.
                view.isClickable = false
                DialogUtil.showMsgDialog(mContext,
                    resources.getString(R.string.delete),
                    resources.getString(R.string.delete_hint),
                    object : DialogUtil.OnBtnClickListener {
                        override fun onOkClick() {
                            view.isClickable = true
                            UMPostUtils.onEvent(activity!!, "my_video_delete")
                            // The file is deleted before the list is touched; the entry and row
                            // are removed only when deleteFile returns true, so a failed delete
                            // leaves the list unchanged.
                            val result = FileUtil.deleteFile(
                                mContext.applicationContext,
                                MediaDataSource.getInstance().myBean.videoList!![position].path!!
                            )
                            if (result) {
                                MediaDataSource.getInstance().myBean.videoList!!
                                    .removeAt(position)
                                mAdapter!!.notifyItemRemoved(position)
                                // After the row is removed, this re-checks the count so that
                                // deleting the last video shows the empty-state layout.
                                refreshListAdapter()
                            }
                        }

                        override fun onNoClick() {
                            view.isClickable = true
                        }

                    })
            }

            override fun onItemReNameClick(view: View, position: Int) {
                DialogUtil.showReNameDialog(
                    mContext,
                    MediaDataSource.getInstance().myBean.videoList!![position].name!!,
                    object : DialogUtil.OnReNameClickListener {
                        override fun onOkClick(text: String) {
                            // Checks run in order: empty name, then any space, then the suffix,
                            // then duplicates.
                            var newName = text

                            if (TextUtils.isEmpty(newName)) {
                                Toast.makeText(activity!!, "名称不可为空", Toast.LENGTH_LONG)
                                    .show()
                                return
                            }
                            if (newName.indexOf(" ") != -1) {
                                Toast.makeText(activity!!, "名称不可带有空格", Toast.LENGTH_LONG)
                                    .show()
                                return
                            }
                            // The suffix is added only when missing, so "clip" becomes "clip.mp4"
                            // while "clip.mp4" stays as it is.
                            if (!newName.endsWith(".mp4")) {
                                newName += ".mp4"
                            }
                            // The duplicate check runs after the suffix is added, so typing "clip"
                            // is still rejected when "clip.mp4" already exists.
                            if (checkSameName(newName)) {
                                Toast.makeText(activity!!, "已存在同名作品", Toast.LENGTH_LONG)
                                    .show()
                                return
                            }
                            UMPostUtils.onEvent(activity!!, "my_video_rename")
                            if (FileUtil.reNameFileToWaterPath(
                                    mContext,
                                    MediaDataSource.getInstance().myBean.videoList!![position].path!!,
                                    newName
                                )
                            ) {
                                // Whatever directory the old path was in, the stored path becomes
                                // waterMarkPATH followed by the new name, matching where
                                // reNameFileToWaterPath is asked to put the file.
                                MediaDataSource.getInstance().myBean.videoList!![position].path = FileUtil
                                    .waterMarkPATH + newName
                                MediaDataSource.getInstance().myBean.videoList!![position].name = newName
                                mAdapter!!.notifyItemChanged(position)
                            }

                        }

                        override fun onNoClick() {}
                    })
            }

            // Compares exact names against every entry, including the one being renamed, so
            // keeping the current name also counts as a duplicate.
            fun checkSameName(name: String): Boolean {
                for (videoBean in MediaDataSource.getInstance()
                    .myBean.videoList!!) {
                    if (videoBean.name == name)
                        return true
                }
                return false
            }

            override fun onItemShareClick(view: View, position: Int) {
                // The file is built from the stored path and shared with a generic video MIME
                // type.
                IntentUtils.shareFile(
                    mContext,
                    File(MediaDataSource.getInstance().myBean.videoList!![position].path!!),
                    "video/*",
                    "视频分享"
                )

            }
        })
        recyclerView.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        recyclerView.adapter = mAdapter
        refreshListAdapter()
    }

    fun refresh() {
        initData()
    }

    /**
     * Re-checks the item count on every resume so the empty-state layout matches the shared list's
     * current size.
     */
    override fun onResume() {
        super.onResume()
        refreshListAdapter()
    }

    fun refreshListAdapter() {
        if (mAdapter!!.itemCount > 0) {
            setIsDataNull(false)
        } else {
            setIsDataNull(true)
        }
    }

    /**
     * Here flag true means the list is empty. The layout is reached through a safe call, so
     * nothing happens if the view was not found.
     */
    fun setIsDataNull(flag: Boolean) {
        if (!flag)
            mNoneIconLayout?.visibility = View.GONE
        else
            mNoneIconLayout?.visibility = View.VISIBLE
    }
}
