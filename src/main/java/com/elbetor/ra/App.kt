package com.elbetor.ra

import android.app.Application
import com.elbetor.ra.uikit.LogUtil

/**
 * The app's real application class, started by the hot-patch stub SophixStubApplication.
 */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        LogUtil.init(filesDir)
    }
}
