package com.payu.base.models;

/**
 * A UPI handle or UPI app.
 */
public class UPIOption extends PaymentOption {

    /**
     * Sent to the server as vpa, and only when it is set.
     */
    private String vpa;
    private String bankCode;
    /**
     * When non-null, makePayment launches this package before it calls the server.
     */
    private String packageName;
    // "INTENT" for an app that is opened to pay
    private String category;
    private String appName;

    public String getVpa() {
        return vpa;
    }

    public void setVpa(String vpa) {
        this.vpa = vpa;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
