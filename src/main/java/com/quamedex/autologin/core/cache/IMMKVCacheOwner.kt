/*
 * Wraps an MMKV store that subclasses supply with typed write and read helpers. Each put returns
 * the owner so that writes can be chained. Each read falls back to the caller's default when
 * getMmkv() returns null. Strings are normalized on both sides, and Parcelable values go through
 * JSON via QuamedexGameCore, so a value written by put(key, parcelable) must be read back with
 * parcelableValue and the same class.
 */
package com.quamedex.autologin.core.cache

import android.content.Context
import android.os.Parcelable
import com.quamedex.autologin.core.QuamedexGameCore
import com.tencent.mmkv.MMKV

abstract class IMMKVCacheOwner {

    abstract fun getApplicationContext(): Context

    abstract fun getMmapID(): String

    /**
     * A null store turns every put into a no-op and makes every read return its default.
     */
    abstract fun getMmkv(): MMKV?

    fun put(key: String, value: String?): IMMKVCacheOwner {
        // Null, empty and the literal text "null" are written as "" rather than skipped, so any
        // earlier value under the key is overwritten and later reads fall back to their default.
        if (value.isNullOrEmpty() || value == "null") {
            getMmkv()?.encode(key, "")
        } else {
            getMmkv()?.encode(key, value)
        }
        return this
    }

    @JvmOverloads
    fun stringValue(key: String, defaultValue: String = ""): String {
        var value = getMmkv()?.decodeString(key, defaultValue) ?: defaultValue
        // An empty stored string counts as absent, so after put(key, null) the call
        // stringValue(key, "x") returns "x".
        if (value.isNullOrEmpty()) value = defaultValue
        return value
    }

    fun put(key: String, value: Int): IMMKVCacheOwner {
        getMmkv()?.encode(key, value)
        return this
    }

    @JvmOverloads
    fun intValue(key: String, defaultValue: Int = 0): Int {
        return getMmkv()?.decodeInt(key, defaultValue) ?: defaultValue
    }

    fun put(key: String, value: Float): IMMKVCacheOwner {
        getMmkv()?.encode(key, value)
        return this
    }

    @JvmOverloads
    fun floatValue(key: String, defaultValue: Float = 0f): Float {
        return getMmkv()?.decodeFloat(key, defaultValue) ?: defaultValue
    }

    fun put(key: String, value: Double): IMMKVCacheOwner {
        getMmkv()?.encode(key, value)
        return this
    }

    @JvmOverloads
    fun doubleValue(key: String, defaultValue: Double = 0.0): Double {
        return getMmkv()?.decodeDouble(key, defaultValue) ?: defaultValue
    }

    fun put(key: String, value: Boolean): IMMKVCacheOwner {
        getMmkv()?.encode(key, value)
        return this
    }

    @JvmOverloads
    fun booleanValue(key: String, defaultValue: Boolean = false): Boolean {
        return getMmkv()?.decodeBool(key, defaultValue) ?: defaultValue
    }

    fun put(key: String, value: ByteArray): IMMKVCacheOwner {
        getMmkv()?.encode(key, value)
        return this
    }

    @JvmOverloads
    fun byteArrayValue(key: String, defaultValue: ByteArray? = null): ByteArray? {
        // When the store exists but the key is missing, the result is the given default, which is
        // null unless the caller supplies one.
        return getMmkv()?.decodeBytes(key, defaultValue) ?: defaultValue
    }

    fun <T : Parcelable> put(key: String, value: T): IMMKVCacheOwner {
        // Stored as JSON, the form parcelableValue reads back.
        getMmkv()?.encode(key, QuamedexGameCore.instance.toJson(value))
        return this
    }

    @JvmOverloads
    fun <T : Parcelable> parcelableValue(tClass: Class<T>, key: String, parcelable: T? = null): Parcelable? {
        // A key missing from the store makes the method return null even when a default parcelable
        // was passed.
        val cacheKey = if (getMmkv()?.containsKey(key) == true) {
            key
        } else {
            null
        }
        if (cacheKey.isNullOrEmpty()) return null
        val json = getMmkv()?.decodeString(cacheKey)
        var result: Parcelable? = null
        try {
            // A parse failure is caught below and leaves result null.
            result = QuamedexGameCore.instance.fromJson(json, tClass)
        } catch (e: Exception) {
            // unreadable cached JSON falls back to the default value
        }
        // The default is used only when the key exists but its JSON fails to parse or parses to
        // null.
        return result ?: parcelable
    }

    fun put(key: String, value: Long): IMMKVCacheOwner {
        getMmkv()?.encode(key, value)
        return this
    }

    @JvmOverloads
    fun longValue(key: String, defaultValue: Long = 0): Long {
        return getMmkv()?.decodeLong(key, defaultValue) ?: defaultValue
    }

    fun put(key: String, value: MutableSet<String>): IMMKVCacheOwner {
        getMmkv()?.encode(key, value)
        return this
    }

    @JvmOverloads
    fun stringSetValue(key: String, defaultValue: MutableSet<String>? = null): MutableSet<String>? {
        return getMmkv()?.decodeStringSet(key, defaultValue) ?: defaultValue
    }
}
