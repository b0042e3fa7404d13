package com.payu.ui.model.listeners

/**
 * A bottom sheet's side of an offer check: told the result.
 */
interface BottomSheetValidateResultListener {
    /**
     * isValidated is true only when the offer check succeeded.
     */
    fun onValidateResultListener(isValidated: Boolean)
}
