package com.payu.checkoutpro.utils

import com.payu.base.models.PaymentType

/**
 * The merchant's payment options by type, each keyed by its payment code.
 */
object CheckoutProCache {
    @JvmField
    val paymentOptions = HashMap<PaymentType, HashMap<String, Any>>()
}
