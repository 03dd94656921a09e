package com.elbetor.ra

import android.app.Application

/**
 * The app's real application class, started by the hot-patch stub SophixStubApplication.
 */
class App : Application()
