package com.quamedex.autologin.qrscan.ui

/** How long the captcha of an expired token may take before the re-bind is cancelled. */
internal const val VERIFY_TIMEOUT_SECONDS = 60

/** The token re-bind's polling, as the view model starts it. */
internal object QuickPayApi {
    fun loopCheckVerificationExpired(period: Int, params: Map<String, Any?>, viewModel: AccountRebindVM) =
        viewModel.loopCheckVerificationExpired(period, params.mapValues { it.value ?: "" })
}
