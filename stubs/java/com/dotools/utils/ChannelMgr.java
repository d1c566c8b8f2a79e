/*
 * Stand-in for the SDK's ChannelMgr: the analytics key and the distribution channel. This build
 * has no analytics key and is distributed on no channel.
 */
package com.dotools.utils;

import android.content.Context;

public class ChannelMgr {

    public static String getUmengKey(Context context) {
        return "";
    }

    public static String getUmengChannel(Context context) {
        return "default";
    }
}
