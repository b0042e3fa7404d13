package com.payu.base.models

import java.io.Serializable

class CardBinInfo(
    var cardType: CardType? = null,
    var cardScheme: CardScheme? = null,
    var cardCategory: String? = null
) : Serializable
