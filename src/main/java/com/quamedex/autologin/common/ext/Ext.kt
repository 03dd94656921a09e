package com.quamedex.autologin.common.ext

/** A request parameter value: null becomes "". */
fun toParamValue(value: String?): String = value ?: ""
