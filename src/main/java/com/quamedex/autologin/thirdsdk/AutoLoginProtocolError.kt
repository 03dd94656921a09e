package com.quamedex.autologin.thirdsdk

import com.quamedex.autologin.thirdsdk.util.ErrorCodes

internal fun QuamedexGameClient.notifyLoginError() {
    mCallback.invoke(toErrorResult(ErrorCodes.ERROR_CODE_3))
}
