package com.payu.base.models

/**
 * A Sodexo or closed-loop wallet card of the user.
 */
class SodexoCardOption : CardOption() {
    // -1 until the card's details are fetched
    var fetchedStatus: Int = -1
    /**
     * Sent as loadAmount; a null value leaves the key out of the request.
     */
    var loadAmount: String? = null
    var balance: String? = null
}
