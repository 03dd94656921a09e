package com.quamedex.mobile.net.request

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink

/** A request body that keeps its text, so that it can be logged. */
class StringRequestBody(val content: String, private val mediaType: MediaType?) : RequestBody() {
    override fun contentType(): MediaType? = mediaType

    override fun writeTo(sink: BufferedSink) {
        sink.writeUtf8(content)
    }
}
