/*
 * Callback telling whether offer validation found an applicable offer.
 */
package com.payu.base.listeners

interface OnValidateOfferListener {
    fun onValidateOfferResponse(isValidated: Boolean)
}
