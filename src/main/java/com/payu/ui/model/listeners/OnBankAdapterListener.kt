package com.payu.ui.model.listeners

import android.view.View
import com.payu.base.models.PaymentOption

/**
 * Callbacks from a list of banks (or UPI apps, EMI options): selection and focus.
 */
interface OnBankAdapterListener {
    /**
     * The option picked; the two flags travel with the selection.
     */
    fun itemSelected(paymentOption: PaymentOption, fromCard: Boolean, isClearFocusSelection: Boolean)

    /**
     * Undoes a selection; the flag has the same role as in itemSelected.
     */
    fun itemUnSelected(isClearFocusSelection: Boolean)

    fun emiSelected(paymentOption: PaymentOption, fromCard: Boolean)

    /** Clears the search field's focus and then runs the callback, if it held focus. */
    fun clearFocus(onFocusCleared: () -> Unit)

    fun getCurrentFocus(): View?
}
