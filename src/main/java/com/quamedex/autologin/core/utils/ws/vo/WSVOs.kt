package com.quamedex.autologin.core.utils.ws.vo

/** What WSHelperTask sends, again every timeout: which order it listens for and about what. */
class WSHelperSendVO {
    var action: String = ""
    var uncode: String = ""
    var order_id: String = ""
    var userid: String = ""
}

/** The owner-assist status: 1 waiting (noWaitTime), 2 assisted (totalTime), anything else failed. */
data class WSOrderHelperVO(
    val status: Int = 0,
    val message: String? = null,
    val data: WSOrderHelperData? = null,
)

data class WSOrderHelperData(
    val noWaitTime: String? = null,
    val totalTime: String? = null,
)

/** The order's progress: orderStatus 0 ended, 1 running, 2 abnormal. */
data class WSOrderProgressVO(val data: WSOrderProgressData? = null)

data class WSOrderProgressData(val orderStatus: Int = 1)
