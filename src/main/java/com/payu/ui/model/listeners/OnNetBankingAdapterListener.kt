package com.payu.ui.model.listeners

/**
 * Callbacks from the sections of the bank list screen.
 */
interface OnNetBankingAdapterListener {
    /** The "add new" row: a new card, or the UPI collect flow. */
    fun addNewCard()

    /**
     * Lets sections skip work once the activity has gone.
     */
    fun isActivityAlive(): Boolean

    /**
     * Any of the three arguments may be null.
     */
    fun showSnackBar(message: String?, startIcon: Int?, bgColor: Int?)

    fun removeOffers()
}
