package com.payu.base.models;

/**
 * What the checkout screens ask of the layer that talks to the payment server. The one
 * implementation lives in com.payu.checkoutpro.
 */
public abstract class BaseApiLayer {

    private final PayUPaymentParams payUPaymentParams;

    protected BaseApiLayer(PayUPaymentParams payUPaymentParams) {
        this.payUPaymentParams = payUPaymentParams;
    }

    public PayUPaymentParams getPayUPaymentParams() {
        return payUPaymentParams;
    }
}
