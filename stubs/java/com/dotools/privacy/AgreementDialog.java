/*
 * Stand-in for the privacy SDK's first-run agreement dialog: a plain dialog whose two buttons call
 * the listener. It cannot be dismissed any other way.
 */
package com.dotools.privacy;

import android.app.AlertDialog;
import android.content.Context;

public class AgreementDialog {

    public interface OnBtnClickListener {
        void onOkClick();

        void onUnOKClick();
    }

    private final Context mContext;
    private OnBtnClickListener mListener;

    public AgreementDialog(Context context) {
        mContext = context;
    }

    public AgreementDialog setOkClick(OnBtnClickListener listener) {
        mListener = listener;
        return this;
    }

    public AlertDialog show() {
        return new AlertDialog.Builder(mContext)
                .setTitle("用户协议和隐私政策")
                .setMessage("请阅读并同意《用户协议》和《隐私政策》后使用本应用。")
                .setCancelable(false)
                .setPositiveButton("同意", (dialog, which) -> mListener.onOkClick())
                .setNegativeButton("不同意", (dialog, which) -> mListener.onUnOKClick())
                .show();
    }
}
