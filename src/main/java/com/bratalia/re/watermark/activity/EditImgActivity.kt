/*
 * Hosts an image editor screen where a bottom navigation bar switches a PhotoEditor between brush,
 * mosaic and crop modes, each with its own tool panel, and a save button writes the edited bitmap
 * out. initView looks up the views and takes a snapshot of the root constraints. initData then
 * builds the PhotoEditor, wires the tool panels, loads the image from a file_uri or file_path
 * extra and starts in brush mode. Saving runs through PhotoEditor's listener callbacks, guarded by
 * isEditIng, and on success it opens ResultImgActivity with the new path. Leaving by the toolbar,
 * a back press or a successful save deletes the file at mRewaterPath when one was given.
 */
package com.bratalia.re.watermark.activity

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.transition.TransitionManager
import com.dotools.umlibrary.UMPostUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomnavigation.LabelVisibilityMode
import com.bratalia.re.watermark.R
import com.bratalia.re.watermark.base.BaseActivity
import com.bratalia.re.watermark.utils.DialogUtil
import com.bratalia.re.watermark.utils.FileUtil
import com.bratalia.re.watermark.view.photo.PhotoEditView
import com.bratalia.re.watermark.view.photo.PhotoEditor

class EditImgActivity : BaseActivity() {

    private lateinit var mNavigation: BottomNavigationView
    private lateinit var mToolbar: Toolbar
    private lateinit var mRootView: ConstraintLayout
    /**
     * clone in initView fills this with the root layout's starting constraints. Every tab switch
     * re-applies this same snapshot, so the layout goes back to that starting state each time.
     */
    private val mConstraintSet = ConstraintSet()

    private lateinit var mPhotoEditView: PhotoEditView
    /**
     * Created in initData before initBrush and initMosaic run, because those methods and every
     * listener here call it.
     */
    internal lateinit var mPhotoEditor: PhotoEditor

    private lateinit var mSaveTxt: TextView

    private lateinit var mBrushLayout: LinearLayout
    private lateinit var mMosaicLayout: LinearLayout
    private lateinit var mCutLayout: LinearLayout

    /**
     * Stays empty when the screen was opened with file_uri. Only a file_path launch sets it, and
     * only then does delForwardFile delete anything.
     */
    private var mRewaterPath = ""

    override fun getResLayoutId(): Int = R.layout.activity_edit_img

