package com.payu.checkoutpro

/**
 * Told of a payment's result: whether it was made, and the server's answer.
 */
interface CheckoutResultListener {
    /**
     * response is the server's answer as text.
     */
    fun onPaymentResult(isSuccess: Boolean, response: String)
}
