package com.quamedex.autologin.func.tool.vo

import java.io.Serializable

/**
 * 评论标签
 */
class MarkTagVO : Serializable
