/*
 * Holds the card details a payment is made with. CheckoutApiLayer.makePayment sends the number,
 * expiry, CVV, name and save flag only when the number is set. The BIN info is set apart from the
 * number, and nothing here derives one from the other.
 */
package com.payu.base.models;

/**
 * A card the user enters or has saved.
 */
public class CardOption extends PaymentOption {

    /**
     * Scheme, type and issuing bank as looked up for the number's prefix; it must be set
     * separately whenever cardNumber changes.
     */
    private CardBinInfo cardBinInfo;
    private String cardNumber;
    private String cvv;
    /**
     * Expiry parts are kept as strings and sent to the server as they are.
     */
    private String expiryMonth;
    private String expiryYear;
    private String nameOnCard;
    /**
     * Sent as saveCard alongside the card's details, and only when a number is set.
     */
    private boolean shouldSaveCard;

    public CardBinInfo getCardBinInfo() {
        return cardBinInfo;
    }

    public void setCardBinInfo(CardBinInfo cardBinInfo) {
        this.cardBinInfo = cardBinInfo;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public String getExpiryMonth() {
        return expiryMonth;
    }

    public void setExpiryMonth(String expiryMonth) {
        this.expiryMonth = expiryMonth;
    }

    public String getExpiryYear() {
        return expiryYear;
    }

    public void setExpiryYear(String expiryYear) {
        this.expiryYear = expiryYear;
    }

    public String getNameOnCard() {
        return nameOnCard;
    }

    public void setNameOnCard(String nameOnCard) {
        this.nameOnCard = nameOnCard;
    }

    public boolean getShouldSaveCard() {
        return shouldSaveCard;
    }

    public void setShouldSaveCard(boolean shouldSaveCard) {
        this.shouldSaveCard = shouldSaveCard;
    }
}
