/*
 * Stand-in for the ad switch SDK: its hot splash shows no ad and only logs its setup.
 */
package com.ido.switchmodel

import android.content.Context
import android.util.Log

class SMHolder {
    val hotSplash = HotSplash()

    class HotSplash {
        fun init(context: Context, packageName: String, versionCode: String, channel: String, tag: String) {
            Log.i("SMHolder", "hotSplash init $packageName $versionCode $channel $tag")
        }
    }

    companion object {
        private val instance = SMHolder()

        fun getInstance(): SMHolder = instance
    }
}
