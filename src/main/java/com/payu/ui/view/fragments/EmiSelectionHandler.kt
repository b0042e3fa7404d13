package com.payu.ui.view.fragments

import com.payu.base.models.EMIOption

/**
 * Callback for EMI selection: the arguments are the EMI option, card number and bank code, cast in
 * that order.
 */
class EmiSelectionHandler(val host: AddCardFragment) : (Any?, Any?, Any?) -> Unit {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        val emiOption = p1 as EMIOption?
        val cardNumber = p2 as String?
        val bankCode = p3 as String?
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
