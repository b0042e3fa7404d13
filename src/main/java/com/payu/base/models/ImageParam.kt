package com.payu.base.models

/**
 * What to fetch an image for, and what to show when there is none.
 */
class ImageParam(
    val paymentOption: PaymentOption?,
    val isSubvented: Boolean = false,
    val fallbackResId: Int = 0,
    val showFailureImage: Boolean = true
) {
    /**
     * Takes showFailureImage before the id, unlike the primary constructor; isSubvented stays
     * false.
     */
    constructor(paymentOption: PaymentOption?, showFailureImage: Boolean, failureDrawableId: Int) :
            this(paymentOption, false, failureDrawableId, showFailureImage)
}
