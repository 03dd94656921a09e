package com.quamedex.mobile.net.utils

import java.lang.reflect.GenericArrayType
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable
import java.lang.reflect.WildcardType

object TypeUtils {
    /** The class behind a type: the raw class of a parameterized type, Object for a variable. */
    @JvmStatic
    fun getRawType(type: Type): Class<*> = when (type) {
        is Class<*> -> type
        is ParameterizedType -> type.rawType as Class<*>
        is GenericArrayType -> java.lang.reflect.Array.newInstance(getRawType(type.genericComponentType), 0).javaClass
        is WildcardType -> getRawType(type.upperBounds[0])
        is TypeVariable<*> -> Any::class.java
        else -> throw IllegalArgumentException("Unexpected type $type")
    }

    /** The type argument at index, or null when there is none. */
    @JvmStatic
    fun getGenericType(type: ParameterizedType, index: Int): Type? = type.actualTypeArguments.getOrNull(index)
}
