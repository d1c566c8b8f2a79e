/*
 * Stand-in for the privacy SDK's user agreement screen: a title and a text.
 */
package com.dotools.privacy;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class AgreementActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("用户协议");
        TextView text = new TextView(this);
        text.setText("使用本应用即表示您同意本用户协议。");
        setContentView(text);
    }
}
