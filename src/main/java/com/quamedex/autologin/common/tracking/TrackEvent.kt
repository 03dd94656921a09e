package com.quamedex.autologin.common.tracking

/** EventTracker.track for a screen's events. */
fun trackEvent(
    source: String,
    eventName: String,
    eventDesc: String? = null,
    properties: Map<String, Any?>? = null,
    extra: Map<String, Any?>? = null,
) = EventTracker.track(source, eventName, eventDesc, properties = properties, extra = extra)
