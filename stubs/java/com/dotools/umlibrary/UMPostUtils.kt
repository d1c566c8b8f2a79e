/*
 * Stand-in for the analytics SDK's UMPostUtils: it only writes what it is given to the log
 * (tag "UMPostUtils") and sends nothing anywhere.
 */
package com.dotools.umlibrary

import android.content.Context
import android.util.Log

object UMPostUtils {
    private const val TAG = "UMPostUtils"

    fun preInit(context: Context, appKey: String, channel: String) {
        Log.i(TAG, "preInit key=$appKey channel=$channel")
    }

    fun init(context: Context) {
        Log.i(TAG, "init ${context.packageName}")
    }

    fun setDebugLog(debug: Boolean) {
        Log.i(TAG, "setDebugLog $debug")
    }

    fun onEvent(context: Context, event: String) {
        Log.i(TAG, "onEvent $event")
    }

    fun onEventMap(context: Context, event: String, map: Map<String, String>) {
        Log.i(TAG, "onEventMap $event $map")
    }

    fun onActivityResume(context: Context) {
        Log.i(TAG, "onActivityResume ${context.javaClass.simpleName}")
    }

    fun onActivityPause(context: Context) {
        Log.i(TAG, "onActivityPause ${context.javaClass.simpleName}")
    }
}
