package com.quamedex.autologin.func.errorreport

/** A failed login of unlockCode, reported as AutoLoginErrorReport.error does. */
fun reportUnlockError(eventSub: Int, unlockCode: String) = AutoLoginErrorReport.error(eventSub, unlockCode)
