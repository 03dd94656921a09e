package com.quamedex.autologin.func.tool.vo

import java.io.Serializable

/**
 * 快速上号的游戏信息
 */
class QuickGameInfoVO : Serializable
