package com.payu.base.models;

import java.io.Serializable;

/**
 * The step a payment must pass before it is made, e.g. a tenure eligibility check.
 */
public class PaymentFlowState implements Serializable {

    /**
     * Null means no step: updatePaymentState pays at once, unless the option is an EMI bank.
     */
    private PaymentState paymentState;

    public PaymentState getPaymentState() {
        return paymentState;
    }

    public void setPaymentState(PaymentState paymentState) {
        this.paymentState = paymentState;
    }
}
