/*
 * Implemented by the screen that owns an offer list; rows call it to update, remove or change
 * offers, toggle sheets and check an offer for an option, answered through
 * ValidateOfferResultListener.
 */
package com.payu.ui.model.listeners

import com.payu.base.models.PaymentOption

/**
 * Callbacks from the offer rows of a list.
 */
interface OnOfferDetailsListener {
    fun updateOffer()

    fun removeOffer()

    fun showChangeOfferView(autoApplyBestOffer: Boolean, isUserSelected: Boolean)

    fun showSkuBottomSheet(showSkuBottomSheet: Boolean)

    fun hideBottomSheet()

    fun updateSelectedOfferForUserSelected()

    fun validateOffer(paymentOption: PaymentOption, validateOfferResultListener: ValidateOfferResultListener)
}
