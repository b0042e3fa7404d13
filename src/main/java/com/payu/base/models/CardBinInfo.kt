package com.payu.base.models

import java.io.Serializable

/**
 * Serializable because a CardOption holding it is parcelled by serialising it whole.
 */
class CardBinInfo(
    var cardType: CardType? = null,
    var cardScheme: CardScheme? = null,
    var cardCategory: String? = null,
    /** The issuing bank's code, as the merchant's EMI options name it. */
    var bankCode: String? = null
) : Serializable
