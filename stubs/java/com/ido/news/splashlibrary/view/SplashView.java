/*
 * Stand-in for the splash ad SDK's view: it has no ad to show, so show() reports onFailed
 * through the callback once the container's queue runs.
 */
package com.ido.news.splashlibrary.view;

import android.view.ViewGroup;

import com.ido.news.splashlibrary.callback.SplashCallBack;

public class SplashView {
    private final ViewGroup mViewGroup;
    private final SplashCallBack mCallBack;

    SplashView(ViewGroup viewGroup, SplashCallBack callBack) {
        mViewGroup = viewGroup;
        mCallBack = callBack;
    }

    public void show() {
        mViewGroup.post(mCallBack::onFailed);
    }
}
