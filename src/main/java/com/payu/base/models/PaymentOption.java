/*
 * Holds one instrument with its gateway params, charges and nested options. CheckoutApiLayer
 * builds it from the server's JSON, picking a subclass by payment type, and caches it by type and
 * code. The bank code it later needs for images, deletion, verification and EMI is read back out
 * of otherParams. Options nest: an EMI bank's tenures, or a group's banks, sit in optionList.
 */
package com.payu.base.models;

import java.util.ArrayList;

/**
 * One payment instrument of a mode: a bank, a card, a wallet or a UPI app. Written in Java so that
 * Kotlin callers can use both the property and the accessor form, and so that bankName stays a
 * platform type.
 */
public class PaymentOption extends SerializableParcelable {

    private String bankName;
    /**
     * Read from the server's down flag; false when the flag is absent.
     */
    private boolean bankDown;
    private PaymentType paymentType;
    /**
     * Sent to the server as phone only when set, since putOpt skips null.
     */
    private String phoneNumber;
    // A HashMap<String, Object> of gateway params, e.g. "pg" and "bankCode"
    private Object otherParams;
    private String subText;
    private String pgAppVersion;
    /**
     * Set to 0.0 when the server's JSON lacks it, as gst is below.
     */
    private Double additionalCharge;
    private Double gst;
    /**
     * A bank's tenures or a group's banks; null when the server gives neither.
     */
    private ArrayList<PaymentOption> optionList;
    private boolean quickPayTxn;
    /**
     * Sent as saveWallet on every payment; false unless set.
     */
    private boolean shouldSaveWallet;

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public boolean getBankDown() {
        return bankDown;
    }

    public void setBankDown(boolean bankDown) {
        this.bankDown = bankDown;
    }

    public PaymentType getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(PaymentType paymentType) {
        this.paymentType = paymentType;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public Object getOtherParams() {
        return otherParams;
    }

    public void setOtherParams(Object otherParams) {
        this.otherParams = otherParams;
    }

    public String getSubText() {
        return subText;
    }

    public void setSubText(String subText) {
        this.subText = subText;
    }

    public String getPgAppVersion() {
        return pgAppVersion;
    }

    public void setPgAppVersion(String pgAppVersion) {
        this.pgAppVersion = pgAppVersion;
    }

    public Double getAdditionalCharge() {
        return additionalCharge;
    }

    public void setAdditionalCharge(Double additionalCharge) {
        this.additionalCharge = additionalCharge;
    }

    public Double getGst() {
        return gst;
    }

    public void setGst(Double gst) {
        this.gst = gst;
    }

    public ArrayList<PaymentOption> getOptionList() {
        return optionList;
    }

    public void setOptionList(ArrayList<PaymentOption> optionList) {
        this.optionList = optionList;
    }

    public boolean getQuickPayTxn() {
        return quickPayTxn;
    }

    public void setQuickPayTxn(boolean quickPayTxn) {
        this.quickPayTxn = quickPayTxn;
    }

    public boolean getShouldSaveWallet() {
        return shouldSaveWallet;
    }

    public void setShouldSaveWallet(boolean shouldSaveWallet) {
        this.shouldSaveWallet = shouldSaveWallet;
    }
}
