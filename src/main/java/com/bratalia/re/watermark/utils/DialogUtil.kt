/*
 * Builds and shows modal dialogs (a progress box, a two-button message and a rename box with a
 * text field) plus a rating prompt limited to one showing per day. The three custom dialogs store
 * the one they create in a shared field, so dialogDismiss closes whichever was shown last. Each of
 * their buttons dismisses before calling its listener. The rating prompt keeps its state in
 * preferences: an opt-out flag and the epoch seconds of its last showing.
 */
package com.bratalia.re.watermark.utils

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.dotools.privacy.PraiseDialog
import com.dotools.utils.TimeUtils
import com.bratalia.re.watermark.R
import com.bratalia.re.watermark.activity.FeedbackActivity
import java.lang.ref.WeakReference

object DialogUtil {

    /**
     * Holds only the most recently shown custom dialog; each show call replaces it, and
     * dialogDismiss acts on this one alone.
     */
    private var mDialog: AlertDialog? = null
    /**
     * Replaced on every show call; it is read straight away to build the dialog.
     */
    private var mContext: WeakReference<Context>? = null

    fun showProgressDialog(context: Context, msg: String) {

        mContext = WeakReference(context)

        val builder = AlertDialog.Builder(mContext!!.get())
        val view = LayoutInflater.from(mContext!!.get()).inflate(
            R.layout.dialog_progress_layout,
            null,
            false
        )
        view.findViewById<TextView>(R.id.msgText).text = msg

        mDialog = builder.setView(view)
            .create()
            .apply {
                setCanceledOnTouchOutside(false)
                // Neither the back key nor an outside touch closes it, so the caller must call
                // dialogDismiss when the work ends.
                setCancelable(false)

                show()
            }
    }

    fun showMsgDialog(
        context: Context,
        titleText: String,
        messageText: String,
        clickListener: OnBtnClickListener
    ) {
        mContext = WeakReference(context)

        var view = LayoutInflater.from(mContext!!.get()).inflate(R.layout.dialog_msg_layout, null, false)

        val dialog = AlertDialog.Builder(mContext!!.get()).setView(view).create()

        view.findViewById<TextView>(R.id.dialog_title).text = titleText
        view.findViewById<TextView>(R.id.dialog_message).text = messageText

        // Dismissing first clears mDialog, so a listener that opens another dialog leaves that new
        // one stored.
        view.findViewById<Button>(R.id.dialog_ok).setOnClickListener {
            dialogDismiss()
            clickListener.onOkClick()
        }

        view.findViewById<Button>(R.id.dialog_no).setOnClickListener {
            dialogDismiss()
            clickListener.onNoClick()
        }

        mDialog = dialog
        // Only outside touches are blocked; the back key can still close it, and then neither
        // listener runs.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    fun showReNameDialog(context: Context, name: String, clickListener: OnReNameClickListener) {
        mContext = WeakReference(context)
        var view = LayoutInflater.from(mContext!!.get()).inflate(R.layout.dialog_rename_layout, null, false)
        val dialog = AlertDialog.Builder(mContext!!.get()).setView(
            view
        )
            .create()
        val editText = view.findViewById<EditText>(R.id.dialog_edit)
        editText.setText(name)
        // Selecting the whole prefilled name lets the first keystroke replace it.
        editText.selectAll()
        view.findViewById<Button>(R.id.dialog_edit_ok).setOnClickListener {
            dialogDismiss()
            // The text is read at click time, so it includes any edits or a clear done with the
            // delete icon.
            clickListener.onOkClick(editText.text.toString())
        }

        view.findViewById<Button>(R.id.dialog_edit_no).setOnClickListener {
            dialogDismiss()
            clickListener.onNoClick()
        }

        view.findViewById<ImageView>(R.id.delete_text_img).setOnClickListener {
            editText.setText("")
        }

        mDialog = dialog
        // This dialog sets neither cancel flag, unlike the other two.
        dialog.show()
    }

    fun dialogDismiss() {
        mDialog?.let {
            // mDialog is cleared only if the dialog was still showing; a dialog closed some other
            // way stays referenced.
            if (it.isShowing) {
                it.dismiss()
                mDialog = null
            }
        }
    }

    // Shown at most once per day, until the user opts out
    fun showAppMarketDialog(cxt: Context) {
        // Both stored and current times are in seconds. On first run lastTimes is 0, which falls
        // on a different day, so the prompt shows if the flag is still true.
        val lastTimes = PreferencesUtil.getLong("show_market_lasttime", 0L)
        val times = System.currentTimeMillis() / 1000
        if (PreferencesUtil.getBoolean("show_market", true) && !TimeUtils.checkSameDay( lastTimes, times )) {
            val  praiseDialog = PraiseDialog(cxt, object : PraiseDialog.PraiseBtnClickListener {
                // Ticking the box stores false and stops future prompts; unticking stores true
                // again.
                override fun onCheckedClick(checked: Boolean) {
                    PreferencesUtil.saveValue(
                        "show_market", !checked
                    )
                }

                override fun onThumbUpClick() {
                    PreferencesUtil.saveValue("show_market", false)
                }

                override fun onComplainClick() {
                    PreferencesUtil.saveValue("show_market", false)
                    cxt.startActivity(Intent(cxt, FeedbackActivity::class.java))
                }

                override fun onCloseClick() {

                }

            })
            praiseDialog.show()
            // The timestamp is saved as soon as the prompt shows, whichever button is pressed
            // later, so closing it still blocks it until the next day.
            PreferencesUtil.saveValue( "show_market_lasttime", System.currentTimeMillis() / 1000)
        }
    }

    /**
     * The message dialog calls these after it has dismissed itself.
     */
    interface OnBtnClickListener {
        fun onOkClick()
        fun onNoClick()
    }

    interface OnReNameClickListener {
        fun onOkClick(text: String)
        fun onNoClick()
    }
}
