package com.payu.ui.model.listeners

/**
 * Removes the applied offer; a remove action (the remove button) hides the change-offer view.
 */
interface OfferApplyListener {
    /**
     * False for removals that don't come from the remove button.
     */
    fun removeOffer(isRemoveCtaAction: Boolean)
}
