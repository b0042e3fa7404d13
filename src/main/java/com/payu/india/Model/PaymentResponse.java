/*
 * Holds three values of the server's answer as plain fields; each getter returns what its setter
 * last stored, with false and null until set.
 */
package com.payu.india.Model;

/**
 * The payment server's answer on the merchant's payment options: what the checkout reads of it.
 */
public class PaymentResponse {

    private boolean sodexoEnabled;
    /**
     * createSodexoPaymentMode takes the card number from sourceId here; a null object leaves that
     * number null.
     */
    private SodexoDetails sodexoDetails;
    private boolean secondaryModeEnabled;

    public boolean isSodexoEnabled() {
        return sodexoEnabled;
    }

    public void setSodexoEnabled(boolean sodexoEnabled) {
        this.sodexoEnabled = sodexoEnabled;
    }

    public SodexoDetails getSodexoDetails() {
        return sodexoDetails;
    }

    public void setSodexoDetails(SodexoDetails sodexoDetails) {
        this.sodexoDetails = sodexoDetails;
    }

    public boolean isSecondaryModeEnabled() {
        return secondaryModeEnabled;
    }

    public void setSecondaryModeEnabled(boolean secondaryModeEnabled) {
        this.secondaryModeEnabled = secondaryModeEnabled;
    }
}
