/*
 * Base class for fragments. onAttach stores the context, onCreateView inflates the subclass layout
 * and calls initView, and onActivityCreated later calls initData, so initView runs before
 * initData. The helpers launch activities through the stored context and show snackbars on the
 * inflated content view.
 */
package com.bratalia.re.watermark.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.google.android.material.snackbar.Snackbar

/**
 * Fragment 基类
 */
abstract class BaseFragment : Fragment() {

    /**
     * This is a lateinit field, so reading contentView before onCreateView throws.
     */
    private lateinit var mContentView: View
    lateinit var mContext: Context
        private set

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mContentView = inflater.inflate(getResLayoutId(), container, false)
        initView()
        return mContentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initData()
    }

    abstract fun getResLayoutId(): Int

    protected val contentView: View
        get() = this.mContentView

    abstract fun initView()
    abstract fun initData()

    protected fun startActivity(activity: FragmentActivity) {
        // The target class is taken from the runtime class of the passed activity instance.
        val intent = Intent(mContext, activity.javaClass)
        mContext.startActivity(intent)
    }

    /**
     * 跳转Activity
     */
    protected fun startActivity(activity: FragmentActivity, bundle: Bundle) {
        val intent = Intent(mContext, activity.javaClass)
        intent.putExtras(bundle)
        mContext.startActivity(intent)
    }

    /**
     * 跳转Activity
     */
    protected fun startActivityResult(activity: FragmentActivity, bundle: Bundle) {
        val intent = Intent(mContext, activity.javaClass)
        intent.putExtras(bundle)
        // This builds the same intent as the bundle overload of startActivity and launches it
        // through mContext.startActivity.
        mContext.startActivity(intent)
    }

    protected fun showSnackbar(stringID: Int) {
        // The snackbar is anchored on contentView, so this is usable only after onCreateView.
        Snackbar.make(contentView, resources.getString(stringID), Snackbar.LENGTH_SHORT).show()
    }
}
