/*
 * Serializable card record whose worth Gson can read from either the card_worth or the hb_worth
 * key.
 */
package com.quamedex.autologin.func.tool.vo

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Gson writes cardWorth back only under card_worth, and if both keys appear in the input, the one
 * read last wins.
 */
data class CardInfo(
    val title: String?,
    val card_cate: Int,
    @SerializedName(value = "card_worth", alternate = arrayOf("hb_worth")) val cardWorth: String? = null
) : Serializable {
    override fun toString(): String {
        return StringBuilder("CardInfo(title=").append(title)
            .append(", card_cate=").append(card_cate)
            .append(", cardWorth=").append(cardWorth)
            .append(')').toString()
    }
}
