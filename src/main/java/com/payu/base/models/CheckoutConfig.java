/*
 * Holds the merchant's checkout settings as plain nullable values; BaseApiLayer keeps one instance
 * and hands it out through getConfig.
 */
package com.payu.base.models;

import java.util.ArrayList;

/**
 * How the merchant set up the checkout: its colours, options and notes.
 */
public class CheckoutConfig {

    /**
     * Colours are kept as strings, as given; nothing here parses or checks them.
     */
    private String primaryColor;
    private String baseTextColor;
    /**
     * Boxed, so it can be null as well as true or false; check it before unboxing.
     */
    private Boolean enableREOptions;
    /**
     * Each note names the payment types it is shown for.
     */
    private ArrayList<CustomNote> customNoteDetails;

    public String getPrimaryColor() {
        return primaryColor;
    }

    public void setPrimaryColor(String primaryColor) {
        this.primaryColor = primaryColor;
    }

    public String getBaseTextColor() {
        return baseTextColor;
    }

    public void setBaseTextColor(String baseTextColor) {
        this.baseTextColor = baseTextColor;
    }

    public Boolean getEnableREOptions() {
        return enableREOptions;
    }

    public void setEnableREOptions(Boolean enableREOptions) {
        this.enableREOptions = enableREOptions;
    }

    public ArrayList<CustomNote> getCustomNoteDetails() {
        return customNoteDetails;
    }

    public void setCustomNoteDetails(ArrayList<CustomNote> customNoteDetails) {
        this.customNoteDetails = customNoteDetails;
    }
}
