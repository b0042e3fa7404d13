package com.payu.ui.model.listeners

/**
 * Told whether the offer check for a selected option succeeded.
 */
interface ValidateOfferResultListener {
    /**
     * isValidated is true only when the check succeeded.
     */
    fun onValidateOfferResponse(isValidated: Boolean)
}
