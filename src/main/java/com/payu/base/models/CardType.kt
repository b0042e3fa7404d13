package com.payu.base.models

/**
 * getCardBinInfo matches the server's cardType by name, CC or DC, not by typeName.
 */
enum class CardType(val typeName: String) {
    CC("Credit Card"),
    DC("Debit Card")
}
