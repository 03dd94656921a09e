package com.quamedex.autologin.core.arch

/** Base of the SDK's screen models that keep their own state LiveData. */
open class BaseViewModel : QLViewModel()
