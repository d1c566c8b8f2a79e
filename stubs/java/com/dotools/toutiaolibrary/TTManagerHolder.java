/*
 * Stand-in for an ad SDK's initializer: it loads no ads and only logs the call.
 */
package com.dotools.toutiaolibrary;

import android.content.Context;
import android.util.Log;

public class TTManagerHolder {

    public static void doInit(Context context, String appId, boolean debug) {
        Log.i("TTManagerHolder", "doInit " + appId);
    }
}
