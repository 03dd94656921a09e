/*
 * Builds one JSON object per tracking event from the named fields and the merged property maps. It
 * writes the object to the SDK log under the tag "track" at info level. trackEvent passes its
 * props as the properties map.
 */
package com.quamedex.autologin.common.tracking

import com.quamedex.autologin.common.ext.AppLogger
import org.json.JSONObject

/**
 * The SDK's tracking events: each is written to the SDK log as one JSON line under the tag "track".
 */
object EventTracker {
    /**
     * JvmOverloads lets Java callers pass only the leading arguments and take the defaults for the
     * rest.
     */
    @JvmStatic
    @JvmOverloads
    fun track(
        source: String = "",
        eventName: String = "",
        eventDesc: String? = null,
        value: Long = 0L,
        label: String? = null,
        properties: Map<String, Any?>? = null,
        extras: Map<String, Any?>? = null,
        code: Int = 0,
        eventProperties: Map<String, Any?>? = null,
        extra: Map<String, Any?>? = null,
        game: Map<String, Any?>? = null,
        vpn: Map<String, Any?>? = null,
        tag: String? = null,
        message: String? = null,
        throwable: String? = null,
        ipAddr: String? = null,
        costMs: Long? = null,
        eventType: String? = null,
        eventValue: String? = null,
        errorCode: String? = null,
        trackingScreen: String? = null,
        localEventName: String? = null,
    ) {
        // org.json's put removes the key for a null value, so unset nullable fields are left out
        // rather than written as null.
        val event = JSONObject()
            .put("source", source)
            .put("event", eventName)
            .put("desc", eventDesc)
            .put("value", value)
            .put("label", label)
            .put("code", code)
            .put("event_type", eventType)
            .put("event_value", eventValue)
            .put("error_code", errorCode)
            .put("screen", trackingScreen)
            .put("local_event", localEventName)
            .put("tag", tag)
            .put("message", message)
            .put("throwable", throwable)
            .put("ip", ipAddr)
            .put("cost_ms", costMs)
        // The maps are merged in this order, and a later key overwrites an earlier one, fixed
        // fields included. For example, properties {"a":1} with extra {"a":2} logs "a":2.
        listOf(properties, eventProperties, game, vpn, extras, extra).forEach { part ->
            part?.forEach { (key, value) -> event.put(key, value) }
        }
        AppLogger.t("track").i(event.toString())
    }

    /** track, with the event's properties as props. */
    fun trackEvent(source: String, eventName: String, eventDesc: String? = null, props: Map<String, Any?>? = null) =
        track(source, eventName, eventDesc, properties = props)
}
