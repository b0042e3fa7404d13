/*
 * Groups the options of one payment type under a name for the checkout list. CheckoutApiLayer
 * fills the type, name and options of each mode the server returns, and the user's saved options
 * come back from a vault converter as modes too. As a SerializableParcelable, it is passed between
 * screens whole.
 */
package com.payu.base.models;

import java.util.ArrayList;

/**
 * A payment mode as the checkout lists it: its type and its options.
 */
public final class PaymentMode extends SerializableParcelable {

    private PaymentType type;
    /**
     * The getter returns the stored list itself, so changes made through it reach the mode.
     */
    private ArrayList<PaymentOption> optionDetail;
    private boolean globalVaultPaymentMode;
    private String name;
    private String l1OptionSubText;
    /**
     * A plain flag, false until set.
     */
    private boolean offerValid;

    public PaymentType getType() {
        return type;
    }

    public void setType(PaymentType type) {
        this.type = type;
    }

    public ArrayList<PaymentOption> getOptionDetail() {
        return optionDetail;
    }

    public void setOptionDetail(ArrayList<PaymentOption> optionDetail) {
        this.optionDetail = optionDetail;
    }

    public boolean isGlobalVaultPaymentMode() {
        return globalVaultPaymentMode;
    }

    public void setGlobalVaultPaymentMode(boolean globalVaultPaymentMode) {
        this.globalVaultPaymentMode = globalVaultPaymentMode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getL1OptionSubText() {
        return l1OptionSubText;
    }

    public void setL1OptionSubText(String l1OptionSubText) {
        this.l1OptionSubText = l1OptionSubText;
    }

    public boolean getOfferValid() {
        return offerValid;
    }

    public void setOfferValid(boolean offerValid) {
        this.offerValid = offerValid;
    }
}
