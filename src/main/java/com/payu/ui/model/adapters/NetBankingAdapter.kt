/*
 * Turns section objects, a bank list and a search query into one flat row list and binds it. Every
 * setter stores its value and calls refresh, which rebuilds all rows and redraws them; the search
 * field instead replaces only the rows after itself. A bank tap opens the bank-down sheet, hands
 * EMI options to the bank listener, or toggles the single selected bank. Rows are told apart by
 * type when views are chosen and bound.
 */
package com.payu.ui.model.adapters

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.EMIOption
import com.payu.base.models.OfferInfo
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.ui.DrawableIds
import com.payu.ui.LayoutRes
import com.payu.ui.model.listeners.OnBankAdapterListener
import com.payu.ui.model.listeners.OnNetBankingAdapterListener
import com.payu.ui.model.listeners.OnOfferDetailsListener
import com.payu.ui.model.models.AdapterViewSections
import com.payu.ui.view.customViews.BankDownSheet

/**
 * The bank list screen: its sections (summary, offers, add-new row, top banks, search), then the
 * "all banks" label and the banks. Rows are rebuilt from this state on every change.
 */
class NetBankingAdapter(
    private val paymentState: PaymentState?,
    private val bankListener: OnBankAdapterListener,
    private val offerDetailsListener: OnOfferDetailsListener,
    private val netBankingListener: OnNetBankingAdapterListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * An empty string leaves the label row out; any change rebuilds the rows.
     */
    var allBanksText: String = ""
        set(value) {
            field = value
            refresh()
        }

    /**
     * May hold the same section twice: addSection does not check, and removeSections drops only
     * the first equal one.
     */
    private val sections = ArrayList<AdapterViewSections>()
    private var banks = ArrayList<PaymentOption>()
    private var offers = ArrayList<OfferInfo>()
    private var skuOffers = ArrayList<OfferInfo>()
    /**
     * Compared by identity, so an equal option from a newly set list shows unselected while this
     * still points at the old one.
     */
    private var selectedOption: PaymentOption? = null
    /**
     * Set only by the search field; refresh keeps it, so a new bank list is filtered by the last
     * text typed.
     */
    private var query = ""
    private var hideSearchView = false
    private var displayTopBanks = true
    private var offerUpdated = false
    private var showTezOmniView = false
    private var showOfferViewInUPICollect = false

    // Each row is a section, a bank (PaymentOption) or the all-banks label (String)
    private var rows: List<Any> = emptyList()

    fun addSection(section: AdapterViewSections) {
        sections.add(section)
        refresh()
    }

    fun removeSections(section: AdapterViewSections) {
        sections.remove(section)
        refresh()
    }

    /**
     * Drops every TopBanks section before adding, so this call leaves exactly one, though
     * addSection can still add more.
     */
    fun updateTopBanks(section: AdapterViewSections.TopBanks) {
        sections.removeAll { it is AdapterViewSections.TopBanks }
        sections.add(section)
        refresh()
    }

    /**
     * Keeps the caller's list itself, not a copy; edits to it show only after the next refresh.
     */
    fun setBankListData(list: ArrayList<PaymentOption>) {
        banks = list
        refresh()
    }

    fun setClearBankAdapter() {
        banks = ArrayList()
        selectedOption = null
        refresh()
    }

    fun setResetBankSelection() {
        selectedOption = null
        refresh()
    }

    fun setOfferListData(list: ArrayList<OfferInfo>) {
        offers = list
        refresh()
    }

    fun setSkuOfferListData(list: ArrayList<OfferInfo>) {
        skuOffers = list
        refresh()
    }

    fun setHideSearchView(hide: Boolean) {
        hideSearchView = hide
        refresh()
    }

    fun setDisplayTopBanks(display: Boolean) {
        displayTopBanks = display
        refresh()
    }

    fun setOfferUpdated(updated: Boolean) {
        offerUpdated = updated
        refresh()
    }

    fun setShowTezOmniView(show: Boolean) {
        showTezOmniView = show
        refresh()
    }

    fun setShowOfferViewInUPICollect(show: Boolean) {
        showOfferViewInUPICollect = show
        refresh()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun refresh() {
        rows = buildRows()
        notifyDataSetChanged()
    }

    /**
     * Title, else description, of each offer then each SKU offer, one per line; offers with
     * neither are skipped. E.g. a title "10% off" and a description-only "Cashback" give "10% off"
     * and "Cashback" on two lines.
     */
    private fun offerText(): String =
        (offers + skuOffers).mapNotNull { it.title ?: it.description }.joinToString("\n")

    private fun buildRows(): List<Any> {
        val list = ArrayList<Any>()
        // sortedBy is stable, so sections of equal rank, such as search and any other at 4, keep
        // their add order.
        for (section in sections.sortedBy { sectionOrder(it) }) {
            // The TopBanks section adds its entries as rows rather than itself, and the query does
            // not filter them.
            when (section) {
                is AdapterViewSections.TopBanks -> if (displayTopBanks) list.addAll(section.topBanks)
                is AdapterViewSections.SearchSection -> if (!hideSearchView) list.add(section)
                is AdapterViewSections.Offer -> if (offerText().isNotEmpty()) list.add(section)
                is AdapterViewSections.AddNewCard -> if (section.showAddNewCard) list.add(section)
                else -> list.add(section)
            }
        }
        // Case-insensitive match anywhere in the name, e.g. "hd" keeps "HDFC Bank"; while a query
        // is set, banks with no name are hidden.
        val shownBanks = banks.filter { query.isEmpty() || it.bankName?.contains(query, true) == true }
        // The label appears only above at least one shown bank, so a query that matches nothing
        // removes it too.
        if (allBanksText.isNotEmpty() && shownBanks.isNotEmpty()) list.add(allBanksText)
        list.addAll(shownBanks)
        return list
    }

    private fun sectionOrder(section: AdapterViewSections): Int = when (section) {
        is AdapterViewSections.Summary -> 0
        is AdapterViewSections.Offer -> 1
        is AdapterViewSections.AddNewCard -> 2
        is AdapterViewSections.TopBanks -> 3
        else -> 4
    }

    override fun getItemCount(): Int = rows.size

    /**
     * AddNewCard shares the bank row layout; summary, offer, the label string and any other
     * section fall to the text row.
     */
    override fun getItemViewType(position: Int): Int = when (rows[position]) {
        is PaymentOption, is AdapterViewSections.AddNewCard -> PAYMENT_ROW
        is AdapterViewSections.SearchSection -> SEARCH_ROW
        else -> TEXT_ROW
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            PAYMENT_ROW -> PaymentRowHolder.create(parent)
            SEARCH_ROW -> {
                val searchView = inflater.inflate(LayoutRes.item_nb_search, parent, false) as SearchView
                searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                    override fun onQueryTextSubmit(text: String?): Boolean = false

                    override fun onQueryTextChange(text: String?): Boolean {
                        filterBanks(text.orEmpty())
                        return true
                    }
                })
                object : RecyclerView.ViewHolder(searchView) {}
            }
            else -> object : RecyclerView.ViewHolder(inflater.inflate(LayoutRes.item_text_row, parent, false)) {}
        }
    }

    /** Only the rows after the search row depend on the query, so only they are redrawn. */
    private fun filterBanks(text: String) {
        if (text == query) return
        query = text
        // With no search row indexOfFirst gives -1, so start is 0 and every row is replaced. E.g.
        // search at index 3 of 10 rows: the 6 rows from index 4 are removed, then the new tail
        // inserted.
        val start = rows.indexOfFirst { it is AdapterViewSections.SearchSection } + 1
        val oldSize = rows.size
        rows = buildRows()
        notifyItemRangeRemoved(start, oldSize - start)
        notifyItemRangeInserted(start, rows.size - start)
    }

    /**
     * Text rows cast itemView to TextView, so item_text_row's root must be one; sections without
     * their own text show toString().
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val row = rows[position]) {
            is PaymentOption -> bindBank(holder as PaymentRowHolder, row)
            is AdapterViewSections.AddNewCard -> {
                holder as PaymentRowHolder
                holder.bind(row.title, row.subTitle, PaymentType.UPI)
                // bind sets the UPI placeholder first; the section's own icon, when present, then
                // replaces it.
                holder.icon.setImageResource(row.icon ?: DrawableIds.payu_upi)
                holder.itemView.setBackgroundColor(Color.TRANSPARENT)
                holder.itemView.setOnClickListener {
                    if (row.isUPISectionVisible) netBankingListener.addNewCard()
                }
            }
            is AdapterViewSections.SearchSection -> Unit
            else -> {
                (holder.itemView as TextView).text = when (row) {
                    is AdapterViewSections.Summary -> row.summaryText
                    is AdapterViewSections.Offer -> offerText()
                    else -> row.toString()
                }
            }
        }
    }

    private fun bindBank(holder: PaymentRowHolder, option: PaymentOption) {
        holder.bind(option.bankName, option.subText, option.paymentType)
        // Set on every bind, because holders are reused and would otherwise keep another row's
        // highlight.
        holder.itemView.setBackgroundColor(if (option === selectedOption) SELECTED_COLOR else Color.TRANSPARENT)
        // A down bank shows the bank-down sheet; a second tap on the selected bank unselects it
        holder.itemView.setOnClickListener {
            // A down bank opens the sheet even when it is an EMI option, and EMI taps leave the
            // selection as it is.
            when {
                // findFragment finds the fragment holding the tapped view and throws if there is
                // none; the sheet goes on that fragment's child manager.
                option.bankDown -> BankDownSheet.BankDownSheetListener(
                    FragmentManager.findFragment<Fragment>(it).childFragmentManager, BANK_DOWN_TAG
                ).buildSheet().run { sheet.show(fragmentManager, tag) }
                option is EMIOption || option.paymentType == PaymentType.EMI -> bankListener.emiSelected(option, false)
                option === selectedOption -> {
                    selectedOption = null
                    refresh()
                    bankListener.itemUnSelected(false)
                }
                else -> {
                    selectedOption = option
                    refresh()
                    bankListener.itemSelected(option, false, false)
                }
            }
        }
    }

    private companion object {
        const val PAYMENT_ROW = 0
        const val SEARCH_ROW = 1
        const val TEXT_ROW = 2
        /**
         * ARGB int for setBackgroundColor; the alpha byte 0x1F is 31 of 255, so the tint stays
         * faint over the row.
         */
        const val SELECTED_COLOR = 0x1F0D6EFD
        const val BANK_DOWN_TAG = "BankDownSheet"
    }
}
