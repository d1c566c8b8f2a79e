/*
 * Shows the image list kept in the MediaDataSource singleton as a three-column grid, and lets the
 * user delete, rename or share each image. initData builds the adapter over that list and wires
 * the item callbacks. The callbacks change the file on disk first, then the shared list, then
 * notify the adapter. refreshListAdapter then shows or hides the empty placeholder based on the
 * adapter's item count.
 */
package com.bratalia.re.watermark.fragment

import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bratalia.re.watermark.R
import com.bratalia.re.watermark.adapter.MyImgAdapter
import com.bratalia.re.watermark.adapter.OnItemClickListener
import com.bratalia.re.watermark.base.BaseFragment
import com.bratalia.re.watermark.utils.DialogUtil
import com.bratalia.re.watermark.utils.FileUtil
import com.bratalia.re.watermark.utils.MediaDataSource

class MyImgFragment : BaseFragment() {
    private lateinit var recyclerView: RecyclerView
    /**
     * Placeholder shown when there are no images. It is nullable, so setIsDataNull checks it
     * before each use.
     */
    private var mNoneIconLayout: LinearLayout? = null
    private var mAdapter: MyImgAdapter? = null

    override fun getResLayoutId(): Int {
        return R.layout.fragment_img
    }

    override fun initView() {
        recyclerView = contentView.findViewById(R.id.img_recyclerView)
        mNoneIconLayout = contentView.findViewById(R.id.none_icon_layout)
    }

    /**
     * recyclerView must already be set by initView. Each call builds a new adapter and listener
     * over the current list, and refresh relies on this.
     */
    override fun initData() {
        mAdapter = MyImgAdapter(
            mContext,
            MediaDataSource.getInstance().myBean.imageList
        )

        mAdapter!!.setOnItemClickListener(object : OnItemClickListener {

            override fun onItemDeleteClick(view: View, position: Int) {
                DialogUtil.showMsgDialog(mContext,
                    resources.getString(R.string.delete),
                    resources.getString(R.string.delete_hint),
                    object : DialogUtil.OnBtnClickListener {
                        // The file is deleted first. The list entry is removed only if that
                        // succeeds, so the list and the disk stay matched.
                        override fun onOkClick() {
                            // 删除的同时直接删除文件
                            if (FileUtil.deleteFile(
                                    mContext.applicationContext,
                                    MediaDataSource.getInstance().myBean.imageList!![position].path!!)
                            ) {
                                MediaDataSource.getInstance().myBean.imageList!!.removeAt(position)
                                mAdapter!!.notifyItemRemoved(position)

                                // Updates the placeholder after a removal, for example showing it
                                // once the last image is gone.
                                refreshListAdapter()
                            }
                        }

                        override fun onNoClick() {

                        }
                    })
            }

            override fun onItemReNameClick(view: View, position: Int) {
                DialogUtil.showReNameDialog(mContext,
                    MediaDataSource.getInstance().myBean.imageList!![position].name!!,
                    object : DialogUtil.OnReNameClickListener {
                        override fun onOkClick(text: String) {
                            // An empty name stops here, before any file is touched.
                            if (TextUtils.isEmpty(text)) {
                                Toast.makeText(activity!!, "名称不可为空", Toast.LENGTH_LONG).show()
                                return
                            }
                            if (FileUtil.reNameFileToWaterPath(
                                    mContext,
                                    MediaDataSource.getInstance().myBean.imageList!![position].path!!,
                                    text
                                )
                            ) {
                                // The stored path is rebuilt as FileUtil.waterMarkPATH followed by
                                // the new name. For a name of "a.jpg", both path and name end in
                                // "a.jpg".
                                MediaDataSource.getInstance().myBean.imageList!![position].path =
                                    FileUtil.waterMarkPATH + text
                                MediaDataSource.getInstance().myBean.imageList!![position].name = text
                                mAdapter!!.notifyItemChanged(position)
                            }
                        }

                        override fun onNoClick() {}
                    })
            }

            override fun onItemShareClick(view: View, position: Int) {
                FileUtil.share(
                    mContext,
                    MediaDataSource.getInstance().myBean.imageList!![position].path!!,
                    false
                )
            }

        })

        // Three columns per row.
        recyclerView.layoutManager = GridLayoutManager(mContext,3)
        recyclerView.adapter = mAdapter
    }

    fun refresh() {
        initData()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume so the placeholder matches the list after changes made elsewhere.
        refreshListAdapter()
    }

    fun refreshListAdapter() {
        mAdapter?.notifyDataSetChanged()
        // mAdapter!! requires initData to have run first; otherwise it throws. A count of 0 shows
        // the placeholder, and anything above 0 hides it.
        val count = mAdapter!!.itemCount
        if(count>0) {
            setIsDataNull(false)
        } else {
            setIsDataNull(true)
        }
    }

    /**
     * A flag of true means there is no data, so the placeholder becomes VISIBLE; false sets it to
     * GONE.
     */
    fun setIsDataNull(flag: Boolean) {
        if(!flag) {
            if(mNoneIconLayout != null) {
                mNoneIconLayout!!.visibility = View.GONE
            }
        } else {
            if(mNoneIconLayout != null) {
                mNoneIconLayout!!.visibility = View.VISIBLE
            }
        }
    }

}
