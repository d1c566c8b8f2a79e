/*
 * Keeps the running Application in a static field that is set before third-party SDKs are
 * initialised through Utils when the process starts.
 */
package com.bratalia.re.watermark

import android.app.Application
import com.bratalia.re.watermark.utils.Utils

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        Utils.initThirdSdk(this)
    }

    companion object {
        var instance: App? = null
    }
}
