/*
 * Opens the current game's rent page through an app deep link, or runs LookMoreAccountsDone if the
 * page can't start.
 */
package com.quamedex.autologin.func.switchaccount

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * 查看更多账号跳转 Action：跳转租号页 RentActivity。
 */
internal class LookMoreAccountsAction(
    private val viewModel: SwitchOrderViewModel,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        // The game name is encoded so that spaces or '&' can't split the nested query, while
        // gameId is inserted as is.
        val base = "quamedex:///app?jump=native://RentActivity?gameId=${viewModel.gameInfoVO.gameId}&gameName=${Uri.encode(viewModel.gameInfoVO.gameName)}"
        viewModel.startActivitySafely(
            context,
            Intent(Intent.ACTION_VIEW).setData(Uri.parse(base)),
            LookMoreAccountsDone,
        )
    }
}
