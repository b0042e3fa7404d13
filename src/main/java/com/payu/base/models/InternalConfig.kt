package com.payu.base.models

/**
 * The checkout's state that every screen shares. Kotlin callers use both the property and the
 * accessor form, so each member that is read both ways is a field with a function beside it.
 */
object InternalConfig {
    /**
     * Overwritten on every offer validation, also with a result where no offer applies.
     */
    @JvmField var selectedOfferInfo: SelectedOfferInfo? = null
    @JvmField var userSelectedOfferInfo: OfferInfo? = null
    @JvmField var emiOfferInfo: SelectedOfferInfo? = null
    @JvmField var isRetryTxn: Boolean = false
    /**
     * Set from the merchant's quickPayEnabled each time a CheckoutApiLayer is built.
     */
    @JvmField var isQuickPayEnabled: Boolean = false
    @JvmField var isQuickPayBottomSheetEnabled: Boolean = false
    @JvmField var isPaymentOptionSelected: Boolean = false

    /**
     * Alias of isPaymentOptionSelected; both read and write the one field.
     */
    var paymentOptionSelected: Boolean
        get() = isPaymentOptionSelected
        set(value) {
            isPaymentOptionSelected = value
        }

    fun getSelectedOfferInfo(): SelectedOfferInfo? = selectedOfferInfo

    fun setUserSelectedOfferInfo(offerInfo: OfferInfo?) {
        userSelectedOfferInfo = offerInfo
    }

    fun getEmiOfferInfo(): SelectedOfferInfo? = emiOfferInfo

    fun isPaymentOptionSelected(): Boolean = isPaymentOptionSelected
}
