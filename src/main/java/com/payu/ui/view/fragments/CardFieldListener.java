package com.payu.ui.view.fragments;

/**
 * Told the new text of a card-form field and the field's view id. Written in Java so that Kotlin
 * implementations may take the text and id as nullable or not.
 */
public interface CardFieldListener {
    /**
     * Either argument may arrive null.
     */
    void onFieldTextChanged(String text, Integer id);
}
