/*
 * Passes status-query parameters straight to the backup server's switch-order status call.
 */
package com.quamedex.autologin.func.switchaccount

import com.quamedex.autologin.func.sba.BackupServerApi

internal suspend fun fetchSwitchOrderStatus(statusParams: Map<String, Any>) = BackupServerApi.service.querySwitchOrderStatus(statusParams)
