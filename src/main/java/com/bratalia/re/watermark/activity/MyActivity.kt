/*
 * Shows the user's saved videos (page 0) and images (page 1) in a ViewPager and keeps a bottom
 * navigation bar in step with it in both directions. initView builds the pager and its two
 * fragments. initData then registers a receiver for "refresh_action", wires the navigation bar and
 * requests the permissions in pers before loading. getData looks up the media bucket ids, marks
 * each fragment as having data or not, and asks MediaDataSource to load one bucket, after which
 * both fragments refresh. In onResume, a "from" extra opens the matching page and shows a market
 * dialog; leaving that page clears the intent so this does not repeat.
 */
package com.bratalia.re.watermark.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.text.TextUtils
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomnavigation.LabelVisibilityMode
import com.bratalia.re.watermark.R
import com.bratalia.re.watermark.adapter.MyPagerAdapter
import com.bratalia.re.watermark.base.BaseActivity
import com.bratalia.re.watermark.fragment.MyImgFragment
import com.bratalia.re.watermark.fragment.MyVideoFragment
import com.bratalia.re.watermark.utils.ContentResolverUtil
import com.bratalia.re.watermark.utils.DialogUtil
import com.bratalia.re.watermark.utils.MediaDataSource
import com.tools.permissions.library.DOPermissions

class MyActivity : BaseActivity(), DOPermissions.DOPermissionsCallbacks {

    private lateinit var mToolbar: Toolbar
    private lateinit var mNavigation: BottomNavigationView
    private lateinit var mViewPager: ViewPager
    /**
     * Holds the pager's fragments in page order, video then image. getData's load callback checks
     * whether it is empty to choose between building the pager and refreshing the existing
     * fragments.
     */
    internal var mFragments: ArrayList<Fragment> = ArrayList()
    internal lateinit var mVideoFragment: MyVideoFragment
    internal lateinit var mImgFragment: MyImgFragment
    private lateinit var pageAdapter: MyPagerAdapter
    /**
     * Kept so that onDestroy unregisters the same instance that initData registered.
     */
    private var mReceiver: MyReceiver? = null
    /**
     * Set to "video" or "image" by page changes and overwritten in onResume from the intent's
     * "from" extra.
     */
    private var mFrom = "home"

    /**
     * Returning true lets the bar mark the tapped item as selected. Any other id returns false,
     * which leaves both the selection and the page unchanged.
     */
    private val itemSelectedListener =
        BottomNavigationView.OnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.navigation_video -> {
                    mViewPager.currentItem = 0
                    return@OnNavigationItemSelectedListener true
                }

                R.id.navigation_img -> {
                    mViewPager.currentItem = 1
                    return@OnNavigationItemSelectedListener true
                }
                else -> {
                    return@OnNavigationItemSelectedListener false
                }
            }
        }

    /**
     * Reloads media and refreshes both fragments whenever a "refresh_action" broadcast arrives
     * while it is registered.
     */
    private inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            getData()
        }

    }


    override fun getResLayoutId(): Int {
        return R.layout.activity_my
    }

    override fun initView() {
        mToolbar = findViewById(R.id.my_toolbar)
        mToolbar.setNavigationOnClickListener { finish() }
        mNavigation = findViewById(R.id.my_navigation)
        mViewPager = findViewById(R.id.viewPager)

        // Must run before getData, which calls into the lateinit mVideoFragment and mImgFragment;
        // reading them earlier would throw.
        initViewPager()
    }

    override fun initData() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("refresh_action")
        mReceiver = MyReceiver()
        registerReceiver(mReceiver, intentFilter)

        mNavigation.setOnNavigationItemSelectedListener(itemSelectedListener)
        mNavigation.labelVisibilityMode = LabelVisibilityMode.LABEL_VISIBILITY_LABELED
        // Below Android M, data loads at once. From M on, loading waits for onPermissionsGranted
        // whenever any permission in pers is missing, using request code 111.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!DOPermissions.getInstance().hasPermission(this, *pers)) {
                DOPermissions.getInstance().getPermissions(
                    this, "运行程序需要权限", 111,
                    *pers
                )
            } else {
                getData()
            }
        } else {
            getData()
        }
    }

    /**
     * With both bucket ids found, the video bucket is loaded. With only an image id, that bucket
     * is loaded. With neither, no load or refresh happens, and each fragment is flagged empty
     * according to its own lookup.
     */
    private fun getData() {
        post(Runnable {
            var imgBucketId = ContentResolverUtil.getBucketImgId(applicationContext!!)
            val videoBucketId = ContentResolverUtil.getBucketVideoId(applicationContext!!)

            if (!TextUtils.isEmpty(imgBucketId)) {
                mImgFragment.setIsDataNull(false)
            } else {
                mImgFragment.setIsDataNull(true)
                imgBucketId = ""
            }

            // A video bucket, when present, takes the place of the image bucket
            if (!TextUtils.isEmpty(videoBucketId)) {
                mVideoFragment.setIsDataNull(false)
                imgBucketId = videoBucketId
            } else {
                mVideoFragment.setIsDataNull(true)
            }
            // imgBucketId is "" only when neither lookup returned an id.
            if (imgBucketId != "") {
                MediaDataSource.getInstance().loadMedia(
                    this, imgBucketId,
                    object : MediaDataSource.MediaListProvider {
                        override fun providerMedia(isHaveData: Boolean) {
                            if (mFragments.isEmpty()) initViewPager()
                            else {
                                mVideoFragment.refresh()
                                mImgFragment.refresh()
                            }
                        }

                    })
            }
        })
    }

    /**
     * The page order here (video at 0, image at 1) is what itemSelectedListener and onPageSelected
     * both rely on.
     */
    internal fun initViewPager() {
        mVideoFragment = MyVideoFragment()
        mImgFragment = MyImgFragment()
        mFragments.add(mVideoFragment)
        mFragments.add(mImgFragment)

        val manager = supportFragmentManager
        pageAdapter = MyPagerAdapter(manager, mFragments)

        // Keeps the bar in step when the user swipes. Setting selectedItemId fires
        // itemSelectedListener, which sets the same page again.
        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        mNavigation.selectedItemId = R.id.navigation_video
                        mFrom = "video"
                        // Clearing the intent means a later onResume finds no "from" extra, so the
                        // market dialog is not shown again after the user changes pages.
                        intent = null
                    }

                    else -> {

                        mNavigation.selectedItemId = R.id.navigation_img
                        mFrom = "image"
                        intent = null
                    }
                }
            }

        })
        mViewPager.adapter = pageAdapter
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the raw result to DOPermissions, which reports back through this class's
        // onPermissionsGranted or onPermissionsDenied.
        DOPermissions.getInstance()
            .setRequestPermission(this, requestCode, permissions, grantResults)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // Only a toast is shown here; no data is loaded.
        Toast.makeText(this, "授予权限失败", Toast.LENGTH_SHORT).show()
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        getData()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(mReceiver)
    }

    override fun onResume() {
        super.onResume()
        // If the intent is null, the safe call yields null and toString gives "null". That matches
        // neither value, so nothing happens, for example after onPageSelected has cleared the
        // intent.
        mFrom = intent?.getStringExtra("from").toString()
        if (mFrom == "video" || mFrom == "image") {
            DialogUtil.showAppMarketDialog(this)
            when (mFrom) {
                "image" -> mViewPager.currentItem = 1
                "video" -> mViewPager.currentItem = 0
            }
        }
    }
}
