package com.payu.base.models;

import com.payu.base.listeners.OnDeleteSavedOptionListener;
import com.payu.base.listeners.OnFetchImageListener;
import com.payu.base.listeners.OnValidateOfferListener;
import com.payu.base.models.calculateEmi.CalculateEmiRequest;

import java.util.ArrayList;

/**
 * What the checkout screens ask of the layer that talks to the payment server. The one
 * implementation lives in com.payu.checkoutpro.
 */
public abstract class BaseApiLayer {

    private final PaymentParams payUPaymentParams;
    private final CheckoutConfig config;

    /**
     * Nothing is copied, so later changes to the params or config show through the getters.
     */
    protected BaseApiLayer(PaymentParams payUPaymentParams, CheckoutConfig config) {
        this.payUPaymentParams = payUPaymentParams;
        this.config = config;
    }

    public PaymentParams getPayUPaymentParams() {
        return payUPaymentParams;
    }

    public CheckoutConfig getConfig() {
        return config;
    }

    /** The merchant's payment modes, for the checkout screen's list. */
    public abstract ArrayList<PaymentMode> getPaymentModes();

    /** The user's saved options as quick-pay modes; empty without a stored vault token. */
    public abstract ArrayList<PaymentMode> getQuickOptions();

    /** Opens the screen the model's payment state asks for, or pays at once when it has none. */
    public abstract void updatePaymentState(PaymentModel paymentModel, CheckoutToolbar toolbar);

    /** Pays with the option; the result goes to the checkout's result listener. */
    public abstract void makePayment(PaymentOption paymentOption);

    /**
     * Sets InternalConfig.selectedOfferInfo, then tells the listener whether an offer applies; the
     * listener may be null.
     */
    public abstract void validateOfferDetails(String category, String cardBin, String bankCode, String vpa,
                                              OnValidateOfferListener listener);

    /**
     * The listener is called once, with empty details when the option has no image to fetch.
     */
    public abstract void getImageForPaymentOption(ImageParam imageParam, OnFetchImageListener listener);

    /**
     * The listener gets one call: success when the server reports no error, otherwise the error.
     */
    public abstract void deleteSavedOption(PaymentOption paymentOption, OnDeleteSavedOptionListener listener);

    /** The card's BIN facts (scheme, type, issuing bank) by its number's prefix; null for an unknown card. */
    public abstract CardBinInfo getCardBinInfo(String cardNumber);

    /** Whether the phone number or UPI id is known to the option's wallet or UPI handle. */
    public abstract boolean verifyPhoneOrVpa(PaymentOption paymentOption, String phoneOrVpa);

    /** Fills each EMI option of the request with its monthly EMI and interest on the request's amount. */
    public abstract void calculateEmi(CalculateEmiRequest request);

    /** Signs the user in to the saved options with the payment's phone and stores the vault token; false if refused. */
    public abstract boolean signInGlobalVault();
}
