package com.quamedex.autologin.thirdsdk

import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.PrettyFormatStrategy

/**
 * Logger adapter with the given pretty format strategy. It accepts every priority and tag, so no
 * log call is filtered out.
 */
internal class QuamedexLogAdapter(strategy: PrettyFormatStrategy) : AndroidLogAdapter(strategy) {
    override fun isLoggable(priority: Int, tag: String?): Boolean {
        return true
    }
}
