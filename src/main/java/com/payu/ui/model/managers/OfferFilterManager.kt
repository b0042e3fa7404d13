package com.payu.ui.model.managers

import com.payu.base.models.InternalConfig
import com.payu.base.models.OfferInfo
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.ui.viewmodel.OfferViewModel

/**
 * Narrows payment modes and EMI tenures to those an offer applies to. An offer here carries no
 * list of payment types or tenures, so every mode and tenure it is offered on stays eligible.
 */
object OfferFilterManager {

    /** The modes the user-selected offer applies to. */
    fun filterPaymentMode(offerInfo: OfferInfo, paymentModes: ArrayList<PaymentMode>): ArrayList<PaymentMode>? =
        paymentModes

    /** The EMI tenures the selected offer applies to. */
    fun handleEMITenureOnOfferSelection(emiList: ArrayList<PaymentOption>?): ArrayList<PaymentOption>? = emiList

    /**
     * When the EMI switch turns on while an offer is selected, the offer stays available only if
     * some EMI tenure remains for it.
     */
    fun handlePayUsingEMI(isEmi: Boolean, emiOptions: ArrayList<PaymentOption>?, offerViewModel: OfferViewModel) {
        if (InternalConfig.selectedOfferInfo == null) return
        // This only runs with an offer selected. With EMI off, the offer stays available. With EMI
        // on, it stays available only if the tenure list is non-null and non-empty, so an empty
        // list makes it unavailable.
        offerViewModel.setOfferAvailable(!isEmi || !handleEMITenureOnOfferSelection(emiOptions).isNullOrEmpty())
    }
}
