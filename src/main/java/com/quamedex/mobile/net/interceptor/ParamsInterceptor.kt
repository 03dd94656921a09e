package com.quamedex.mobile.net.interceptor

import com.quamedex.mobile.net.core.RequestParamProvider
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the provider's parameters to every request: into the form of a form POST, into the query
 * of any other request. The request's own values win over the added ones.
 */
class ParamsInterceptor(private val provider: RequestParamProvider) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url.toString()
        val builder = request.newBuilder()
        provider.provideAdditionalHeads(url)?.forEach { (name, value) -> builder.header(name, value) }
        val body = request.body
        if (request.method == "POST" && (body == null || body is FormBody || body.contentLength() == 0L)) {
            val source = (body as? FormBody)?.let { form -> (0 until form.size).associate { form.name(it) to form.value(it) } }
            val form = FormBody.Builder()
            provider.provideAdditionalParams(source, url).forEach { (name, value) -> form.add(name, value) }
            builder.post(form.build())
        } else if (body == null) {
            val source = request.url.queryParameterNames.associateWith { request.url.queryParameter(it) ?: "" }
            val httpUrl = request.url.newBuilder()
            provider.provideAdditionalParams(source, url).forEach { (name, value) -> httpUrl.setQueryParameter(name, value) }
            builder.url(httpUrl.build())
        }
        return chain.proceed(builder.build())
    }
}
