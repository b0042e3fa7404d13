/*
 * Lists bank-style payment options (net banking, UPI intent apps, EMI and others, depending on the
 * payment type passed in) in one RecyclerView and passes the user's choices on to two view models.
 * onCreate reads the arguments into fields, and onViewCreated uses those fields to build the
 * adapter, the fragment-scoped NetBankingViewModel and the activity-scoped OfferViewModel, so
 * onCreate must run first. The adapter calls back into this fragment through four listener
 * interfaces. LiveData observers send each view-model update to a handler in the companion object,
 * and that handler edits the adapter. Rows such as the UPI or currency entry, search, summary and
 * offer are recorded in adapterSections, so a handler can remove the current instance of a type
 * before it adds a replacement.
 */
package com.payu.ui.view.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.EMIOption
import com.payu.base.models.InternalConfig
import com.payu.base.models.OfferInfo
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.base.models.UPIOption
import com.payu.ui.ColorRes
import com.payu.ui.DrawableIds
import com.payu.ui.LayoutRes
import com.payu.ui.SdkUiInitializer
import com.payu.ui.StringRes
import com.payu.ui.ViewIds
import com.payu.ui.model.adapters.NetBankingAdapter
import com.payu.ui.model.listeners.OfferApplyListener
import com.payu.ui.model.listeners.OnBankAdapterListener
import com.payu.ui.model.listeners.OnNetBankingAdapterListener
import com.payu.ui.model.listeners.OnOfferDetailsListener
import com.payu.ui.model.listeners.ValidateOfferResultListener
import com.payu.ui.model.models.AdapterViewSections
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.view.customViews.OfferAppliedDialog
import com.payu.ui.viewmodel.Event
import com.payu.ui.viewmodel.NetBankingViewModel
import com.payu.ui.viewmodel.OfferViewModel
import com.payu.ui.viewmodel.ViewModelFactory

/**
 * The same instance is passed three times to the NetBankingAdapter constructor and twice to each
 * TopBanks section, so every callback from those lists ends up in the overrides below.
 */
