package com.quamedex.autologin.func.switchaccount

import com.quamedex.autologin.func.sba.BackupServerApi

// ========== FetchSwitchOrderStatus ==========

internal suspend fun fetchSwitchOrderStatus(statusParams: Map<String, Any>) = BackupServerApi.service.querySwitchOrderStatus(statusParams)
