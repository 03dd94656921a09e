package com.quamedex.mobile.net

import retrofit2.Call

/**
 * request 扩展函数
 * 挂起请求，出现异常时交由[onFailure]处理并返回其结果
 * */
suspend fun <T> Call<T>.await( onFailure:((Throwable) -> T)? = null):T{
    // Every Throwable from awaitCall is passed to onFailure, and its return value is used as the
    // result; without onFailure the error itself is thrown.
    return try {
        this.awaitCall()
    }catch (e: Throwable){
        if (onFailure == null) throw e else onFailure(e)
    }
}

/**
 * request 扩展函数
 * 挂起请求，出现异常时回调[onFailure]并返回null
 * */
suspend fun <T> Call<T>.awaitIfNull(onFailure:((Throwable) -> Unit)? = null): T? {
    return try {
        this.awaitCall()
    }catch (e: Throwable){
        // The callback is optional; any failure still yields null.
        onFailure?.invoke(e)
        null
    }
}

/**
 * 挂起请求并返回[Result]，成功时回调[onSuccess]
 * */
suspend fun <T> Call<T>.awaitResult(onSuccess:((T?) -> Unit)? = null):Result<T?>{
    val result = this.awaitResultCall<T>()
    if (result.isSuccess){
        // getOrThrow cannot throw here because isSuccess was checked first.
        onSuccess?.invoke(result.getOrThrow())
    }
    return result
}