class NetBankingFragment : Fragment(), OnBankAdapterListener, OnOfferDetailsListener, OfferApplyListener,
    OnNetBankingAdapterListener {
    /**
     * Set by validateOffer. The only call to it is in handleOfferValidated, which answers true
     * when a validated event arrives while a payment option is selected.
     */
    private var offerResultListener: ValidateOfferResultListener? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Assigned in onViewCreated before observeViewModels runs. Every companion handler
     * dereferences it, so no observer may be registered before that assignment.
     */
    private lateinit var adapter: NetBankingAdapter
    /**
     * Read from the "allBanksList" argument. addNewCard searches it for the UPI collect option,
     * and it goes to the view model only when no offers were supplied.
     */
    private var allBanks: ArrayList<PaymentOption>? = null
    /**
     * A non-empty list puts the view model into offer mode (see onViewCreated) and stops
     * handleOfferSection from adding an Offer section.
     */
    private var offers: ArrayList<OfferInfo>? = null
    private var paymentType: PaymentType? = null
    private var paymentState: PaymentState? = null
    private var paymentViewModel: OfferViewModel? = null
    private var netBankingViewModel: NetBankingViewModel? = null
    /**
     * Bundle.getDouble returns 0.0 for a missing key, so this stays 0.0 when no charge is passed.
     * It is added to the amount shown in the currency section.
     */
    private var additionalCharge: Double = 0.0
    private var isSkuOffer: Boolean = false
    /**
     * Mirrors the sections handed to the adapter. Every add or remove here is paired with the
     * matching adapter call so the handlers can find the current instance of a section type by
     * searching this list.
     */
    private val adapterSections: ArrayList<AdapterViewSections> = arrayListOf()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the Fragment framework attaches the returned view to the
        // container itself.
        return inflater.inflate(LayoutRes.fragment_net_banking, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments every field keeps its null or default value, so the view model is
        // created with an empty argument map.
        arguments?.let { bundle ->
            allBanks = bundle.getParcelableArrayList("allBanksList")
            offers = bundle.getParcelableArrayList("offersList")
            // The as? cast gives null for a missing key or a value of another type instead of
            // throwing.
            paymentType = bundle.get("paymentType") as? PaymentType
            paymentState = bundle.get("paymentState") as? PaymentState
            additionalCharge = bundle.getDouble("additionalCharge")
            isSkuOffer = bundle.getBoolean("isSkuOffer")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(ViewIds.nbRecyclerView)
        recyclerView?.layoutManager = LinearLayoutManager(requireActivity())
        // The state is fixed at construction. The three listener slots are all this fragment.
        adapter = NetBankingAdapter(paymentState, this, this, this)
        recyclerView?.adapter = adapter
        // OfferViewModel is scoped to the activity so that it is shared with the host and sibling
        // fragments. That shared instance is how pay button, bottom sheet and offer changes reach
        // outside this screen.
        paymentViewModel =
            ViewModelProvider(requireActivity())[OfferViewModel::class.java] ?: throw Exception("Invalid Activity")
        // The factory receives one of two argument shapes. With offers, it gets only "offersList"
        // and "isSkuOffer". Without them, it gets whichever of "paymentState", "paymentType" and
        // "allBanksList" are non-null.
        val args = HashMap<String, Any?>()
        // In offer mode the payment state, type and bank list are not passed to the view model,
        // even when they were present in the arguments.
        if (!offers.isNullOrEmpty()) {
            offers?.let {
                args["offersList"] = it
                args["isSkuOffer"] = isSkuOffer
            }
        } else {
            // A key is added only when its value is non-null, so the view model sees a missing key
            // rather than a null entry.
            paymentState?.let { args["paymentState"] = it }
            paymentType?.let { args["paymentType"] = it }
            allBanks?.let { args["allBanksList"] = it }
        }
        // This provider is scoped to the fragment, unlike the shared OfferViewModel. If an
        // instance already exists for this owner, the provider returns it and the factory's args
        // are not used again.
        netBankingViewModel =
            ViewModelProvider(this, ViewModelFactory(requireActivity().application, args))[NetBankingViewModel::class.java]
        // The label takes the form "L3 NB" or "L2 NB", for example. If paymentType is null the
        // template produces "L2 null" or "L3 null".
        if (netBankingViewModel?.isL3Screen == true) {
            paymentViewModel?.setCurrentScreen("L3 ${paymentType?.name}")
        } else {
            paymentViewModel?.setCurrentScreen("L2 ${paymentType?.name}")
        }
        // Registered last, because the handlers need the adapter and both view models to exist.
        observeViewModels()
    }

    /**
     * Each observer is bound to viewLifecycleOwner, so it stops with the view and is registered
     * again on the next onViewCreated. LiveData delivers the current value on registration, so
     * every handler runs once for the existing state. Three of the sources belong to the shared
     * OfferViewModel and the rest to NetBankingViewModel.
     */
    private fun observeViewModels() {
        netBankingViewModel?.resetBankSelection?.observe(viewLifecycleOwner) { handleResetBankSelection(this, it) }
        netBankingViewModel?.allBanksText?.observe(viewLifecycleOwner) { handleAllBanksText(this, it) }
        netBankingViewModel?.showUpiCollectSection?.observe(viewLifecycleOwner) { handleUpiSection(this, it) }
        netBankingViewModel?.showTezOmniView?.observe(viewLifecycleOwner) { handleTezOmniView(this, it) }
        netBankingViewModel?.showOfferViewInUpiCollect?.observe(viewLifecycleOwner) { handleShowOfferInUpi(this, it) }
        netBankingViewModel?.showCurrencySection?.observe(viewLifecycleOwner) { handleCurrencySection(this, it) }
        // handleBankList reads showUpiCollectSection and showTezOmniView through .value at the
        // moment it runs. Its result therefore depends on whether those values are already set,
        // not on the order these observers fire.
        netBankingViewModel?.bankList?.observe(viewLifecycleOwner) { handleBankList(this, it) }
        netBankingViewModel?.offerList?.observe(viewLifecycleOwner) { handleOfferList(this, it) }
        netBankingViewModel?.skuOfferList?.observe(viewLifecycleOwner) { handleSkuOfferList(this, it) }
        netBankingViewModel?.hideSearchView?.observe(viewLifecycleOwner) { handleSearchVisibility(this, it) }
        netBankingViewModel?.hideSearchSection?.observe(viewLifecycleOwner) { handleSearchSection(this, it) }
        netBankingViewModel?.summaryText?.observe(viewLifecycleOwner) { handleSummaryText(this, it) }
        paymentViewModel?.showOfferSection?.observe(viewLifecycleOwner) { handleOfferSection(this, it) }
        paymentViewModel?.offerChanged?.observe(viewLifecycleOwner) { handlePaymentTypeChange(this, it) }
        netBankingViewModel?.displayTopBanks?.observe(viewLifecycleOwner) { handleDisplayTopBanks(this, it) }
        netBankingViewModel?.showChangeOfferEvent?.observe(viewLifecycleOwner) { handleOfferChange(this, it) }
        netBankingViewModel?.offerValidatedEvent?.observe(viewLifecycleOwner) { handleOfferValidated(this, it) }
        netBankingViewModel?.removeOffers?.observe(viewLifecycleOwner) { handleRemoveOffers(this, it) }
        netBankingViewModel?.offerErrorEvent?.observe(viewLifecycleOwner) { handleOfferSnackBar(this, it) }
        netBankingViewModel?.showProgressDialog?.observe(viewLifecycleOwner) { handleProgressDialog(this, it) }
        netBankingViewModel?.progressEvent?.observe(viewLifecycleOwner) { handleProgress(this, it) }
        paymentViewModel?.refreshEmiList?.observe(viewLifecycleOwner) { handleEmiList(this, it) }
    }

    override fun hideBottomSheet() {
        // Setting value directly means this must be called on the main thread, and the host's
        // observer of hideBottomSheet reacts to it.
        paymentViewModel?.hideBottomSheet?.value = true
    }

    override fun updateSelectedOfferForUserSelected() {
        paymentViewModel?.updateUserSelectedOffer()
    }

    override fun addNewCard() {
        // Opens the UPI collect screen when allBanks holds a UPI collect option that is a
        // UPIOption. The fallback snack bar is reached when that lookup yields nothing suitable.
        Utils.getUpiCollectPaymentOption(allBanks)?.takeIf { it is UPIOption }?.let { upiCollectPaymentOption ->
            val paymentFlowState = PaymentFlowState()
            allBanks?.let { banks ->
                val hasUPI = Utils.isPaymentOptionAvailable(banks, "UPI")
                val hasTEZOMNI = Utils.isPaymentOptionAvailable(banks, "TEZOMNI")
                // Bank types pick the eligibility state. With both "UPI" and "TEZOMNI" it is
                // VpaAndMobileEligibility, with "UPI" alone it is VPAEligibility, and with only
                // "TEZOMNI" or neither it is MobileEligibility.
                when {
                    hasUPI && hasTEZOMNI -> paymentFlowState.setPaymentState(PaymentState.VpaAndMobileEligibility)
                    hasUPI -> paymentFlowState.setPaymentState(PaymentState.VPAEligibility)
                    else -> paymentFlowState.setPaymentState(PaymentState.MobileEligibility)
                }
                // The host performs the transaction. This call only hands over a WalletFragment
                // with the payment model bundled under "paymentModel", the tag "WalletFragment"
                // and the type UPI.
                paymentViewModel?.loadFragment(Utils.getPaymentModel(upiCollectPaymentOption, paymentFlowState).let {
                    val bundle = Bundle().apply {
                        putParcelable("paymentModel", it)
                    }
                    WalletFragment().apply {
                        arguments = bundle
                    }
                }, "WalletFragment", PaymentType.UPI)
            }
            // Outside the allBanks?.let, so the click is logged even when allBanks is null and no
            // fragment is loaded.
            AnalyticsUtils.logL2ClickEvents(requireContext(), PaymentType.UPI, "Other")
        } ?: run {
            ViewUtils.showSnackBar(
                context?.getString(StringRes.payu_please_try_another_payment),
                DrawableIds.payu_upi,
                requireActivity()
            )
        }
    }

    override fun itemSelected(paymentOption: PaymentOption, fromCard: Boolean, isClearFocusSelection: Boolean) {
        // Two separate flags record bank taps and search focus-clear selections, so itemUnSelected
        // can tell whether any selection is still active.
        if (isClearFocusSelection) {
            netBankingViewModel?.isClearFocusItemSelected = true
        } else {
            netBankingViewModel?.isBankItemSelected = true
        }
        // The pay button amount is the order amount minus the selected offer's instant discount.
        // For example, "1000" with a 50.0 discount gives 950.0, and with no offer it gives 1000.0.
        // The option's additional charge and GST go in as separate arguments, each defaulting to
        // 0.0.
        paymentViewModel?.updatePayButton(
            SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDouble()?.minus(
                InternalConfig.selectedOfferInfo?.totalInstantDiscount ?: 0.0
            ), paymentOption.additionalCharge ?: 0.0, paymentOption.gst ?: 0.0,
            Utils.isEnachPayment(paymentOption.paymentType), true
        )
        paymentViewModel?.updateSelectedOption(paymentOption)

        val bankCode = Utils.getValueFromPaymentOption(
            "bankCode",
            paymentOption.otherParams as? HashMap<*, *>
        ).toString()
        // Only the bank codes "TWID" and "OLAM" also open the SKU bottom sheet, and fromCard is
        // passed through to it.
        if (bankCode == "TWID" || bankCode == "OLAM") {
            paymentViewModel?.showSkuBottomSheet(fromCard)
        }
    }

    /**
     * Selection is cleared only when both flags are false. For example, a bank stays selected if
     * focus is cleared (flag true) while isBankItemSelected is still true, and only a later
     * unselect of the bank resets both view models and the pay button.
     */
    override fun itemUnSelected(isClearFocusSelection: Boolean) {
        if (isClearFocusSelection) {
            netBankingViewModel?.isClearFocusItemSelected = false
        } else {
            netBankingViewModel?.isBankItemSelected = false
        }

        netBankingViewModel?.let {
            if (!it.isClearFocusItemSelected && !it.isBankItemSelected) {
                netBankingViewModel?.selectedPaymentOption = null
                paymentViewModel?.updateSelectedOption(null)
                // The second argument tells the pay button whether an instant discount is still
                // present on the selected offer.
                paymentViewModel?.resetPayButton(
                    Utils.isEnachPayment(paymentType),
                    InternalConfig.selectedOfferInfo?.totalInstantDiscount != null
                )
            }
        }
    }

    override fun removeOffers() {
        // Flags the adapter that offers changed, drops the user-chosen offer globally, then hides
        // the change-offer view with both flags false. handleRemoveOffers reaches this as well.
        adapter.setOfferUpdated(true)
        InternalConfig.userSelectedOfferInfo = null
        paymentViewModel?.showChangeOfferView(false, false)
    }

    override fun clearFocus(onFocusCleared: () -> Unit) {
        // The search field is looked up by id across the whole activity hierarchy. The callback
        // runs only if that field had focus, so otherwise the caller's follow-up never happens.
        requireActivity().findViewById<EditText>(ViewIds.search_src_text)?.let { editText ->
            if (editText.hasFocus()) {
                editText.clearFocus()
                onFocusCleared()
            }
        }
    }

    override fun getCurrentFocus(): View? = requireActivity().currentFocus

    /**
     * Options with a null optionList, or ones that are not EMIOption, are ignored. A bank option
     * moves the payment state forward directly, and any other option opens its nested list as EMI.
     */
    override fun emiSelected(paymentOption: PaymentOption, fromCard: Boolean) {
        if (paymentOption.optionList != null) {
            val emiOption = paymentOption as? EMIOption ?: return
            if (emiOption.isBankOption) {
                val context: Context = requireActivity()
                if (fromCard) {
                    // Only card-originated selections raise emiBankSelected on the shared view
                    // model.
                    paymentViewModel?.emiBankSelected?.value = true
                }
                SdkUiInitializer.apiLayer?.updatePaymentState(
                    Utils.getPaymentModel(
                        paymentOption,
                        PaymentFlowState().apply { setPaymentState(this@NetBankingFragment.paymentState) }),
                    ViewUtils.getToolbar(context.applicationContext, paymentOption.additionalCharge)
                )
            } else {
                paymentViewModel?.showOptionList(paymentOption.optionList, PaymentType.EMI)
            }
        }
    }

    override fun updateOffer() {
        paymentViewModel?.updateOffer()
    }

    /**
     * Acts only when the selected offer was auto-applied and no payment option is selected yet. It
     * then falls back to the user-chosen offer if there is one, or otherwise hides the
     * change-offer view and reloads the options for the current type. A null selectedOfferInfo
     * does nothing.
     */
    override fun removeOffer() {
        InternalConfig.selectedOfferInfo?.let {
            if (it.isAutoApply && !InternalConfig.isPaymentOptionSelected) {
                if (InternalConfig.userSelectedOfferInfo != null) {
                    paymentViewModel?.updateUserSelectedOffer()
                    paymentViewModel?.showChangeOfferView(true)
                } else {
                    paymentViewModel?.showChangeOfferView(false)
                    paymentType?.let { type -> netBankingViewModel?.refreshPaymentOptions(type) }
                }
            }
        }
    }

    override fun removeOffer(enqueue: Boolean) {
        netBankingViewModel?.removeOffer(enqueue)
    }

    override fun isActivityAlive(): Boolean {
        // requireActivity throws if the fragment is detached, so this may be called only while it
        // is attached. It reports false when the activity is finishing or destroyed.
        return if (requireActivity().isFinishing || requireActivity().isDestroyed) {
            false
        } else {
            true
        }
    }

    override fun showSkuBottomSheet(showSkuBottomSheet: Boolean) {
        paymentViewModel?.showSkuBottomSheet(showSkuBottomSheet)
    }

    override fun showChangeOfferView(autoApplyBestOffer: Boolean, isUserSelected: Boolean) {
        paymentViewModel?.showChangeOfferView(autoApplyBestOffer, isUserSelected)
    }

    override fun showSnackBar(message: String?, startIcon: Int?, bgColor: Int?) {
        ViewUtils.showSnackBar(message, startIcon, requireActivity())
    }

    override fun validateOffer(paymentOption: PaymentOption, validateOfferResultListener: ValidateOfferResultListener) {
        // The listener and the option are recorded before validation starts, so both view models
        // know the option when validateOffer runs. The result comes back through
        // offerValidatedEvent to handleOfferValidated.
        offerResultListener = validateOfferResultListener
        netBankingViewModel?.selectedPaymentOption = paymentOption
        paymentViewModel?.let {
            it.validateOfferOption.value = paymentOption
            it.selectedPaymentOption = paymentOption
        }
        netBankingViewModel?.validateOffer()
    }

    /**
     * The handlers take the fragment as a parameter rather than capturing it, and they read its
     * fields at call time. LiveData calls them on the main thread.
     */
    companion object {
        private fun handleResetBankSelection(fragment: NetBankingFragment, resetBankSelection: Boolean) {
            // False is a no-op, and the adapter keeps its current selection.
            if (resetBankSelection) {
                fragment.adapter.setResetBankSelection()
            }
        }

        private fun handleAllBanksText(fragment: NetBankingFragment, allBanksText: String?) {
            // A null text leaves the adapter's previous text in place.
            allBanksText?.let { text ->
                fragment.adapter.allBanksText = text
            }
        }

        /**
         * The UPI and currency rows share the AddNewCard type, so adding the UPI row first removes
         * whichever AddNewCard section is present, including a currency row. False leaves the
         * existing row untouched.
         */
        private fun handleUpiSection(fragment: NetBankingFragment, addUpiSection: Boolean) {
            addUpiSection.takeIf { it }?.let {
                fragment.adapterSections.firstOrNull { section -> section is AdapterViewSections.AddNewCard }
                    ?.let { removableUPISection ->
                        fragment.adapterSections.remove(removableUPISection)
                        fragment.adapter.removeSections(removableUPISection)
                    }
                // This section has no icon. Its titles come from the fragment's context and are
                // null if the fragment is detached.
                AdapterViewSections.AddNewCard(
                    fragment.context?.getString(StringRes.payu_pay_by_upi_id),
                    fragment.context?.getString(
                        StringRes.payu_or_phone_number
                    ),
                    isDividerVisible = true,
                    isUPISectionVisible = true,
                    null,
                    showAddNewCard = true, showCurrencySection = false, isZeroSavedBanksFlow = false
                ).let { upiSection ->
                    fragment.adapterSections.add(upiSection)
                    fragment.adapter.addSection(upiSection)
                }
            }
        }

        private fun handleTezOmniView(fragment: NetBankingFragment, showTezOmniView: Boolean) {
            fragment.adapter.setShowTezOmniView(showTezOmniView)
        }

        private fun handleShowOfferInUpi(fragment: NetBankingFragment, showOfferInUpi: Boolean) {
            fragment.adapter.setShowOfferViewInUPICollect(showOfferInUpi)
        }

        /**
         * The amount shown is the payment amount plus the additional charge from the arguments,
         * e.g. "500" plus 10.0 gives 510.0. An unparsable amount yields null, and formatAmount
         * gets null.
         */
        private fun handleCurrencySection(fragment: NetBankingFragment, addCurrencySection: Boolean) {
            // A true value replaces any AddNewCard section (UPI or currency) with the currency
            // row. False only removes the present AddNewCard section, so it also removes a UPI
            // row.
            if (addCurrencySection) {
                val amount: Double? =
                    SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull()?.plus(fragment.additionalCharge)
                fragment.adapterSections.firstOrNull { it is AdapterViewSections.AddNewCard }
                    ?.let {
                        fragment.adapterSections.remove(it)
                        fragment.adapter.removeSections(it)
                    }
                AdapterViewSections.AddNewCard(
                    fragment.context?.getString(StringRes.payu_choose_currency_to_pay),
                    fragment.context?.getString(
                        StringRes.payu_equivalent_to_amount,
                        Utils.formatAmount(amount?.toString())
                    ),
                    isDividerVisible = true,
                    isUPISectionVisible = false,
                    DrawableIds.payu_all_currencies,
                    showAddNewCard = true,
                    showCurrencySection = true,
                    isZeroSavedBanksFlow = false
                ).let { currencySection ->
                    fragment.adapterSections.add(currencySection)
                    fragment.adapter.addSection(currencySection)
                }
            } else {
                fragment.adapterSections.firstOrNull { section -> section is AdapterViewSections.AddNewCard }
                    ?.let {
                        fragment.adapterSections.remove(it)
                        fragment.adapter.removeSections(it)
                    }
            }
        }

        /**
         * The list shown depends on the payment type. NB shows Utils.otherBanksList plus a
         * TopBanks section built from Utils.topBankList, UPI shows Utils.upiIntentList, and any
         * other type shows the observed list. For NB and UPI the observed list only decides which
         * branch runs.
         */
        private fun handleBankList(fragment: NetBankingFragment, bankList: ArrayList<PaymentOption>?) {
            // A null or empty observed list clears offers and removes them with enqueue set to
            // true, and no section is changed.
            if (!bankList.isNullOrEmpty()) {
                var bankList: ArrayList<PaymentOption> = bankList
                var topBanks =
                    if (fragment.paymentType == PaymentType.NB) Utils.topBankList else arrayListOf()
                var sectionTopBanks: AdapterViewSections.TopBanks? = null
                if (fragment.paymentType == PaymentType.NB) {
                    bankList = Utils.otherBanksList
                    if (topBanks.isNotEmpty()) {
                        fragment.paymentType?.let { paymentType ->
                            sectionTopBanks = AdapterViewSections.TopBanks(
                                paymentType,
                                topBanks,
                                fragment.paymentState,
                                fragment.childFragmentManager,
                                fragment,
                                fragment
                            )
                        }
                    }
                }
                if (fragment.paymentType == PaymentType.UPI) {
                    bankList = Utils.upiIntentList
                }

                if (fragment.netBankingViewModel?.showUpiCollectSection?.value == true ||
                    fragment.netBankingViewModel?.showTezOmniView?.value == true
                ) {
                    // With UPI collect or the Tez omni view on and no UPI intent apps listed, the
                    // screen is replaced by the UPI collect flow, so Back returns to the checkout
                    // list, and the return skips every section update below.
                    if (fragment.paymentType == PaymentType.UPI && bankList.isEmpty()) {
                        // Removing this screen first and then loading the collect flow through
                        // addNewCard gives that order of screens.
                        fragment.parentFragmentManager.popBackStack()
                        fragment.addNewCard()
                        return
                    }
                }
                // The replacement lists can be empty even when the observed list was not. For
                // example, NB with empty top and other bank lists clears offers here instead of
                // showing rows.
                if (topBanks.isEmpty() && bankList.isEmpty()) {
                    fragment.netBankingViewModel?.resetOffers()
                    fragment.netBankingViewModel?.removeOffer(true)
                } else {
                    // NB still reaches this branch with an empty other-bank list as long as top
                    // banks exist, so the adapter may receive an empty list.
                    fragment.adapter.setBankListData(bankList)
                }

                // Built only for NB with a non-empty top bank list. It is handed to the adapter
                // after the bank list data.
                sectionTopBanks?.let { topBankSection ->
                    fragment.adapterSections.add(topBankSection)
                    fragment.adapter.updateTopBanks(topBankSection)
                }
            } else {
                fragment.netBankingViewModel?.resetOffers()
                fragment.netBankingViewModel?.removeOffer(true)
            }
        }

        private fun handleOfferList(fragment: NetBankingFragment, offerList: ArrayList<OfferInfo>?) {
            // A null list is ignored, and the adapter keeps its current offers.
            offerList?.let { offers ->
                fragment.adapter.setOfferListData(offers)
            }
        }

        private fun handleSkuOfferList(fragment: NetBankingFragment, skuOfferList: ArrayList<OfferInfo>?) {
            // A null list is ignored, and the adapter keeps its current SKU offers.
            skuOfferList?.let { skuOffers ->
                fragment.adapter.setSkuOfferListData(skuOffers)
            }
        }

        private fun handleSearchVisibility(fragment: NetBankingFragment, hideSearchView: Boolean) {
            fragment.adapter.setHideSearchView(hideSearchView)
        }

        private fun handleSearchSection(fragment: NetBankingFragment, hideSearchSection: Boolean) {
            // The old search section is always removed first, and a new one is added only when the
            // section is not hidden. Repeated false values therefore replace the section rather
            // than duplicate it.
            fragment.adapterSections.firstOrNull { it is AdapterViewSections.SearchSection }
                ?.let {
                    fragment.adapterSections.remove(it)
                    fragment.adapter.removeSections(it)
                }
            if (!hideSearchSection) {
                fragment.adapterSections.add(AdapterViewSections.SearchSection().also {
                    fragment.adapter.addSection(it)
                })
            }
        }

        private fun handleSummaryText(fragment: NetBankingFragment, summaryText: String?) {
            // A null or empty text keeps the existing summary. Any other text replaces it.
            if (summaryText.isNullOrEmpty()) return
            fragment.adapterSections.firstOrNull { it is AdapterViewSections.Summary }
                ?.let {
                    fragment.adapterSections.remove(it)
                    fragment.adapter.removeSections(it)
                }
            fragment.adapterSections.add(AdapterViewSections.Summary(summaryText).also {
                fragment.adapter.addSection(it)
            })
        }

        private fun handleOfferSection(fragment: NetBankingFragment, showOffer: Boolean?) {
            // The offer row is always removed first. It is added back only for true with no offers
            // in the arguments, and a null value counts as hide.
            fragment.adapterSections.firstOrNull { it is AdapterViewSections.Offer }
                ?.let {
                    fragment.adapterSections.remove(it)
                    fragment.adapter.removeSections(it)
                }
            if (showOffer == true && fragment.offers.isNullOrEmpty()) {
                fragment.adapterSections.add(AdapterViewSections.Offer().also {
                    fragment.adapter.addSection(it)
                })
            }
        }

        private fun handleDisplayTopBanks(fragment: NetBankingFragment, displayTopBanks: Boolean) {
            fragment.adapter.setDisplayTopBanks(displayTopBanks)
        }

        private fun handleOfferChange(fragment: NetBankingFragment, offerChange: Event<Boolean>) {
            // A null content does nothing. False with a user-chosen offer restores that offer and
            // shows the change-offer view with true. Otherwise the value is passed straight
            // through.
            val shouldShow = offerChange.getContentIfNotHandled()
            if (shouldShow != null) {
                if (!shouldShow && InternalConfig.userSelectedOfferInfo != null) {
                    fragment.paymentViewModel?.updateUserSelectedOffer()
                    fragment.paymentViewModel?.showChangeOfferView(true)
                } else {
                    fragment.paymentViewModel?.showChangeOfferView(shouldShow)
                }
            }
        }

        private fun handleOfferValidated(fragment: NetBankingFragment, offerValidated: Event<Boolean>) {
            // Both conditions must hold. Otherwise the stored listener is not called and no dialog
            // appears.
            if (offerValidated.getContentIfNotHandled() == true && InternalConfig.isPaymentOptionSelected) {
                fragment.offerResultListener?.onValidateOfferResponse(true)
                OfferAppliedDialog(fragment.requireContext()).showOfferDialog()
            }
        }

        private fun handleRemoveOffers(fragment: NetBankingFragment, removeOffers: Boolean) {
            // False is a no-op.
            if (removeOffers) {
                fragment.removeOffers()
            }
        }

        private fun handleOfferSnackBar(fragment: NetBankingFragment, offerSnackBar: Pair<Event<Boolean>, String?>) {
            // On true, the selected offer's failureReason is preferred, with the not-applicable
            // string as its default. The pair's own message is used when there is no selected
            // offer, and a null message shows nothing.
            if (offerSnackBar.first.getContentIfNotHandled() == true) {
                InternalConfig.selectedOfferInfo?.let {
                    ViewUtils.showSnackBar(it.failureReason
                        ?: fragment.requireContext().getString(StringRes.payu_offer_not_applicable_on_this),
                        DrawableIds.verification, fragment.requireActivity(), ColorRes.payu_color_FCE9E9)
                } ?: offerSnackBar.second?.let {
                    ViewUtils.showSnackBar(it,
                        DrawableIds.verification, fragment.requireActivity(), ColorRes.payu_color_FCE9E9)
                }
            }
        }

        private fun handleProgressDialog(fragment: NetBankingFragment, showProgressDialog: Boolean) {
            // Shown with fragment.context, which is null once the fragment is detached.
            if (showProgressDialog) {
                ViewUtils.showProgressDialog(fragment.context)
            } else {
                ViewUtils.hideProgressDialog()
            }
        }

        /**
         * An event already handled, or one holding false, hides the dialog. A replayed true never
         * re-shows it.
         */
        private fun handleProgress(fragment: NetBankingFragment, progress: Event<Boolean>) {
            if (progress.getContentIfNotHandled() == true) {
                ViewUtils.showProgressDialog(fragment.context)
            } else {
                ViewUtils.hideProgressDialog()
            }
        }

        private fun handlePaymentTypeChange(fragment: NetBankingFragment, offerChanged: Boolean?) {
            // EMI reloads its options on every emission, whatever the value. Other types reload
            // only on true.
            if (fragment.paymentType == PaymentType.EMI) {
                fragment.paymentType?.let { fragment.netBankingViewModel?.refreshPaymentOptions(it) }
            } else {
                if (offerChanged == true) {
                    fragment.paymentType?.let { paymentType ->
                        InternalConfig.selectedOfferInfo?.takeIf { !it.isAutoApply }?.run {
                            fragment.adapter.setClearBankAdapter()
                            fragment.adapter.setOfferUpdated(true)
                        }
                        fragment.netBankingViewModel?.refreshPaymentOptions(paymentType)
                    }
                }
            }
        }

        private fun handleEmiList(fragment: NetBankingFragment, refreshEmiList: Boolean) {
            if (refreshEmiList) {
                // Non-EMI screens ignore the refresh entirely.
                if (fragment.paymentType != PaymentType.EMI) return
                fragment.netBankingViewModel?.let { viewModel ->
                    if (fragment.paymentType == PaymentType.EMI) {
                        // The temporary list is filtered in place before updateEmiOptions rebuilds
                        // the options for the type.
                        viewModel.mTempList?.let { emiList ->
                            viewModel.mTempList = viewModel.filterEmiOptions(emiList)
                        }
                        fragment.paymentType?.let { paymentType -> viewModel.updateEmiOptions(paymentType) }
                    }
                }
                // Redraws every row after the view model has changed the EMI data. It also runs
                // when the view model is null.
                fragment.adapter.notifyDataSetChanged()
            }
        }
    }
}
