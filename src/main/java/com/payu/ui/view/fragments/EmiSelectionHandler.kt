package com.payu.ui.view.fragments

import com.payu.base.models.EMIOption

/**
 * Callback for EMI selection: the arguments are the EMI option, card number and bank code.
 */
class EmiSelectionHandler(val host: AddCardFragment) : (EMIOption?, String?, String?) -> Unit {
    override fun invoke(emiOption: EMIOption?, cardNumber: String?, bankCode: String?) {
        host.cardViewModel?.setEmiDetails(emiOption, cardNumber, bankCode)
        // The charge and GST are passed even when null, while the option is still flagged as
        // selected.
        host.offerViewModel?.setEmiAdditionalChargeAndGst(
            additionalCharge = emiOption?.additionalCharge,
            gst = emiOption?.gst,
            isEmiSelected = true
        )
    }
}
