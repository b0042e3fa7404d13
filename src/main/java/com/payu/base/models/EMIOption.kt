package com.payu.base.models

/**
 * A card or bank EMI option; screens clone it before filling in one tenure's details.
 */
class EMIOption : CardOption(), Cloneable {
    /**
     * True when the server's entry lists tenures, which then fill optionList.
     */
    var isBankOption: Boolean = false

    public override fun clone(): Any = super.clone()

    /** The monthly installment and the interest over all of them, as calculated for the payment's amount. */
    var emiValue: Double? = null
    var interestCharged: Double? = null
}
