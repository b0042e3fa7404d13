package com.payu.base.models

/**
 * An option to pay with, and the step it must pass first (none: pay at once).
 */
class PaymentModel(
    var paymentOption: PaymentOption? = null,
    var paymentFlowState: PaymentFlowState? = null
) : SerializableParcelable()
