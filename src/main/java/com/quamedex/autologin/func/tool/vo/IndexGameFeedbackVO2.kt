package com.quamedex.autologin.func.tool.vo

import java.io.Serializable

/**
 * 无押罚+大额成就排行
 */
class IndexGameFeedbackVO2 : Serializable
