/*
 * Sorts quick-pay options in ascending order of their order value converted with toInt.
 */
package com.payu.checkoutpro.RECoverter

import com.payu.india.Model.QuickPay.QuickPayOption

class QuickPayOrderComparator : Comparator<QuickPayOption> {
    override fun compare(o1: QuickPayOption, o2: QuickPayOption): Int {
        return o1.getOrder().toInt().compareTo(o2.getOrder().toInt())
    }
}
