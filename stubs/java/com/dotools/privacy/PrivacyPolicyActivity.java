/*
 * Stand-in for the privacy SDK's privacy policy screen: a title and a text.
 */
package com.dotools.privacy;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class PrivacyPolicyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("隐私政策");
        TextView text = new TextView(this);
        text.setText("本应用只在本机处理您选择的图片和视频，不上传任何内容。");
        setContentView(text);
    }
}
