package com.quamedex.autologin.thirdsdk.util

/** The "[n]" codes that failed logins report in r_error_msg. */
object ErrorCodes {
    /** The order could not be read from the server. */
    const val ERROR_CODE_1 = 1

    /** The user refused a permission the login needs, or the login was not granted. */
    const val ERROR_CODE_2 = 2

    /** The order's quick-login type is not one this SDK can log in with. */
    const val ERROR_CODE_3 = 3

    /** The game could not be started after the login. */
    const val ERROR_CODE_4 = 4

    /** The order's VPN accelerator could not be connected. */
    const val ERROR_CODE_5 = 5

    /** The owner's assist, which the order needs before the login, did not come. */
    const val ERROR_CODE_6 = 6

    fun messageOf(code: Int): String = when (code) {
        ERROR_CODE_1 -> "订单信息获取失败"
        ERROR_CODE_2 -> "上号未完成"
        ERROR_CODE_3 -> "暂不支持此上号方式"
        ERROR_CODE_4 -> "游戏启动失败"
        ERROR_CODE_5 -> "加速器连接失败"
        ERROR_CODE_6 -> "号主协助未完成"
        else -> "上号失败"
    } + "[$code]"
}
