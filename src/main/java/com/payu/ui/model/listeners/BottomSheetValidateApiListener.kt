package com.payu.ui.model.listeners

import com.payu.base.models.PaymentOption

/**
 * Asked by a bottom sheet to check the offers for the option picked in it; the result goes back
 * to the given listener.
 */
interface BottomSheetValidateApiListener {
    /**
     * Either argument may be null; the result comes back through resultListener.
     */
    fun validate(
        paymentOption: PaymentOption?,
        resultListener: BottomSheetValidateResultListener?
    )
}
