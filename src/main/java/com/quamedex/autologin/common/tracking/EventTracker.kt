package com.quamedex.autologin.common.tracking

import com.quamedex.autologin.common.ext.AppLogger
import org.json.JSONObject

/**
 * The SDK's tracking events: each is written to the SDK log as one JSON line under the tag "track".
 */
object EventTracker {
    @JvmStatic
    @JvmOverloads
    fun track(
        source: String = "",
        eventName: String = "",
        eventDesc: String? = null,
        eventValue: Long = 0L,
        label: String? = null,
        properties: Map<String, Any?>? = null,
        extras: Map<String, Any?>? = null,
        eventType: Int = 0,
        eventProperties: Map<String, Any?>? = null,
        extra: Map<String, Any?>? = null,
        game: Map<String, Any?>? = null,
        vpn: Map<String, Any?>? = null,
        tag: String? = null,
        message: String? = null,
        throwable: String? = null,
        ipAddr: String? = null,
        costMs: Long? = null,
    ) {
        val event = JSONObject()
            .put("source", source)
            .put("event", eventName)
            .put("desc", eventDesc)
            .put("value", eventValue)
            .put("label", label)
            .put("type", eventType)
            .put("tag", tag)
            .put("message", message)
            .put("throwable", throwable)
            .put("ip", ipAddr)
            .put("cost_ms", costMs)
        listOf(properties, eventProperties, game, vpn, extras, extra).forEach { part ->
            part?.forEach { (key, value) -> event.put(key, value) }
        }
        AppLogger.t("track").i(event.toString())
    }
}
