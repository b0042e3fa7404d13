package com.payu.checkoutpro.utils

import com.payu.base.models.CardScheme

object PaymentUtils {

    /**
     * The gateway params of an option: its payment gateway and bank code.
     */
    fun createOtherParams(pg: String, bankCode: String?): HashMap<String, Any?> =
        hashMapOf("pg" to pg, "bankCode" to bankCode)

    /**
     * Same result as createOtherParams.
     */
    fun buildOtherParams(pg: String, bankCode: String?): HashMap<String, Any?> = createOtherParams(pg, bankCode)

    /**
     * The scheme whose name is the payment code, e.g. "VISA"; null for any other code.
     */
    fun getCardScheme(code: String): CardScheme? = CardScheme.values().firstOrNull { it.name == code.uppercase() }
}
