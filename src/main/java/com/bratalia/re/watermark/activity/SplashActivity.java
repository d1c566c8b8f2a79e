/*
 * Shows a splash screen, first asking for storage and phone-state permissions on Android M and
 * later, then opens MainActivity and finishes, passing on the incoming isResume flag. Every splash
 * callback and a permission denial go through jumpWhenCanClick. That method is gated by mCanJump,
 * which onResume and onPause toggle, so the jump happens only while the activity is in the
 * foreground.
 */
package com.bratalia.re.watermark.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.dotools.umlibrary.UMPostUtils;
import com.ido.news.splashlibrary.callback.SplashCallBack;
import com.ido.news.splashlibrary.view.SplashView;
import com.ido.news.splashlibrary.view.SplashViewBuilder;
import com.bratalia.re.watermark.R;
import com.tools.permissions.library.DOPermissions;

import java.util.List;

public class SplashActivity extends AppCompatActivity implements DOPermissions.DOPermissionsCallbacks {

    private FrameLayout mFrameLayout;
    private SplashView idoSplash;
    private ImageView mSPImg;
    private String[] pers = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};
    /**
     * Two-step gate: it is false while paused and is set true by onResume or by a first
     * jumpWhenCanClick call, so a callback that arrives while paused is deferred to the next
     * onResume.
     */
    private boolean mCanJump = false;
    private boolean isResume = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mFrameLayout = findViewById(R.id.container);
        mSPImg = findViewById(R.id.sp_img);
        // Defaults to false when the launching intent carries no isResume extra.
        if (getIntent() != null) {
            isResume = getIntent().getBooleanExtra("isResume", false);
        }
        // Below Android M, permissions are granted at install, so the splash is shown at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!DOPermissions.getInstance().hasPermission(this, pers)) {
                DOPermissions.getInstance().getPermissions(this, "运行程序需要权限", 11, pers);
            } else {
                showSp();
            }

        } else {
            showSp();
        }
    }

    private void showSp() {
        idoSplash = new SplashViewBuilder(this)
                .setViewGroup(mFrameLayout)
                .setTxNativePosID("YOUR_TX_NATIVE_POS_ID")
                .setTtAppId("YOUR_TT_APP_ID")
                .setTtNativePosID("YOUR_TT_NATIVE_POS_ID")
                .setIsFullShow(true)
                .setCallBack(new SplashCallBack() {
                    @Override
                    public void onSuccess() {
                        jumpWhenCanClick();
                    }

                    @Override
                    public void onFailed() {
                        jumpWhenCanClick();
                    }

                    @Override
                    public void onSkip() {
                        jumpWhenCanClick();
                    }

                    @Override
                    public void onClick() {
                        jumpWhenCanClick();
                    }
                })
                .creat();
        idoSplash.show();
    }


    /**
     * Example: a callback while paused finds false, sets true and returns, and onResume then sees
     * true and jumps. While resumed, the flag is already true, so the call jumps immediately.
     */
    private void jumpWhenCanClick() {
        if (mCanJump){
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("isResume", isResume);
            startActivity(intent);
            this.finish();
        } else {
            mCanJump = true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the user cannot leave the splash this way.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UMPostUtils.INSTANCE.onActivityResume(this);
        if (mCanJump) {
            jumpWhenCanClick();
        }
        // Set after the check, so the first resume only arms the gate and does not jump.
        mCanJump = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        UMPostUtils.INSTANCE.onActivityPause(this);
        mCanJump = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DOPermissions.getInstance().setRequestPermission(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Shows the splash only when every permission in pers is held; a partial grant leaves the
        // placeholder image visible and nothing more happens here.
        if (DOPermissions.getInstance().hasPermission(this, pers)) {
            mSPImg.setVisibility(View.GONE);
            showSp();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // No splash is shown on denial; the gate alone decides whether MainActivity opens now or
        // on the next resume.
        jumpWhenCanClick();
    }



}
