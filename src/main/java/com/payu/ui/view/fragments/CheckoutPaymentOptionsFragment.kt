/*
 * Drives the checkout screen that lists saved quick options, recommended options, other payment
 * modes and the applied-offer banner. onCreateView inflates the layout, caches its views and gets
 * the activity-scoped OfferViewModel. It then registers observers that turn each LiveData emission
 * into visibility, text and adapter changes. Taps reach the fragment through onClick and the
 * adapter and bottom-sheet listener overrides, which mostly forward to the view model or post
 * values to its LiveData. Offer state is read from and written to the shared InternalConfig
 * globals, and validation results go back to whichever listener the latest validate call stored.
 */
package com.payu.ui.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SodexoCardOption
import com.payu.base.models.UPIOption
import com.payu.ui.ColorRes
import com.payu.ui.DrawableIds
import com.payu.ui.LayoutRes
import com.payu.ui.SdkUiInitializer
import com.payu.ui.StringRes
import com.payu.ui.ViewIds
import com.payu.ui.model.adapters.OtherPaymentOptionsAdapter
import com.payu.ui.model.adapters.QuickOptionsAdapter
import com.payu.ui.model.adapters.RecommendedOptionAdapter
import com.payu.ui.model.listeners.BottomSheetValidateApiListener
import com.payu.ui.model.listeners.BottomSheetValidateResultListener
import com.payu.ui.model.listeners.OfferApplyListener
import com.payu.ui.model.listeners.OnOtherPaymentOptionsAdapterListener
import com.payu.ui.model.listeners.ValidateOfferResultListener
import com.payu.ui.model.managers.ClwBottomSheetHandler
import com.payu.ui.model.managers.OfferFilterManager
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.MultipleClickHandler
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.view.customViews.OfferAppliedDialog
import com.payu.ui.viewmodel.Event
import com.payu.ui.viewmodel.OfferViewModel
import java.util.HashSet

/**
 * The fragment is the click listener for its own views and the callback target for the quick,
 * recommended, other-options and bottom-sheet flows, so those components reach the view model only
 * through the overrides below.
 */
