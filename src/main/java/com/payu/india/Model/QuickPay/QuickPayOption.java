/*
 * Holds one saved quick-pay option as plain fields, each with a getter and a setter that do no
 * checks or conversion. Strings stay null and booleans false until set, so an option built without
 * bankDown, up or tokenTxn reads as not down, not up and not a token transaction. Nothing ties the
 * fields to each other, so a card type can be set on an option whose payment type is not a card.
 */
package com.payu.india.Model.QuickPay;

/**
 * One option the user has saved for quick pay, as the payment server lists it.
 */
public class QuickPayOption {

    private String paymentCode;
    private String displayName;
    private boolean bankDown;
    private String token;
    // "cc" or "dc" for cards
    private String cardType;
    private String phoneNumber;
    private boolean tokenTxn;
    private String userCredential;
    private String title;
    private String subTitle;
    private boolean up;
    // "cc", "dc", "cashcard" or a PaymentType name
    private String paymentType;
    // The position in the list, as numeric text
    private String order;

    public String getPaymentCode() {
        return paymentCode;
    }

    public void setPaymentCode(String paymentCode) {
        this.paymentCode = paymentCode;
    }

    /**
     * displayName and title are separate fields; setting one leaves the other unchanged.
     */
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isBankDown() {
        return bankDown;
    }

    public void setBankDown(boolean bankDown) {
        this.bankDown = bankDown;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean isTokenTxn() {
        return tokenTxn;
    }

    public void setTokenTxn(boolean tokenTxn) {
        this.tokenTxn = tokenTxn;
    }

    public String getUserCredential() {
        return userCredential;
    }

    public void setUserCredential(String userCredential) {
        this.userCredential = userCredential;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public boolean isUp() {
        return up;
    }

    public void setUp(boolean up) {
        this.up = up;
    }

    /**
     * Returned as text, not as the PaymentType enum; cards use the short forms noted on the field.
     */
    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    /**
     * Returned as stored text; compared as strings, "10" sorts before "2", so ordering by position
     * needs a numeric parse first.
     */
    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }
}
