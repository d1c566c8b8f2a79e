/*
 * Runs one startup routine that configures analytics first, then two ad SDKs, then the hot splash
 * module, all from the same context.
 */
package com.bratalia.re.watermark.utils;

import android.content.Context;
import android.util.Log;

import api.API_TX_Manager;

import com.dotools.toutiaolibrary.TTManagerHolder;
import com.dotools.umlibrary.UMPostUtils;
import com.dotools.utils.ChannelMgr;
import com.dotools.utils.PackageUtils;
import com.ido.switchmodel.SMHolder;

public class Utils {

    /*
    Initializes the third-party SDKs (analytics, ad networks, hot splash).
     */
    public static void initThirdSdk(Context context) {
        Log.e("init", "initThirdSdk");
        // preInit runs before init, so the analytics key and channel from ChannelMgr are set
        // first.
        UMPostUtils.INSTANCE.preInit(context, ChannelMgr.getUmengKey(context), ChannelMgr.getUmengChannel(context));
        UMPostUtils.INSTANCE.init(context);
        UMPostUtils.INSTANCE.setDebugLog(false);
        // The TX manager is skipped when getInstance returns null, so no call is made on a missing
        // instance.
        if(API_TX_Manager.getInstance() != null)
            API_TX_Manager.getInstance().init(context, "YOUR_TX_APP_ID");
        TTManagerHolder.doInit(context, "YOUR_TT_APP_ID", false);
        // Version code and channel are converted to strings and passed along with the package
        // name.
        SMHolder.Companion.getInstance().getHotSplash().init(context, context.getPackageName(), PackageUtils.getVersionCode(context) + "", PackageUtils.getUmengChannel(context) + "", "HOT_AD");
    }

}
