/*
 * QuickPayAdapter calls makePayment on a row tap, validate from a row's offer label and
 * otherOptionClicked from its last row.
 */
package com.payu.ui.model.adapters

import com.payu.base.models.PaymentOption
import com.payu.ui.model.listeners.ValidateOfferResultListener

/** Callbacks of the quick-pay sheet's rows. */
interface OnQuickOptionAdapterListener {
    fun makePayment(paymentOption: PaymentOption, position: Int)
    fun otherOptionClicked()
    fun showOfferView(validate: Boolean)
    fun validate(paymentOption: PaymentOption, listener: ValidateOfferResultListener)
}
