package com.payu.base.models;

import java.util.HashMap;

/**
 * The payment the merchant asks for: its amount, the user's phone and any additional params
 * (e.g. "walletUrn", the merchant's custom notes).
 */
public class PaymentParams {

    /**
     * A string: offer validation reads it as a number, 0.0 when it does not parse, while a payment
     * sends it as is.
     */
    private String amount;
    private String phone;
    private HashMap<String, Object> additionalParams;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public HashMap<String, Object> getAdditionalParams() {
        return additionalParams;
    }

    public void setAdditionalParams(HashMap<String, Object> additionalParams) {
        this.additionalParams = additionalParams;
    }
}
