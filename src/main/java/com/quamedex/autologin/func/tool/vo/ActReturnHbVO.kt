/*
 * Serializable value holding two nullable integers, day and order, and two nullable strings, c and
 * g, with a hand-built toString.
 */
package com.quamedex.autologin.func.tool.vo

import java.io.Serializable

data class ActReturnHbVO(
    val day: Int?,
    val order: Int?,
    val c: String?,
    val g: String?
) : Serializable {
    /**
     * A null property prints as the text null, because StringBuilder.append writes a null
     * reference that way.
     */
    override fun toString(): String {
        return StringBuilder("ActReturnHbVO(day=").append(day)
            .append(", order=").append(order)
            .append(", c=").append(c)
            .append(", g=").append(g)
            .append(')').toString()
    }
}
