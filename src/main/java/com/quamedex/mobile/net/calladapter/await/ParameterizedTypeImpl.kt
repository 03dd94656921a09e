package com.quamedex.mobile.net.calladapter.await

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/***
 * 内部使用的类型构造实现类
 */
class ParameterizedTypeImpl : ParameterizedType {
    private val rawType: Type
    private val actualTypeArguments: Array<Type>

    constructor(rawType: Type, vararg actualTypeArguments: Type) {
        this.rawType = rawType
        // The spread copies the vararg array, so later changes to the caller's array do not alter
        // this type.
        this.actualTypeArguments = arrayOf(*actualTypeArguments)
    }

    /**
     * With exactly one type argument, Kotlin picks this overload over the vararg one.
     */
    constructor(rawType: Type, actualType: Type) {
        this.rawType = rawType
        actualTypeArguments = arrayOf(actualType)
    }

    /***
     * Return an array of `Type` objects identifying the actual
     * type arguments for this type variable.
     *
     * @return an array of `Type` objects identifying the actual
     * type arguments for this type variable
     */
    override fun getActualTypeArguments(): Array<Type> {
        return actualTypeArguments
    }

    /**
     * Returns the `Type` object representing the class or interface
     * that declared this type.
     *
     * @return the `Type` object representing the class or interface
     * that declared this type
     */
    override fun getRawType(): Type {
        return rawType
    }

    /**
     * Returns a `Type` object representing the type that this type
     * is a member of.
     *
     * @return always `null`, types built here are treated as top-level types
     */
    override fun getOwnerType(): Type? {
        return null
    }

    companion object {
        /**
         * @param rawType           rawType类型
         * @param actualTypeArgument actualTypeArgument类型
         * @return 构造完成的类型
         */
        @JvmStatic
        fun getParameterized(rawType: Type, vararg actualTypeArgument: Type): ParameterizedTypeImpl {
            // Same as get; both build an instance from the given raw type and type arguments.
            return ParameterizedTypeImpl(rawType, *actualTypeArgument)
        }

        @JvmStatic
        fun get(rawType: Type, vararg actualTypeArgument: Type): ParameterizedTypeImpl {
            return ParameterizedTypeImpl(rawType, *actualTypeArgument)
        }
    }
}
