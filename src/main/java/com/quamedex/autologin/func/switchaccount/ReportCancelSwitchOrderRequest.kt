/*
 * Sends cancel-report parameters unchanged to the backup server's cancel-report endpoint.
 */
package com.quamedex.autologin.func.switchaccount

import com.quamedex.autologin.func.sba.BackupServerApi

internal suspend fun reportCancelSwitchOrderRequest(params: Map<String, Any>) = BackupServerApi.service.reportCancelSwitchOrder(params)
