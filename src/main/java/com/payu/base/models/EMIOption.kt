package com.payu.base.models

/**
 * A card or bank EMI option; screens clone it before filling in one tenure's details.
 */
class EMIOption : CardOption(), Cloneable {
    var isBankOption: Boolean = false

    public override fun clone(): Any = super.clone()
}
