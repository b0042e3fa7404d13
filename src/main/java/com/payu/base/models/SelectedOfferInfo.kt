package com.payu.base.models

/**
 * The outcome of validating the offers for a selected option: the offers that apply, keyed by
 * offer key, and their discounts.
 */
class SelectedOfferInfo(
    var offerMap: HashMap<String, OfferInfo>? = null,
    var totalInstantDiscount: Double? = null,
    var totalCashbackDiscount: Double? = null,
    var totalDiscountedAmount: Double? = null,
    var isSkuOffer: Boolean = false,
    var isAutoApply: Boolean = false,
    @JvmField var isValid: Boolean = false,
    var isValidated: Boolean = false,
    var failureReason: String? = null
) {
    /**
     * isValid is true only when an offer applies, isValidated after any check; this function gives
     * isValid an accessor beside the field.
     */
    fun isValid(): Boolean = isValid
}