class CheckoutPaymentOptionsFragment : Fragment(),
    View.OnClickListener,
    BottomSheetValidateApiListener,
    QuickOptionsAdapter.OnQuickOptionAdapterListener,
    OfferApplyListener,
    OnOtherPaymentOptionsAdapterListener {
    private var checkoutOptionsLayout: ConstraintLayout? = null
    private var quickOptionsRecycler: RecyclerView? = null
    private var otherOptionsRecycler: RecyclerView? = null
    private var viewAll: TextView? = null
    private var siSummaryTitle: TextView? = null
    private var tvOfferTitle: TextView? = null
    private var tvOfferDetails: TextView? = null
    private var tvOfferDisc: TextView? = null
    private var tvRemoveOfferButton: TextView? = null
    private var changeOfferOption: ConstraintLayout? = null
    /**
     * Filled by the screenLoadTime observer and passed to the checkout-loaded analytics event when
     * other options arrive. It stays null if that observer has not fired yet.
     */
    private var screenLoadTime: Long? = null
    private var rvrecommendedoptions: RecyclerView? = null
    private var tvGlobalVaultPhoneNumber: TextView? = null
    private var inrecommendedoption: ConstraintLayout? = null
    private var phonesettinglayout: ConstraintLayout? = null
    /**
     * Whether quick options show the whole list or only the first two. onClick derives it from the
     * View all label, and it is reused whenever quickOptions emits again, so a refresh keeps the
     * current expansion.
     */
    private var isViewAllExpanded = false;
    /**
     * Stored by the validate overload that takes a ValidateOfferResultListener. offerValidated
     * reports true and offerFailure reports false to the listener stored last, and it is never
     * cleared here.
     */
    private var validateOfferListener: ValidateOfferResultListener? = null
    /**
     * Stored by the bottom-sheet validate overload. Only a successful offerValidated event is
     * reported to it; offerFailure does not notify it.
     */
    private var bottomSheetValidateListener: BottomSheetValidateResultListener? = null


    /**
     * Kept across emissions so later lists go through setQuickOptionList. The quickOptions
     * observer sets it to null when a user-selected offer exists, which forces setQuickOptions to
     * build a new adapter.
     */
    private var quickOptionsAdapter: QuickOptionsAdapter? = null

    private var ivManageOption: ImageView? = null

    private var viewModel: OfferViewModel? = null
    private val tag = "PaymentOptionFragment"

    private var rlQuickOptionLayout: ConstraintLayout? = null
    private var llSavedOptionsGlobalVaultLayout: ConstraintLayout? = null
    private var llOtherOptions: ConstraintLayout? = null
    private var rlGlobalVaultTitle: RelativeLayout? = null
    private var tvUnlockSavedOptionsResult: TextView? = null

    /**
     * Unfiltered list from the view model. It is the input to OfferFilterManager and the list
     * restored to other options when the selected offer becomes invalid.
     */
    private var allPaymentModes: ArrayList<PaymentMode> = arrayListOf()
    /**
     * Mirrors the list handed to the latest OtherPaymentOptionsAdapter, so refreshOfferValidity
     * can change offerValid flags on the same objects in place.
     */
    private var otherPaymentModes: ArrayList<PaymentMode> = arrayListOf()
    private var quickPaymentModes: ArrayList<PaymentMode> = arrayListOf()
    private var clUnlockSavedOptions: ConstraintLayout? = null
    private var tvGvUnlockSavedOptionsResultInfo: ImageView? = null
    private var ivGvSettings: ImageView? = null
    /**
     * gvOptionCount, savedCardsCount, hasGlobalVaultToken and gvUnlockSuppressed exist only to
     * feed the GV analytics calls. Separate observers set them, so the values logged depend on
     * which emissions came first.
     */
    private var gvOptionCount = 0
    private var savedCardsCount = 0
    private var hasGlobalVaultToken = false
    private var gvUnlockSuppressed = false

    /**
     * The views must be looked up before the observers are registered, because every observer
     * writes through the cached view fields. Observers are bound to viewLifecycleOwner, so
     * LiveData removes them when the view is destroyed.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(LayoutRes.checkout_payment_options, container, false)

        val svCheckoutOptions = view.findViewById<ScrollView>(ViewIds.svCheckoutOptions)
        val llQuickOptions = view.findViewById<ConstraintLayout>(ViewIds.ll_quick_options)

        rlQuickOptionLayout = view.findViewById(ViewIds.rlQuickOptionLayout)
        llSavedOptionsGlobalVaultLayout =
            view.findViewById(ViewIds.llSavedOptionsGlobalVaultResult)
        llOtherOptions = view.findViewById(ViewIds.ll_other_options)
        clUnlockSavedOptions = view.findViewById(ViewIds.clUnlockSavedOptions)

        quickOptionsRecycler = view.findViewById(ViewIds.rv_quick_options)
        // This horizontal layout manager is replaced by a vertical one each time setQuickOptions
        // runs, so it only applies before the first quick option list arrives.
        quickOptionsRecycler?.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        otherOptionsRecycler = view.findViewById(ViewIds.rv_other_options)
        otherOptionsRecycler?.layoutManager = LinearLayoutManager(context)

        tvGvUnlockSavedOptionsResultInfo =
            view.findViewById(ViewIds.tvGvUnlockSavedOptionsResultInfo)
        tvGvUnlockSavedOptionsResultInfo?.setOnClickListener(this)

        ivGvSettings = view.findViewById(ViewIds.ivGvSettings)
        ivGvSettings?.setOnClickListener(this)
        rlGlobalVaultTitle = view.findViewById(ViewIds.rlGlobalVaultTitle)
        tvUnlockSavedOptionsResult = view.findViewById(ViewIds.tvUnlockSavedOptionsResult)
        checkoutOptionsLayout = view.findViewById(ViewIds.rlCheckoutOptions)
        viewAll = view.findViewById(ViewIds.tvViewAll)
        viewAll?.setOnClickListener(this)

        // The other-options container stays hidden until otherOptions emits a non-null list.
        checkoutOptionsLayout?.visibility = View.GONE

        siSummaryTitle = view.findViewById(ViewIds.tv_si_summary_title)
        tvOfferTitle = view.findViewById(ViewIds.tvOfferTitle)
        tvOfferDetails = view.findViewById(ViewIds.tvOfferDetails)
        tvOfferDisc = view.findViewById(ViewIds.tvOfferDisc)
        tvRemoveOfferButton = view.findViewById(ViewIds.tvRemoveOfferButton)
        changeOfferOption = view.findViewById(ViewIds.changeOfferOption)
        tvRemoveOfferButton?.setOnClickListener(this)

        rvrecommendedoptions = view.findViewById(ViewIds.rvrecommendedoptions)
        tvGlobalVaultPhoneNumber = view.findViewById(ViewIds.tvGlobalVaultPhoneNumber)
        tvGlobalVaultPhoneNumber?.setOnClickListener(this)

        inrecommendedoption = view.findViewById(ViewIds.inrecommendedoption)
        inrecommendedoption?.setOnClickListener(this)

        tvOfferDetails?.setOnClickListener(this)

        rvrecommendedoptions?.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        phonesettinglayout = view.findViewById(ViewIds.phonesettinglayout)
        ivManageOption = view.findViewById(ViewIds.ivManageOption)

        // Opens SavedOptionsFragment with the current quickOptions value, which may be null.
        // Unlike the openManageCards path, it sets neither should_hide_add_card nor
        // initiated_from.
        ivManageOption?.setOnClickListener {
            // SavedOptionsFragment reads the list under this bundle key.
            val savedOptionsList = viewModel?.quickOptions?.value
            val fragment: Fragment = SavedOptionsFragment()
            val bundle = Bundle()
            bundle.putParcelableArrayList("PayUSavedCards", savedOptionsList)
            fragment.arguments = bundle
            viewModel?.loadFragment(fragment, null, null)
        }

        // The view model is obtained from the host activity, so fragments of that activity that
        // ask for OfferViewModel the same way share its LiveData. If the fragment has no activity,
        // this throws instead of running without a view model.
        viewModel =
            activity?.let { ViewModelProvider(it).get(OfferViewModel::class.java) }
                ?: throw Exception("Invalid Activity")

        viewModel?.setCurrentScreen("L1 Checkout Screen")
        viewModel?.quickOptions?.observe(viewLifecycleOwner, Observer<ArrayList<PaymentMode>?> { paymentModes ->
            quickPaymentModes.clear()

            // The manage icon's visibility is computed before the empty check, so a null or empty
            // emission also passes through Utils.isListHasItemsWithoutSodexoAndClw.
            ivManageOption?.visibility = if (Utils.isListHasItemsWithoutSodexoAndClw(
                    paymentModes
                )
            ) {
                View.VISIBLE
            } else {
                View.GONE
            }

            // A null or empty list hides the whole quick-option area, including the View all link
            // and the global vault title, but quickPaymentModes stays cleared.
            if (paymentModes.isNullOrEmpty()) {
                rlQuickOptionLayout?.visibility = View.GONE
                quickOptionsRecycler?.visibility = View.GONE
                viewAll?.visibility = View.GONE
                rlGlobalVaultTitle?.visibility = View.GONE
            } else {
                rlQuickOptionLayout?.visibility = View.VISIBLE
                quickOptionsRecycler?.visibility = View.VISIBLE
                quickPaymentModes.addAll(paymentModes)
                rlGlobalVaultTitle?.visibility = View.VISIBLE

                // With a user-selected offer, the old adapter is dropped, so setQuickOptions
                // creates a new QuickOptionsAdapter instead of updating the existing one.
                if (InternalConfig.userSelectedOfferInfo != null) {
                    quickOptionsAdapter = null
                }

                setQuickOptionsWithViewAll(isViewAllExpanded, paymentModes)

                // Both analytics calls run on every non-empty emission. savedCardsCount is only
                // updated further down, so each call logs the count recorded by the previous
                // emission.
                AnalyticsUtils.logGvDataShown(
                    requireContext(),
                    "GV Data Shown",
                    gvOptionCount,
                    hasGlobalVaultToken,
                    gvUnlockSuppressed,
                    savedCardsCount
                )
                AnalyticsUtils.logGVDataForKibana(
                    requireContext(),
                    "GV Data Shown",
                    gvOptionCount,
                    savedCardsCount,
                    gvUnlockSuppressed,
                    hasGlobalVaultToken
                )
            }

            // The stored token pair's first value is the token and its second is shown as the
            // phone number text. The getter is called again for the text.
            val gvToken = Utils.getGlobalVaultStoredUserToken(requireContext()).first
            if (!gvToken.isNullOrEmpty()) {
                tvGlobalVaultPhoneNumber?.text = Utils.getGlobalVaultStoredUserToken(requireContext()).second
                hasGlobalVaultToken = true
                // savedCardsCount changes only when a stored token exists and the list is
                // non-empty. Otherwise it keeps its earlier value.
                if (!paymentModes.isNullOrEmpty()) savedCardsCount = paymentModes.size
            }
        })
        viewModel?.screenLoadTime?.observe(viewLifecycleOwner, { screenLoadTime = it })

        // A null list hides the section. Any non-null list, even an empty one, shows it and
        // installs a new adapter, with this fragment passed in three listener roles. The load
        // event then uses screenLoadTime, which may still be null.
        viewModel?.otherOptions?.observe(viewLifecycleOwner, Observer<ArrayList<PaymentMode>?> { paymentModes ->
            if (paymentModes == null) {
                llOtherOptions?.visibility = View.GONE
            } else {
                llOtherOptions?.visibility = View.VISIBLE
                otherPaymentModes.clear()
                otherPaymentModes.addAll(paymentModes)

                checkoutOptionsLayout?.visibility = View.VISIBLE
                otherOptionsRecycler?.adapter =
                    OtherPaymentOptionsAdapter(
                        this,
                        this,
                        paymentModes,
                        childFragmentManager,
                        this
                    )
                context?.let {
                    AnalyticsUtils.logCheckoutScreenLoadedEvent(
                        it,
                        screenLoadTime
                    )
                }
            }
        })

        // Redraws the current adapter without replacing its list. Offer validity flags changed in
        // place by refreshOfferValidity only appear after this runs.
        viewModel?.refreshOtherOptions?.observe(viewLifecycleOwner, { otherOptionsRecycler?.adapter?.notifyDataSetChanged() })
        // The SI summary title is shown on the first emission and is never hidden again by this
        // fragment.
        viewModel?.siSummaryText?.observe(viewLifecycleOwner, { siSummaryText ->
            siSummaryTitle?.visibility = View.VISIBLE
            siSummaryTitle?.text = siSummaryText
        })

        // Stored by reference, so later changes the view model makes to the same list object are
        // seen here too.
        viewModel?.allPaymentModes?.observe(viewLifecycleOwner, { paymentModes ->
            allPaymentModes = paymentModes
        })
        // The value is true when the offer was removed. If nothing was removed and the selected
        // offer is missing or invalid, the offer state is reset, the banner is hidden and the full
        // list is restored (except on retry transactions), and the observer stops.
        viewModel?.offerUpdated?.observe(viewLifecycleOwner, { isOfferRemoved ->
            val currentOfferInfo = InternalConfig.selectedOfferInfo
            if (!isOfferRemoved && (currentOfferInfo == null || !currentOfferInfo.isValid())) {
                viewModel?.resetOfferState()
                changeOfferOption?.visibility = View.GONE
                if (!InternalConfig.isRetryTxn) {
                    viewModel?.updateOtherPaymentModes(allPaymentModes)
                }
                return@observe
            }

            val userSelectedOfferInfo = InternalConfig.userSelectedOfferInfo
            // The other-options list is only replaced when filtering leaves at least one mode. If
            // the filtered list is null or empty, the offer is marked unavailable and the
            // displayed list is left as it was.
            if (userSelectedOfferInfo != null) {
                val filteredModes: ArrayList<PaymentMode>? = OfferFilterManager.filterPaymentMode(
                    userSelectedOfferInfo, allPaymentModes
                )
                if (filteredModes != null && !filteredModes.isEmpty()) {
                    viewModel?.updateOtherPaymentModes(filteredModes)
                } else {
                    viewModel?.setOfferAvailable(false)
                }
            }


            changeOfferOption?.visibility = View.VISIBLE
            // Count applied offers by their distinct offer keys
            val distinctKeys: MutableSet<String?> = HashSet()
            val offerMap = InternalConfig.selectedOfferInfo?.offerMap
            if (offerMap != null) {
                for (offer in offerMap.values) {
                    val offerKey = offer.offerKey ?: continue
                    distinctKeys.add(offerKey)
                }
            }
            // Example: three offerMap entries with offerKeys A, A and B give 2, so the title uses
            // the plural string with "2" and the description is hidden. Entries with a null
            // offerKey are skipped, and if none remain the banner is hidden.
            val appliedOffers = distinctKeys.size
            if (appliedOffers > 1) {
                tvOfferTitle?.text = requireContext().getString(
                    StringRes.payu_offer_applied_text,
                    appliedOffers.toString()
                )
                tvOfferDisc?.visibility = View.GONE
            } else if (appliedOffers == 1) {
                // With one distinct offerKey, the title and description come from the first entry
                // in the map's key order, even when several entries share that offerKey.
                val firstKey =
                    InternalConfig.selectedOfferInfo?.offerMap?.keys?.firstOrNull()
                tvOfferTitle?.text =
                    InternalConfig.selectedOfferInfo?.offerMap?.get(firstKey)?.title
                tvOfferDisc?.visibility = View.VISIBLE
                tvOfferDisc?.text =
                    InternalConfig.selectedOfferInfo?.offerMap?.get(firstKey)?.description
            } else {
                changeOfferOption?.visibility = View.GONE
            }

            // The details link appears only when the selected offer is an SKU offer. A null offer
            // info counts as not SKU.
            tvOfferDetails?.visibility = if (InternalConfig.selectedOfferInfo?.isSkuOffer == true) {
                View.VISIBLE
            } else {
                View.GONE
            }
        })

        // A true emission clears the global paymentOptionSelected flag. A false emission leaves it
        // untouched.
        viewModel?.paymentOptionSelected?.observe(viewLifecycleOwner, { isPaymentOptionSelected ->
            if (isPaymentOptionSelected) {
                InternalConfig.paymentOptionSelected = false
            }
        })

        viewModel?.showSavedOptionsResult?.observe(viewLifecycleOwner, { showUnlockSavedOptionsLayout: Boolean ->
            if (showUnlockSavedOptionsLayout) {
                tvUnlockSavedOptionsResult?.visibility = View.VISIBLE
                llSavedOptionsGlobalVaultLayout?.visibility = View.VISIBLE
            } else {
                tvUnlockSavedOptionsResult?.visibility = View.GONE
                llSavedOptionsGlobalVaultLayout?.visibility = View.GONE
            }
        })

        // True shows the no-saved-options message in the result area. False hides that area and
        // re-shows the quick option list and its recycler.
        viewModel?.noSavedOptionsFound?.observe(viewLifecycleOwner, { noSavedOptionsFound: Boolean ->
            if (noSavedOptionsFound) {
                tvUnlockSavedOptionsResult?.visibility = View.VISIBLE
                tvUnlockSavedOptionsResult?.text =
                    context?.getString(StringRes.payu_no_saved_options)
                llSavedOptionsGlobalVaultLayout?.visibility = View.VISIBLE
            } else {
                llSavedOptionsGlobalVaultLayout?.visibility = View.GONE
                rlQuickOptionLayout?.visibility = View.VISIBLE
                quickOptionsRecycler?.visibility = View.VISIBLE
                tvUnlockSavedOptionsResult?.visibility = View.GONE
            }
        })

        // Logout clears the vault through the view model, hides the unlock result views and the
        // info icon, and logs the click with an empty attribute map.
        viewModel?.globalVaultLogout?.observe(viewLifecycleOwner) {
            viewModel?.logoutGlobalVault()
            llSavedOptionsGlobalVaultLayout?.visibility = View.GONE
            tvUnlockSavedOptionsResult?.visibility = View.GONE
            tvGvUnlockSavedOptionsResultInfo?.visibility = View.GONE

            val map: HashMap<String?, Any?> = HashMap()
            AnalyticsUtils.logData(requireContext(), "GV Logout Clicked", map)
        }

        // The activity checks stop a fragment transaction from starting on a destroyed or
        // finishing activity. This path also asks SavedOptionsFragment to hide adding a card and
        // passes the View all label as the origin.
        viewModel?.openManageCards?.observe(viewLifecycleOwner) { shouldOpen: Boolean ->
            if (shouldOpen && activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing) {
                val savedOptionsList = viewModel?.quickOptions?.value
                val initiatedFrom: String? = context?.getString(StringRes.payu_view_all)

                val fragment: Fragment = SavedOptionsFragment()
                val bundle = Bundle()
                bundle.putParcelableArrayList("PayUSavedCards", savedOptionsList)
                bundle.putBoolean("should_hide_add_card", true)
                bundle.putString("initiated_from", initiatedFrom)
                fragment.arguments = bundle
                viewModel?.loadFragment(fragment, null, null)

                activity?.let {
                    AnalyticsUtils.logCheckoutL1CTAClickEvent(
                        it.applicationContext,
                        "Manage Cards",
                        "Quick Options"
                    )
                }
            }
        }
        viewModel?.recommendedOptions?.observe(viewLifecycleOwner) { paymentModes: ArrayList<PaymentMode>? ->
            if (paymentModes != null && !Utils.isSiTxn() && SdkUiInitializer.apiLayer?.config?.enableREOptions != false) {
                val finalList = ArrayList<PaymentMode>()
                val gvToken = Utils.getGlobalVaultStoredUserToken(requireContext()).first

                // The unlock entry is prepended only when no vault token is stored, no offer was
                // chosen by the user and quick pay is enabled. It carries one blank PaymentOption
                // and the global vault flag.
                if (gvToken.isNullOrEmpty()
                    && InternalConfig.userSelectedOfferInfo == null
                    && InternalConfig.isQuickPayEnabled
                ) {
                    val unlockEntry = PaymentMode()
                    unlockEntry.name = requireContext().getString(StringRes.payu_unlock_saved_option)
                    unlockEntry.l1OptionSubText = requireContext().getString(StringRes.payu_view_your_saved)

                    val optionList = ArrayList<PaymentOption>()
                    optionList.add(PaymentOption())
                    unlockEntry.optionDetail = optionList
                    unlockEntry.setGlobalVaultPaymentMode(true)

                    finalList.add(unlockEntry)
                }

                finalList.addAll(paymentModes)

                if (finalList.isEmpty()) {
                    inrecommendedoption?.visibility = View.GONE
                } else {
                    inrecommendedoption?.visibility = View.VISIBLE
                    // gvOptionCount is the list size minus one whether or not the unlock entry was
                    // prepended. For example, the unlock entry plus 3 modes gives 3, and 3 modes
                    // alone gives 2.
                    gvOptionCount = finalList.size - 1
                }

                // A recommended item click goes to onQuickOptionSelected, the same call a quick
                // option tap makes.
                val adapter =
                    if (viewModel == null) null else RecommendedOptionAdapter(finalList)
                rvrecommendedoptions?.adapter = adapter
                adapter?.setOnItemClickListener { paymentMode ->
                    viewModel?.onQuickOptionSelected(paymentMode)
                }
            }
        }
        // Only a true emission acts. A later false does not bring the views back, and
        // gvUnlockSuppressed stays true for the analytics calls.
        viewModel?.globalVaultSuppressed?.observe(viewLifecycleOwner, { isSuppressed: Boolean ->
            if (isSuppressed) {
                rlGlobalVaultTitle?.visibility = View.GONE
                llSavedOptionsGlobalVaultLayout?.visibility = View.GONE
                gvUnlockSuppressed = true
            }
        })
        viewModel?.showPhoneSettingLayout?.observe(viewLifecycleOwner, { showLayout: Boolean ->
            if (showLayout) {
                phonesettinglayout?.visibility = View.VISIBLE
            } else {
                phonesettinglayout?.visibility = View.GONE
            }
        })

        viewModel?.showClwBottomSheet?.observe(viewLifecycleOwner) { event: Pair<Event<Boolean?>, SodexoCardOption?> ->
            val parentCard = event.second
            // The event is read through contentIfNotHandled, and a null result counts as false, so
            // the sheet only opens for an unconsumed true event.
            val isCLW = (event.first.contentIfNotHandled) ?: false
            if (isCLW) {
                // The chosen amount is stored as text in loadAmount before payWithClw. Nothing
                // happens unless MultipleClickHandler.isSafeOnClickListener() returns true and a
                // parent card is present.
                val amountListener: Function1<Double, Unit> = { storedAmount: Double ->
                    if (MultipleClickHandler.isSafeOnClickListener()) {
                        if (parentCard != null) {
                            parentCard.loadAmount = storedAmount.toString()
                            viewModel?.payWithClw(parentCard)
                        }
                    }
                }
                // The sheet is not shown if the card has no balance or the payment amount is
                // missing or not a number. The parsed amount is passed as the minimum.
                val balance = parentCard?.balance ?: return@observe
                val minAmount =
                    SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull()
                        ?: return@observe
                val handler = ClwBottomSheetHandler(
                    context,
                    amountListener,
                    parentCard.bankName,
                    balance,
                    minAmount.toString()
                )

                val bottomFragment =
                    RoundedCornerBottomSheet.newInstance(LayoutRes.load_and_pay_bottom_sheet, handler)
                bottomFragment?.show(childFragmentManager, "bottomSheetFragment")
            }
        }

        viewModel?.showChangeOffer?.observe(viewLifecycleOwner) { event: Event<Boolean> ->
            event.contentIfNotHandled?.let { show: Boolean ->
                viewModel?.showChangeOfferView(show)
            }
        }

        // Success notifies both stored listeners and then shows the offer-applied dialog. A false
        // or already-handled event does nothing.
        viewModel?.offerValidated?.observe(viewLifecycleOwner) { event: Event<Boolean> ->
            if (event.contentIfNotHandled == true) {
                validateOfferListener?.onValidateOfferResponse(true)
                bottomSheetValidateListener?.onValidateResultListener(true)

                val offerAppliedDialog = OfferAppliedDialog(requireContext())
                offerAppliedDialog.showOfferDialog()
            }
        }
        // The snackbar uses the message sent with the event and falls back to the generic retry
        // string when that message is null.
        viewModel?.paymentErrorSnackBar?.observe(viewLifecycleOwner) { stringEvent: Pair<Event<Boolean?>, String?> ->
            if (stringEvent.first.contentIfNotHandled == true) {
                ViewUtils.showSnackBar(
                    stringEvent.second ?: requireContext().getString(
                        StringRes.payu_please_try_another_payment
                    ),
                    DrawableIds.verification,
                    requireActivity(),
                    ColorRes.payu_color_FCE9E9
                )
            }
        }
        // Failure notifies only the ValidateOfferResultListener. The snackbar needs a selected
        // offer and shows its failureReason, or the not-applicable string when there is none.
        viewModel?.offerFailure?.observe(viewLifecycleOwner) { offerFailure: Pair<Event<Boolean?>, String?> ->
            if (offerFailure.first.contentIfNotHandled == true) {
                validateOfferListener?.onValidateOfferResponse(false)
                if (InternalConfig.selectedOfferInfo != null) {
                    val reason = InternalConfig.selectedOfferInfo?.failureReason
                    ViewUtils.showSnackBar(
                        reason ?: requireContext().getString(StringRes.payu_offer_not_applicable_on_this),
                        DrawableIds.verification,
                        requireActivity(),
                        ColorRes.payu_color_FCE9E9
                    )
                }
            }
        }
        // Recomputes offerValid on each displayed other option in place. Modes without a type are
        // skipped and keep their old flag. Nothing is redrawn here; refreshOtherOptions does that.
        viewModel?.refreshOfferValidity?.observe(viewLifecycleOwner) {
            for (paymentMode in otherPaymentModes) {
                val paymentType: PaymentType = paymentMode.type ?: continue
                paymentMode.offerValid = (InternalConfig.userSelectedOfferInfo != null)
                        && Utils.isOfferAvailableInPaymentType(paymentType)
            }
        }

        return view
    }

    /**
     * Hides the unlock prompt, sets a vertical layout manager on every call and keeps one adapter
     * instance unless the quickOptions observer has discarded it.
     */
    private fun setQuickOptions(paymentModes: ArrayList<PaymentMode>) {
        clUnlockSavedOptions?.visibility = View.GONE
        rlQuickOptionLayout?.visibility = View.VISIBLE
        quickOptionsRecycler?.layoutManager =
            LinearLayoutManager(
                context,
                LinearLayoutManager.VERTICAL,
                false
            )
        if (quickOptionsAdapter == null) {
            quickOptionsAdapter = QuickOptionsAdapter(paymentModes, this)
        } else {
            quickOptionsAdapter?.setQuickOptionList(paymentModes)
        }
        quickOptionsRecycler?.adapter = quickOptionsAdapter
    }

    /**
     * Example: five modes collapsed pass a copy of the first two and show the View all label.
     * Expanded, they pass all five with View less. Two or fewer show all and hide the link. The
     * copy keeps the adapter from holding a subList view of the source list.
     */
    private fun setQuickOptionsWithViewAll(
        isViewAllExpanded: Boolean,
        paymentModes: ArrayList<PaymentMode>
    ) {
        if (paymentModes.size <= 2) {
            setQuickOptions(paymentModes)
            viewAll?.visibility = View.GONE
        } else {
            if (isViewAllExpanded) {
                setQuickOptions(paymentModes)
                viewAll?.text = context?.getString(StringRes.payu_view_less)
                viewAll?.visibility = View.VISIBLE
            } else {
                setQuickOptions(ArrayList(paymentModes.subList(0, 2)))
                viewAll?.text = context?.getString(StringRes.payu_view_all)
                viewAll?.visibility = View.VISIBLE
            }
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            ViewIds.tvViewAll -> {
                if (activity !== null && !requireActivity().isDestroyed && !requireActivity().isFinishing) {
                    // The toggle is read from the label: if it currently reads View all, the list
                    // expands, otherwise it collapses. This relies on setQuickOptionsWithViewAll
                    // having set the label text.
                    isViewAllExpanded = viewAll?.text.toString() == context?.getString(StringRes.payu_view_all)
                    val savedOptionsList = viewModel?.quickOptions?.value
                    if (savedOptionsList != null) {
                        setQuickOptionsWithViewAll(isViewAllExpanded, savedOptionsList)
                    }
                    // Analytics
                    activity?.let {
                        AnalyticsUtils.logCheckoutL1CTAClickEvent(
                            it.applicationContext, "View All", "Quick Options"
                        )
                    }
                }
                // This runs even when the activity checks fail, so any tap on View all hides the
                // change-offer view.
                viewModel?.showChangeOfferView(false)
            }

            ViewIds.tvRemoveOfferButton -> {
                // The global user selection is cleared before the view model is told, so anything
                // the view model reads from InternalConfig already shows no offer.
                InternalConfig.userSelectedOfferInfo = null
                viewModel?.showChangeOfferView(false)

                viewModel?.onOfferRemoved();
            }
            ViewIds.tvGvUnlockSavedOptionsResultInfo -> {
                viewModel?.showBottomSheet?.value =
                    Pair(LayoutRes.global_vault_info_bottomsheet, null)
            }
            // The phone number text and the settings icon both mark the bottom sheet as open and
            // then request the logout sheet.
            ViewIds.tvGlobalVaultPhoneNumber, ViewIds.ivGvSettings -> {
                viewModel?.let {
                    it.updateViewStates(isBottomSheetOpen = true)
                    it.showBottomSheet.value =
                        Pair(LayoutRes.global_vault_logout_bottomsheet, null)
                }
            }
            ViewIds.tvOfferDetails -> {
                viewModel?.showOfferDetails(true)
            }
            else -> return
        }
    }

    /**
     * Posts the inverse of the flag. A tap on the remove action posts Event(false), which the
     * showChangeOffer observer passes on to hide the change-offer view.
     */
    override fun removeOffer(isRemoveCtaAction: Boolean) {
        viewModel?.showChangeOffer?.value = Event(!isRemoveCtaAction)
    }

    override fun setSelectedPaymentMode(paymentMode: PaymentMode?) {
        viewModel?.selectedPaymentMode = paymentMode
    }

    /**
     * Only acts when an offer is selected. It posts a failed validation, then a failure event with
     * no message so the offerFailure observer falls back to failureReason, and finally hides the
     * change-offer view.
     */
    override fun showOfferNotAvailableSnackBar() {
        viewModel?.let {
            if (InternalConfig.selectedOfferInfo != null) {
                it.offerValidated.value = Event(false)
                it.offerFailure.value = Pair(Event(true), null)
                it.showChangeOffer.value = Event(false)
            }
        }
    }

    /**
     * The option is written both to the LiveData for observers and to the plain field for direct
     * reads.
     */
    override fun updateSelectedPaymentOption(paymentOption: PaymentOption?) {
        viewModel?.let {
            it.selectedPaymentOptionData.value = paymentOption
            it.selectedPaymentOption = paymentOption
        }
    }

    /**
     * Reads pg and bankCode from otherParams and maps pg to an offer category. For a UPI option
     * whose category is INTENT, the app name replaces bankCode. A null paymentOption only records
     * the listener.
     */
    override fun validate(paymentOption: PaymentOption?, resultListener: BottomSheetValidateResultListener?) {
        bottomSheetValidateListener = resultListener
        paymentOption?.let {
            val pg = Utils.getValueFromPaymentOption(
                "pg",
                paymentOption.otherParams as HashMap<String, Any?>
            ) as String?
            var bankCode = Utils.getValueFromPaymentOption(
                "bankCode",
                paymentOption.otherParams as HashMap<String, Any?>
            ) as String?

            val upiOption = paymentOption as? UPIOption
            if (upiOption?.category.equals("INTENT")) {
                bankCode = upiOption?.appName
            }

            viewModel?.validateOfferForCategory(Utils.getCategoryForOffer(pg), bankCode)
        }
    }

    /**
     * Same lookup as the bottom-sheet overload, but with safe casts and without the UPI intent
     * substitution, so bankCode always comes from otherParams.
     */
    override fun validate(paymentOption: PaymentOption, listener: ValidateOfferResultListener?) {
        validateOfferListener = listener
        val pg =
            Utils.getValueFromPaymentOption("pg", paymentOption.otherParams as? HashMap<String, Any>) as String?
        val bankCode =
            Utils.getValueFromPaymentOption("bankCode", paymentOption.otherParams as? HashMap<String, Any>) as String?
        viewModel?.validateOfferForCategory(Utils.getCategoryForOffer(pg), bankCode)
    }

    /**
     * A quick option tap goes to the same view model call used by recommended option clicks.
     */
    override fun onItemClick(paymentMode: PaymentMode) {
        viewModel?.onQuickOptionSelected(paymentMode)
    }

    override fun otherOptionSelected(paymentMode: PaymentMode) {
        viewModel?.onOtherOptionSelected(paymentMode)
    }

    override fun showOfferView(show: Boolean) {
        viewModel?.showChangeOfferView(show)
    }

    /**
     * Starts validation of the currently selected offer. The result comes back through the
     * offerValidated or offerFailure observers above.
     */
    override fun validateOffer() {
        viewModel?.validateSelectedOffer()
    }
}
