package com.quamedex.autologin.func.help.vo

/** A queued face check of the owner. */
data class FaceQueueVO(val queueId: String? = null)

/** The queued face check's status. */
data class FaceQueueStatusVO(val status: Int = -1)
