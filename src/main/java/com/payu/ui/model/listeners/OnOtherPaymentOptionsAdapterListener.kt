package com.payu.ui.model.listeners

import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption

/**
 * Callbacks from the checkout screen's list of payment modes.
 */
interface OnOtherPaymentOptionsAdapterListener {
    fun otherOptionSelected(paymentMode: PaymentMode)

    /**
     * Takes null as well as a mode, as does updateSelectedPaymentOption.
     */
    fun setSelectedPaymentMode(paymentMode: PaymentMode?)

    fun updateSelectedPaymentOption(paymentOption: PaymentOption?)

    fun showOfferNotAvailableSnackBar()

    fun validateOffer()
}
