package com.quamedex.autologin.func.switchaccount.vo

/** The switch's progress: replace_status 1 done (new order), 2 failed (replace_msg), else running. */
data class SwitchOrderStatusVO(
    val replace_status: Int = 0,
    val new_order_id: String? = null,
    val new_unlock_code: String? = null,
    val replace_msg: String? = null,
)
