/*
 * Stand-in for the privacy SDK's praise dialog: a plain dialog with a "don't show again" box and
 * thumbs-up, complain and close buttons, each reported to the listener.
 */
package com.dotools.privacy;

import android.app.AlertDialog;
import android.content.Context;

public class PraiseDialog {

    public interface PraiseBtnClickListener {
        void onCheckedClick(boolean checked);

        void onThumbUpClick();

        void onComplainClick();

        void onCloseClick();
    }

    private final Context mContext;
    private final PraiseBtnClickListener mListener;

    public PraiseDialog(Context context, PraiseBtnClickListener listener) {
        mContext = context;
        mListener = listener;
    }

    public AlertDialog show() {
        return new AlertDialog.Builder(mContext)
                .setTitle("喜欢这个应用吗？")
                .setMultiChoiceItems(new String[]{"不再提示"}, new boolean[]{false},
                        (dialog, which, checked) -> mListener.onCheckedClick(checked))
                .setPositiveButton("好评", (dialog, which) -> mListener.onThumbUpClick())
                .setNegativeButton("吐槽", (dialog, which) -> mListener.onComplainClick())
                .setNeutralButton("关闭", (dialog, which) -> mListener.onCloseClick())
                .show();
    }
}
