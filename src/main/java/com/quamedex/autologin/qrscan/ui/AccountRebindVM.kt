package com.quamedex.autologin.qrscan.ui

import com.quamedex.autologin.core.arch.QLViewModel

/**
 * 账号绑定 viewModel
 */
class AccountRebindVM : QLViewModel() {
    /**
     * The companion object declares no members; loopCheckVerificationExpired and reportTicket
     * extend this view model from separate files.
     */
    companion object
}
