package com.quamedex.mobile.net.core

/** Adds the parameters and headers that every request of a client carries. */
interface RequestParamProvider {
    fun provideAdditionalParams(sourceParams: Map<String, String>?, requestUrl: String): Map<String, String>

    fun provideAdditionalHeads(requestUrl: String): MutableMap<String, String>?
}
