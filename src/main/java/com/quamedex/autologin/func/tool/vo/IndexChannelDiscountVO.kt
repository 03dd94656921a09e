package com.quamedex.autologin.func.tool.vo

import java.io.Serializable

/**
 * 活动标签
 */
class IndexChannelDiscountVO : Serializable
