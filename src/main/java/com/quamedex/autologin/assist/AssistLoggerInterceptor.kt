package com.quamedex.autologin.assist

import com.quamedex.mobile.net.request.StringRequestBody
import com.orhanobut.logger.Logger
import java.io.EOFException
import java.io.IOException
import java.nio.charset.Charset
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.ln
import kotlin.math.min
import kotlin.math.pow
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.http.promisesBody
import okio.Buffer
import okio.BufferedSource
import okio.GzipSource
import okio.buffer

class AssistLoggerInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        logForRequest(request)
        val startNs = System.nanoTime()
        return try {
            val response = chain.proceed(request)
            // The time covers only chain.proceed, measured from just before it is called.
            val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs)
            logForResponse(response, tookMs)
            response
        } catch (e: Exception) {
            Logger.t(LOG_TAG).e(e, "response => ${request.url} FAILED")
            // The failure is logged and then rethrown, so callers still see the original
            // exception.
            throw e
        }
    }

    private fun logForRequest(request: Request) {
        // Errors here are caught and logged, so a request that cannot be described is still sent.
        try {
            val sb = StringBuilder()
            // The body text is appended after "?", so form bodies read like a query string, while
            // other bodies start on a new line.
            sb.append("request => " + request.url.toString() + "?" + requestBodyToString(request) + "\n")
            sb.append("[method=" + request.method + "]")
            val requestBody = request.body
            if (requestBody != null) {
                sb.append("[mediaType=" + requestBody.contentType() + "]")
            }
            val headers = request.headers
            if (headers.size > 0) {
                sb.append("\n" + headers)
            }
            Logger.t(LOG_TAG).d(sb)
        } catch (e: Exception) {
            Logger.t(LOG_TAG).e(e, "request => ${request.url} FAILED")
        }
    }

    private fun logForResponse(response: Response, tookMs: Long) {
        val sb = StringBuilder("response => ")
        sb.append("[url = ${response.request.url.toString()}]\n")
        sb.append("[code=" + response.code + "]")
        sb.append(String.format("[%sms]", tookMs))
        sb.append("[protocol = " + response.protocol + "]")
        if (response.promisesBody()) {
            // Bodies with an encoding other than none, identity or gzip (for example br) are
            // logged without size or content.
            if (!bodyHasUnsupportedEncoding(response.headers)) {
                val nativeSource = getNativeSource(response)
                // This loads the whole body into the source's buffer without consuming it, so the
                // caller can still read every byte.
                nativeSource.request(Long.MAX_VALUE)
                val buffer = nativeSource.buffer
                sb.append("[" + formatByteCount(buffer.size, true) + "]")
                sb.append("[mediaType=" + response.body?.contentType() + "]")
                if (isPlaintext(buffer)) {
                    // A clone is read so the buffered bytes stay in place for the caller.
                    sb.append("\n" + unicodeDecode(readFromBuffer(buffer.clone(), Charsets.UTF_8)))
                }
            }
        }
        Logger.t(LOG_TAG).d(sb.toString())
    }

    companion object {
        private const val LOG_TAG = "http"
        private const val maxContentLength = 250000L

        @JvmStatic
        fun unicodeDecode(unicodeStr: String?): String {
            if (unicodeStr == null) {
                return ""
            }
            val sb = StringBuffer()
            var i = 0
            while (i < unicodeStr.length) {
                if (unicodeStr[i] != '\\') {
                    sb.append(unicodeStr[i])
                } else if (i < unicodeStr.length - 5) {
                    if (unicodeStr[i + 1] != 'u' && unicodeStr[i + 1] != 'U') {
                        sb.append(unicodeStr[i])
                    } else {
                        try {
                            sb.append(
                                unicodeStr.substring(i + 2, i + 6).toInt(16).toChar()
                            )
                            // This skips the 'u' and the four hex digits, and the i++ below moves
                            // past the last one.
                            i += 5
                        } catch (e: NumberFormatException) {
                            sb.append(unicodeStr[i])
                        }
                    }
                } else {
                    sb.append(unicodeStr[i])
                }
                i++
            }
            return sb.toString()
        }

        private fun requestBodyToString(request: Request): String {
            return try {
                val copy = request.newBuilder().build()
                val body = copy.body ?: return ""
                if (body is MultipartBody) {
                    val paramsSmall = LinkedHashMap<String, String>()
                    val paramsKey = LinkedHashMap<String, String>()
                    for (part in body.parts) {
                        val requestBody = part.body
                        val headers = part.headers
                        if (headers != null && headers.size > 0) {
                            // Header value looks like form-data;name=... with an extra filename=... for files
                            val infoStr = headers.value(0).replace(" ", "").replace("\"", "")
                            val infoArr =
                                infoStr.split(";").toTypedArray()
                            // Three parts mean a file part (form-data, name, filename); two mean a
                            // plain field: form-data; name="user" becomes ["form-data",
                            // "name=user"], giving key user.
                            when (infoArr.size) {
                                3 -> {
                                    val key =
                                        infoArr[1].split("=").let { if (it.size > 1) it[1] else "" }
                                    val value =
                                        infoArr[2].split("=").let { if (it.size > 1) it[1] else "" }
                                    paramsKey[key] = value
                                }

                                2 -> {
                                    val keyParts = infoArr[1].split("=")
                                    // Only fields under 1024 bytes are read into the log; an
                                    // unknown length of -1 also passes this test.
                                    if (keyParts.size > 1 && requestBody.contentLength() < 1024) {
                                        val key = keyParts[1]
                                        val fieldBuffer = Buffer()
                                        requestBody.writeTo(fieldBuffer)
                                        val field: String = fieldBuffer.readUtf8()
                                        paramsSmall[key] = field
                                    }
                                }
                            }
                        }
                    }
                    // Only plain fields are joined, for example user=alice&x=1.
                    return paramsSmall.entries.map { "${it.key}=${it.value}" }.joinToString("&")
                }
                if (body is FormBody) {
                    val formBuffer = Buffer()
                    body.writeTo(formBuffer)
                    return formBuffer.readUtf8()
                }
                if (body is StringRequestBody) {
                    return "\n${body.content}"
                }
                val buffer = Buffer()
                body.writeTo(buffer)
                "\n${buffer.readUtf8()}"
            } catch (e: IOException) {
                "something_error_requestBody"
            }
        }

        private fun getNativeSource(response: Response): BufferedSource {
            if (bodyGzipped(response.headers)) {
                // This peeks at most maxContentLength compressed bytes without consuming the body.
                val source = response.peekBody(maxContentLength).source()
                // Inflation happens only if the whole compressed body fit into the peek; otherwise
                // the raw source is returned.
                if (source.buffer.size < maxContentLength) {
                    return getNativeSource(source, true)
                } else {
                    Logger.t(LOG_TAG).d("gzip encoded response was too long")
                }
            }
            return response.body!!.source()
        }

        private fun getNativeSource(input: BufferedSource, isGzipped: Boolean): BufferedSource {
            return if (isGzipped) {
                val source: BufferedSource =
                    GzipSource(input).buffer()
                source
            } else {
                input
            }
        }

        private fun bodyHasUnsupportedEncoding(headers: Headers): Boolean {
            val contentEncoding = headers["Content-Encoding"]
            return (contentEncoding != null && !contentEncoding.equals(
                "identity",
                ignoreCase = true
            )
                    && !contentEncoding.equals("gzip", ignoreCase = true))
        }

        private fun bodyGzipped(headers: Headers): Boolean {
            val contentEncoding = headers["Content-Encoding"]
            return "gzip".equals(contentEncoding, ignoreCase = true)
        }


        private fun formatByteCount(bytes: Long, si: Boolean): String {
            val unit = if (si) 1000 else 1024
            if (bytes < unit) {
                return "$bytes B"
            } else {
                // The exponent picks the unit prefix: 1500 with si gives floor(ln 1500 / ln 1000)
                // = 1, so "1.5 kB"; 2048 without si gives "2.0 KiB".
                val exp =
                    (ln(bytes.toDouble()) / ln(unit.toDouble())).toInt()
                val pre =
                    (if (si) "kMGTPE" else "KMGTPE")[exp - 1] + if (si) "" else "i"

                return String.format(
                    Locale.US,
                    "%.1f %sB",
                    bytes / unit.toDouble().pow(exp.toDouble()),
                    pre
                )
            }
        }

        private fun readFromBuffer(buffer: Buffer, charset: Charset): String {
            val bufferSize = buffer.size
            // At most maxContentLength bytes are read, and a marker is added after the text when
            // the buffer was larger.
            val maxBytes = min(bufferSize, maxContentLength)
            return try {
                buffer.readString(maxBytes, charset)
            } catch (e: EOFException) {
                "--- Unexpected end of content ---"
            } + if (bufferSize > maxContentLength) "--- Content truncated ---" else ""
        }

        private fun isPlaintext(buffer: Buffer): Boolean {
            return try {
                val prefix = Buffer()
                // Only the first 64 bytes are copied, and up to 16 code points are checked, so
                // large bodies cost little.
                val byteCount = if (buffer.size < 64L) buffer.size else 64L
                buffer.copyTo(prefix, 0L, byteCount)
                repeat(16) {
                    if (prefix.exhausted()) {
                        return true
                    }
                    val codePoint = prefix.readUtf8CodePoint()
                    // Any control character other than whitespace marks the body as binary; an
                    // empty prefix counts as text.
                    if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                        return false
                    }
                }
                true
            } catch (e: EOFException) {
                // A multibyte character cut off at the 64-byte limit ends up here and is treated
                // as not text.
                false
            }

        }
    }
}
