package com.payu.india.Model;

/**
 * The user's Sodexo card as the payment server knows it.
 */
public class SodexoDetails {

    /**
     * Null until set. The Sodexo payment mode then has a null card number.
     */
    private String sourceId;

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }
}