    override fun initView() {

        mToolbar = findViewById(R.id.edit_img_toolbar)
        // Toolbar navigation deletes the path-launched file before closing, as onBackPressed and a
        // successful save also do.
        mToolbar.setNavigationOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    delForwardFile()
                    finish()
                }
            }
        )

        mRootView = findViewById(R.id.rootView)
        mPhotoEditView = findViewById(R.id.edit_img)
        mNavigation = findViewById(R.id.edit_navigation)
        mSaveTxt = findViewById(R.id.edit_img_save)
        mBrushLayout = findViewById(R.id.edit_tools_brush_layout)
        mMosaicLayout = findViewById(R.id.edit_tools_mosaic_layout)
        mCutLayout = findViewById(R.id.edit_tools_cut_layout)

        // Must run after mRootView is found, because the navigation listener restores these
        // captured constraints.
        mConstraintSet.clone(mRootView)
    }

    /**
     * Blocks repeat save taps while a save is pending. It is set before saving and reset only in
     * onFailure; after success the activity finishes, so it is never cleared there.
     */
    var isEditIng = false

    override fun initData() {
        mNavigation.setOnNavigationItemSelectedListener(itemSelectedListener)
        mNavigation.labelVisibilityMode = LabelVisibilityMode.LABEL_VISIBILITY_LABELED
        mSaveTxt.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A second tap while a save is in flight shows a long toast and does nothing else.
                if (isEditIng) {
                    Toast.makeText(
                        applicationContext,
                        "点击过于频繁...",
                        Toast.LENGTH_LONG
                    ).show()
                    return
                }
                isEditIng = true
                UMPostUtils.onEvent(this@EditImgActivity, "p_save_click")

                // Each callback hands its dialog and toast work to post instead of touching views
                // directly. onReady shows the progress dialog that onSuccess or onFailure later
                // dismisses.
                mPhotoEditor.saveBitmapAsFile(object : PhotoEditor.OnSaveBitmapListener {
                    override fun onReady() {
                        post(object :Runnable{
                            override fun run() {
                                DialogUtil.showProgressDialog(
                                    this@EditImgActivity,
                                    this@EditImgActivity.resources.getString(R.string.saveing)
                                )
                            }
                        })
                    }

                    override fun onSuccess(path: String) {
                        post(object :Runnable{
                            override fun run() {
                                DialogUtil.dialogDismiss()
                                Toast.makeText(
                                    this@EditImgActivity,
                                    this@EditImgActivity.resources.getText(R.string.save_success),
                                    Toast.LENGTH_SHORT
                                ).show()
                                // After success the steps run in this order: index the new file,
                                // broadcast refresh_action through the application, open
                                // ResultImgActivity with the path in file_path, then delete the
                                // source file and finish.
                                FileUtil.indexFile(applicationContext, path)

                                val intent = Intent("refresh_action")
                                application.sendBroadcast(intent)

                                val resultIntent = Intent(
                                    this@EditImgActivity,
                                    ResultImgActivity::class.java
                                )
                                resultIntent.putExtra("file_path", path)
                                startActivity(resultIntent)
                                delForwardFile()
                                finish()
                            }
                        })
                    }

                    override fun onFailure() {
                        post(object :Runnable{
                            override fun run() {
                                isEditIng = false
                                DialogUtil.dialogDismiss()
                                Toast.makeText(
                                    this@EditImgActivity,
                                    this@EditImgActivity.resources.getText(R.string.save_fail),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        })
                    }
                })
            }

        })

        // Built after the save listener is attached, which works because a tap only reads
        // mPhotoEditor later. initBrush and initMosaic below need it already built.
        mPhotoEditor =
            PhotoEditor.Builder(this, mPhotoEditView)
                .build()
        initBrush()
        initMosaic()
        // A file_uri extra takes priority. Otherwise file_path is required, and the !! throws if
        // it is missing too. Only the path branch records mRewaterPath.
        if (intent.getStringExtra("file_uri") != null) {
            val uri = Uri.parse(intent.getStringExtra("file_uri"))
            mPhotoEditView.setImageUri(uri)
        } else {
            mRewaterPath = intent.getStringExtra("file_path")!!
            mPhotoEditView.setImagePath(mRewaterPath)
        }

        //默认底部选中项是画笔，就设置成画笔状态
        mPhotoEditor.setBrushEditMode()
        mBrushLayout.visibility = View.VISIBLE
    }

    /**
     * Each branch hides the other two panels, animates the root back to the snapshot from
     * initView, then shows its own panel and switches the editor mode. Returning true marks the
     * tapped item as selected; returning false for any other id leaves the selection as it was.
     */
    private val itemSelectedListener: BottomNavigationView.OnNavigationItemSelectedListener = object :
        BottomNavigationView.OnNavigationItemSelectedListener {
        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.navigation_pen -> {
                    mMosaicLayout.visibility = View.GONE
                    mCutLayout.visibility = View.GONE
                    TransitionManager.beginDelayedTransition(mRootView)
                    mConstraintSet.applyTo(mRootView)
                    mBrushLayout.visibility = View.VISIBLE
                    mPhotoEditor.setBrushEditMode()
                    UMPostUtils.onEvent(this@EditImgActivity, "p_mark_click")
                    return true
                }

                R.id.navigation_mosaic -> {

                    mBrushLayout.visibility = View.GONE
                    mCutLayout.visibility = View.GONE
                    TransitionManager.beginDelayedTransition(mRootView)
                    mConstraintSet.applyTo(mRootView)
                    mMosaicLayout.visibility = View.VISIBLE
                    // 设置马赛克模式
                    mPhotoEditor.setMosaicEditMode()
                    UMPostUtils.onEvent(this@EditImgActivity, "p_ma_click")
                    return true
                }

                R.id.navigation_cut -> {
                    mMosaicLayout.visibility = View.GONE
                    mBrushLayout.visibility = View.GONE
                    TransitionManager.beginDelayedTransition(mRootView)
                    mConstraintSet.applyTo(mRootView)
                    mCutLayout.visibility = View.VISIBLE
                    mPhotoEditor.setCropEditMode()
                    UMPostUtils.onEvent(this@EditImgActivity, "p_cut_click")
                    return true
                }
            }

            return false
        }
    }

    /**
     * Wires the brush panel. It also sets the default brush colour to colorWidth, so the first
     * stroke has a colour before any radio button is chosen.
     */
    private fun initBrush() {
        val brushSeekBar = findViewById<SeekBar>(R.id.brushSeekBar)
        val brushGroup = findViewById<RadioGroup>(R.id.brushRadioGroup)
        val brushUndoView = findViewById<ImageView>(R.id.brush_undo)
        val brushRedoView = findViewById<ImageView>(R.id.brush_redo)
        brushUndoView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mPhotoEditor.brushUndo()
            }
        })
        brushRedoView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Tapping brush_redo hands off to clearBrush.
                mPhotoEditor.clearBrush()
            }
        })

        brushGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {

            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                // -1 marks no match. If the checked id is none of the listed buttons, for example
                // when the group is cleared and checkedRadioButtonId is -1, the brush colour stays
                // as it was.
                var res: Int = -1
                when (group.checkedRadioButtonId) {
                    R.id.colorWidthRadio -> res = R.color.colorWidth
                    R.id.colorRedRadio -> res = R.color.colorRed
                    R.id.colorGreenRadio -> res = R.color.colorGreen
                    R.id.colorBlackRadio -> res = R.color.colorBlack
                    R.id.colorGrayRadio -> res = R.color.colorGray
                    R.id.colorLightGrayRadio -> res = R.color.colorLightGray
                    R.id.colorPinkRadio -> res = R.color.colorPink
                    R.id.colorLightGreenRadio -> res = R.color.colorLightGreen
                    R.id.colorIndianRedRadio -> res = R.color.colorIndianRed
                    R.id.colorLavenderBlushRadio -> res = R.color.colorLavenderBlush
                    else -> {}
                }
                if (res != -1) {
                    val color = ContextCompat.getColor(this@EditImgActivity, res)
                    mPhotoEditor.setBrushColor(color)
                }
            }
        })
        mPhotoEditor.setBrushColor(ContextCompat.getColor(this, R.color.colorWidth))


        brushSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress maps straight to brush size, so progress 12 gives 12f. fromUser is
                // ignored, so progress changes made in code also resize the brush.
                mPhotoEditor.setBrushSize(progress.toFloat())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
    }

    /**
     * Wires the mosaic panel the same way initBrush wires the brush panel, but with no colour
     * choice.
     */
    private fun initMosaic() {
        val mosaicSeekBar = findViewById<SeekBar>(R.id.mosaicSeekBar)
        val mosaicUndoView = findViewById<ImageView>(R.id.mosaic_undo)
        val mosaicRedoView = findViewById<ImageView>(R.id.mosaic_redo)
        mosaicUndoView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mPhotoEditor.mosaicUndo()
            }
        })
        mosaicRedoView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // As in the brush panel, tapping mosaic_redo hands off to clearMosaic.
                mPhotoEditor.clearMosaic()
            }
        })

        mosaicSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress becomes the mosaic size unchanged; for example, progress 30 gives 30f.
                mPhotoEditor.setMosaicSize(progress.toFloat())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }

        })
    }

    /**
     * Deletes the file at mRewaterPath only when the path is non-empty. Any exception from
     * FileUtil.deleteFile is caught and dropped, so cleanup errors do not reach the toolbar,
     * back-press or save-success callers.
     */
    fun delForwardFile() {
        try {
            if (!TextUtils.isEmpty(mRewaterPath)) {
                FileUtil.deleteFile(this, mRewaterPath)
            }
        } catch (e: Exception) {
        }
    }

    override fun onBackPressed() {
        // The default back handling runs first, and the file is deleted afterwards in the same
        // call.
        super.onBackPressed()
        delForwardFile()
    }
}
