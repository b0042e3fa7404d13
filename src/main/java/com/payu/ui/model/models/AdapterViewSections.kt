package com.payu.ui.model.models

import androidx.fragment.app.FragmentManager
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.ui.model.listeners.OnBankAdapterListener
import com.payu.ui.model.listeners.OnOfferDetailsListener

/**
 * The sections of the bank list screen, besides the banks themselves.
 */
sealed class AdapterViewSections {

    /** The "add new" row: UPI collect ("pay by UPI id") or the currency choice. */
    class AddNewCard(
        val title: String?,
        val subTitle: String?,
        val isDividerVisible: Boolean,
        val isUPISectionVisible: Boolean,
        val icon: Int?,
        val showAddNewCard: Boolean,
        val showCurrencySection: Boolean,
        val isZeroSavedBanksFlow: Boolean
    ) : AdapterViewSections()

    /**
     * Carries everything its row needs to bind: the banks, the payment state, the fragment manager
     * and both listeners.
     */
    class TopBanks(
        val paymentType: PaymentType,
        val topBanks: ArrayList<PaymentOption>,
        val paymentState: PaymentState?,
        val fragmentManager: FragmentManager,
        val bankAdapterListener: OnBankAdapterListener,
        val offerDetailsListener: OnOfferDetailsListener
    ) : AdapterViewSections()

    /**
     * This section and Offer hold no data; the section kind alone picks the row.
     */
    class SearchSection : AdapterViewSections()

    class Summary(val summaryText: String) : AdapterViewSections()

    class Offer : AdapterViewSections()
}
