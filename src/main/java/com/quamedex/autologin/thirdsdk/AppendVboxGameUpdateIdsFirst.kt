/*
 * Stores the given comma-separated id list with this game's id appended as the cache's
 * vboxGameUpdateIds, so "3,7" with id 9 becomes "3,7,9".
 */
package com.quamedex.autologin.thirdsdk

import com.quamedex.autologin.core.QuamedexGameCore
import com.quamedex.shadow.api.lib.GameInfoVO

internal fun appendVboxGameUpdateIdsFirst(
    vboxGameUpdateIds: String,
    gameInfoVO: GameInfoVO
) {
    QuamedexGameCore.instance.qlCache.vboxGameUpdateIds = vboxGameUpdateIds + "," + gameInfoVO.gameId
}
