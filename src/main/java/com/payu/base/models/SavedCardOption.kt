package com.payu.base.models

/**
 * A card saved in the user's vault; it pays with its token.
 */
class SavedCardOption : CardOption() {
    /**
     * Deletion uses this token, falling back to the bank code when null.
     */
    var cardToken: String? = null
    var tokenTxn: Boolean = false

    // The raw card type, e.g. "CC"
    var paymentMode: String? = null
    var userCredential: String? = null
}
