/*
 * Hosts the EMI tenure step of a card payment. onCreate reads the EMI options and a PaymentState
 * from the arguments. onCreateView builds a fragment-scoped CardDetailsViewModel from them,
 * inflates a layout chosen by that state and binds the handler objects that own its fields. Every
 * reaction to view-model data goes through observeViewModel, which routes each LiveData to a
 * companion function that takes the fragment and updates its fields or views. Tenure choice and
 * the save-card nudge appear in a RoundedCornerBottomSheet whose inflated layout is filled from
 * emiList and isBackFlow, while offer validation from the shared OfferViewModel narrows or
 * restores emiList.
 */
package com.payu.ui.view.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.EMIOption
import com.payu.base.models.ImageDetails
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.calculateEmi.CalculateEmiRequest
import com.payu.ui.ColorRes
import com.payu.ui.DrawableIds
import com.payu.ui.LayoutRes
import com.payu.ui.SdkUiInitializer
import com.payu.ui.StringRes
import com.payu.ui.ViewIds
import com.payu.ui.model.adapters.EmiTenuresAdapter
import com.payu.ui.model.managers.OfferFilterManager
import com.payu.ui.model.utils.ImageViewUtils
import com.payu.ui.model.utils.MultipleClickHandler
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.view.CardTextWatcher
import com.payu.ui.view.customViews.OfferAppliedDialog
import com.payu.ui.view.fragments.handlers.AmountHandler
import com.payu.ui.view.fragments.handlers.CardHandler
import com.payu.ui.view.fragments.handlers.CardTenureHandler
import com.payu.ui.view.fragments.handlers.ExpiryCvvHandler
import com.payu.ui.view.fragments.handlers.OfferHandler
import com.payu.ui.view.fragments.handlers.PanHandler
import com.payu.ui.view.fragments.handlers.PanInputHandler
import com.payu.ui.viewmodel.CardDetailsViewModel
import com.payu.ui.viewmodel.Event
import com.payu.ui.viewmodel.OfferViewModel
import com.payu.ui.viewmodel.ViewModelFactory
import java.util.ArrayList

/**
 * The fragment is itself the click, offer, bottom-sheet and checked-change listener, so views and
 * the sheet call back into this one instance. The sheet receives it through setListener in
 * showBottomSheet.
 */
class EmiTenureFragment : Fragment(),
    View.OnClickListener,
    OfferHandler.OfferActionListener,
    RoundedCornerBottomSheet.OnBottomSheetListener,
    CompoundButton.OnCheckedChangeListener {
    /**
     * Holds the sheet last opened by showBottomSheet. Each new layout replaces the reference, and
     * every dismissal in this class goes through it.
     */
    private var bottomSheet: RoundedCornerBottomSheet? = null
    private var addCardLayout: ConstraintLayout? = null
    private var footerEmiNameView: TextView? = null
    private var payButton: Button? = null
    private var tenuresAdapter: EmiTenuresAdapter? = null
    private var emiSummaryLayout: ConstraintLayout? = null
    private var processingFeeLayout: ConstraintLayout? = null
    private var emiSummaryTitle: TextView? = null
    private var processingFeeTitle: TextView? = null
    private var scrollView: NestedScrollView? = null
    private var transparentOverlay: View? = null
    private var nudgeSaveButton: Button? = null
    private var continueWithoutSavingView: TextView? = null
    private var switchSaveCardLayout: ConstraintLayout? = null
    private var saveCardSwitch: CheckBox? = null
    private var emiIconView: ImageView? = null
    /**
     * Copied from the view model by setBackFlow. In setupSaveCardNudge it chooses between a back
     * button and save-and-pay. In onSaveCardAndPayClicked it decides whether the save flag is set.
     */
    private var isBackFlow: Boolean = false
    /**
     * Kept so toggleAddCardOverlay can detach the same global-layout listener that
     * showAddCardOverlay attached. Each showing overwrites it.
     */
    private var treeListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private var savedCardNudgeIcon: ImageView? = null
    private var cardHandler: CardHandler? = null
    private var panHandler: PanHandler? = null
    private var panInputHandler: PanInputHandler? = null
    private var expiryCvvHandler: ExpiryCvvHandler? = null
    private var siSummaryTitleLayout: RelativeLayout? = null
    private var txtSiSummaryTitle: TextView? = null
    private var cardTenureHandler: CardTenureHandler? = null
    private var amountHandler: AmountHandler? = null
    private var offerHandler: OfferHandler? = null
    private var viewModel: CardDetailsViewModel? = null
    private var activityViewModel: OfferViewModel? = null
    /**
     * Latest tenure pushed by the view model. updateAmount reads its additionalCharge and gst,
     * using 0.0 for each while it is null.
     */
    private var selectedEmiOption: EMIOption? = null
    private var paymentState: PaymentState? = null

    /**
     * Working tenure list. It is filled from the arguments in onCreate, replaced with cloned
     * options in copyEmiList, and narrowed or restored by onOfferValidationChanged. It becomes
     * null if the arguments lack the list, or if filtering runs while activityViewModel is null.
     */
    private var emiList: ArrayList<PaymentOption>? = ArrayList()

    /**
     * Snapshot of emiList taken before offer filtering. It starts empty, so the first validated
     * offer stores the list it saw, and later validations keep that snapshot as long as it is
     * non-empty.
     */
    private var unfilteredEmiList: ArrayList<PaymentOption>? = ArrayList<PaymentOption>()

    @SuppressLint("ClickableViewAccessibility")
    fun showAddCardOverlay() {
        treeListener = ViewUtils.attachViewTreeListener(addCardLayout, transparentOverlay)
        transparentOverlay?.visibility = View.VISIBLE
        scrollView?.setOnTouchListener { _, _ -> true }
    }

    /**
     * Each function takes the fragment as an explicit argument. The observers and click listeners
     * in the instance methods pass this, which lets the functions read and write the fragment's
     * private fields.
     */
    companion object {
        /**
         * Closes the nudge and starts payment with whatever save flag the selected option already
         * carries. The flag is not touched here.
         */
        private fun onContinueWithoutSavingClicked(fragment: EmiTenureFragment, view: View) {
            fragment.viewModel?.closeSaveCardNudge()
            fragment.viewModel?.initiatePayment()
        }

        private fun hideOfferDetails(fragment: EmiTenureFragment, hide: Boolean?) {
            fragment.activityViewModel?.showOfferDetails(false)
        }

        /**
         * A null title hides the processing-fee row. Any other value, including an empty string,
         * shows the row with that text.
         */
        private fun showProcessingFeeTitle(fragment: EmiTenureFragment, title: String?) {
            if (title != null) {
                fragment.processingFeeLayout?.visibility = View.VISIBLE
                fragment.processingFeeTitle?.text = title
            } else {
                fragment.processingFeeLayout?.visibility = View.GONE
            }
        }

        private fun dismissSheetOnEvent(fragment: EmiTenureFragment, dismiss: Boolean?) {
            if (dismiss == true) {
                fragment.bottomSheet?.dismiss()
            }
        }

        private fun setSelectedEmi(fragment: EmiTenureFragment, option: EMIOption?) {
            fragment.selectedEmiOption = option
        }

        private fun calculateEmi(fragment: EmiTenureFragment, request: CalculateEmiRequest) {
            fragment.viewModel?.calculateEmi(request)
        }

        /**
         * Passes the calculated EMI amount to the activity-level view model together with the
         * chosen tenure's charges. fromEmiSelection is true when the selected offer has a total
         * instant discount or an EMI offer is set. For example, a discount of 500 with no EMI
         * offer still gives true, while no selected offer and no EMI offer gives false.
         */
        private fun updateAmount(fragment: EmiTenureFragment, emiAmount: Double?) {
            fragment.activityViewModel?.let { viewModel ->
                viewModel.updateEmiAmount(
                    calculateEmi = emiAmount,
                    additionalCharge = fragment.selectedEmiOption?.additionalCharge ?: 0.0,
                    gst = fragment.selectedEmiOption?.gst ?: 0.0,
                    fromEmiSelection = InternalConfig.selectedOfferInfo?.totalInstantDiscount != null || InternalConfig.emiOfferInfo != null
                )
            }
        }

        private fun onProceedToPay(fragment: EmiTenureFragment, proceed: Boolean?) {
            fragment.viewModel?.initiatePayment()
        }

        /**
         * Same rule as the processing-fee row: null hides the summary, and any other title shows
         * it.
         */
        private fun showEmiSummaryTitle(fragment: EmiTenureFragment, title: String?) {
            if (title != null) {
                fragment.emiSummaryLayout?.visibility = View.VISIBLE
                fragment.emiSummaryTitle?.text = title
            } else {
                fragment.emiSummaryLayout?.visibility = View.GONE
            }
        }

        /**
         * Null and false both hide the dialog, so only an explicit true shows it.
         */
        private fun toggleProgressDialog(fragment: EmiTenureFragment, show: Boolean?) {
            if (show == true) {
                ViewUtils.showProgressDialog(fragment.context)
            } else {
                ViewUtils.hideProgressDialog()
            }
        }

        /**
         * Acts only when getContentIfNotHandled returns true. The request carries the selected
         * offer's keys as payment options and the view model's EMI options, with prefetch off.
         */
        private fun onCalculateEmiEvent(fragment: EmiTenureFragment, event: Event<Boolean>) {
            val shouldCalculate = event.getContentIfNotHandled()
            if (shouldCalculate == true) {
                val paymentOptions = ArrayList<String>()
                // With no selected offer, or no offer map, the payment-option list stays empty.
                InternalConfig.selectedOfferInfo?.offerMap?.keys?.let { keys ->
                    for (key in keys) {
                        paymentOptions.add(key)
                    }
                }
                val emiOptions = fragment.viewModel?.collectEmiOptions() ?: emptyList()
                // The base amount is the payment params' amount parsed as a double. For example,
                // "1500.50" gives 1500.5, while a missing amount or text that does not parse gives
                // 0.0.
                val request = CalculateEmiRequest(
                    prefetchEnabled = false,
                    emiOptions = emiOptions,
                    paymentsOption = paymentOptions,
                    baseAmount = SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull() ?: 0.0
                )
                fragment.viewModel?.calculateEmi(request)
            }
        }

        private fun showTenureRevisitSnackBar(fragment: EmiTenureFragment, show: Boolean?) {
            ViewUtils.showSnackBar(
                fragment.requireContext().resources.getString(StringRes.payu_tenure_revisit_message),
                DrawableIds.payu_emi,
                fragment.requireActivity()
            )
        }

        /**
         * Only the first element of the pair is read. When it yields true and an offer is
         * selected, the offer's own failure reason is shown, or a generic not-applicable message
         * if it has none. The offer state is refreshed with true even when no offer is selected.
         */
        private fun showOfferFailure(fragment: EmiTenureFragment, event: Pair<Event<Boolean>, *>) {
            val (failureEvent, _) = event
            val shouldReset = failureEvent.getContentIfNotHandled()
            if (shouldReset == true) {
                InternalConfig.selectedOfferInfo?.let { offerInfo ->
                    ViewUtils.showSnackBar(
                        offerInfo.failureReason
                            ?: fragment.requireContext().getString(StringRes.payu_offer_not_applicable_on_this),
                        DrawableIds.verification,
                        fragment.requireActivity(),
                        ColorRes.payu_color_FCE9E9
                    )
                }
                fragment.viewModel?.refreshOfferState(true)
            }
        }

        private fun toggleSwitchSaveCardVisibility(fragment: EmiTenureFragment, event: Boolean?) {
            if (event == true) {
                fragment.switchSaveCardLayout?.visibility = View.VISIBLE
            } else {
                fragment.switchSaveCardLayout?.visibility = View.GONE
            }
        }

        /**
         * A null value clears the flag.
         */
        private fun setBackFlow(fragment: EmiTenureFragment, event: Boolean?) {
            fragment.isBackFlow = event ?: false
        }

        private fun onValidationChanged(fragment: EmiTenureFragment, valid: Boolean?) {
            // The form validation state needs no handling on this screen
        }

        private fun showOfferDialog(fragment: EmiTenureFragment, event: Event<Boolean>) {
            val shouldShow = event.getContentIfNotHandled()
            if (shouldShow == true) {
                OfferAppliedDialog(fragment.requireContext()).showOfferDialog()
                fragment.viewModel?.refreshOfferState(true)
            }
        }

        /**
         * Narrows the tenure list to the tenures the applied offer allows. Filtering runs only
         * when validation is true and either no payment option is selected yet or the selected
         * offer is itself validated. For example, validated=true with isPaymentOptionSelected=true
         * and an unvalidated offer goes to the restore branch. Every branch that changes emiList
         * also writes it to the view model's emiOptionList, keeping both on the same list.
         */
        private fun onOfferValidationChanged(fragment: EmiTenureFragment, validated: Boolean?) {
            val isValidated = validated ?: false
            if (isValidated && (InternalConfig.isPaymentOptionSelected != true || InternalConfig.selectedOfferInfo?.isValidated == true)) {
                // The unfiltered list is stashed before the first filtering so the else branch can
                // restore it once the offer is no longer validated.
                if (fragment.unfilteredEmiList.isNullOrEmpty()) fragment.unfilteredEmiList = fragment.emiList
                val activityViewModel = fragment.activityViewModel
                // Without the activity view model, emiList becomes null and nothing is written to
                // the view model.
                fragment.emiList = if (activityViewModel == null) {
                    null
                } else {
                    val offerEmiList = OfferFilterManager.handleEMITenureOnOfferSelection(fragment.emiList)
                    // When filtering leaves no tenure, the change-offer view is hidden and the
                    // current list is kept unchanged.
                    if (offerEmiList.isNullOrEmpty()) {
                        // No tenure is left for the applied offer
                        activityViewModel.showChangeOfferView(false)
                        fragment.emiList
                    } else {
                        offerEmiList
                    }
                }
                fragment.emiList?.let { fragment.viewModel?.emiOptionList = it }

            } else if (fragment.unfilteredEmiList.isNullOrEmpty().not()) {
                // Restores the full list stored before filtering. The snapshot itself stays in
                // place, so later filtering starts again from the full list.
                fragment.emiList = fragment.unfilteredEmiList
                fragment.emiList?.let { fragment.viewModel?.emiOptionList = it }
            }
        }

        /**
         * A null result from getContentIfNotHandled returns early. Otherwise the value shows or
         * hides the change-offer view, and on false the offer state is also refreshed with false.
         */
        private fun onOfferChangeRequested(fragment: EmiTenureFragment, event: Event<Boolean>) {
            val isChangeRequested = event.getContentIfNotHandled() ?: return
            fragment.activityViewModel?.showChangeOfferView(isChangeRequested)
            if (!isChangeRequested) {
                fragment.viewModel?.refreshOfferState(false)
            }
        }

        /**
         * Only true selects the EMI payment type. False or null leave the current type as it is.
         */
        private fun onEmiPaymentSelected(fragment: EmiTenureFragment, selected: Boolean?) {
            if (selected == true) {
                fragment.viewModel?.selectPaymentType("EMI")
            }
        }

        /**
         * Null counts as disabled.
         */
        private fun toggleButtonEnabled(fragment: EmiTenureFragment, enabled: Boolean?) {
            if (enabled == true)
                ViewUtils.enableView(fragment.payButton)
            else {
                ViewUtils.disableView(fragment.payButton)
            }
        }

        /**
         * In back flow the option's save flag is left as it was. Otherwise the option is marked to
         * be saved. Setting closeBottomSheet to true reaches its observers, which dismiss the
         * sheet before payment starts.
         */
        private fun onSaveCardAndPayClicked(fragment: EmiTenureFragment, view: View) {
            fragment.viewModel?.let { viewModel ->
                if (!fragment.isBackFlow) {
                    viewModel.selectedPaymentOption?.setShouldSaveCard(true)
                }
                viewModel.closeBottomSheet.value = true
                viewModel.initiatePayment()
            }
        }

        /**
         * Rebuilds emiList from each option's clone() result rather than the incoming objects, so
         * filtering works on the fragment's own list. Each option is cast to EMIOption, so any
         * other PaymentOption type throws ClassCastException. A null list leaves emiList empty,
         * not null.
         */
        private fun copyEmiList(fragment: EmiTenureFragment, options: ArrayList<PaymentOption>?) {
            fragment.emiList = ArrayList()
            options?.forEach {
                fragment.emiList?.add((it as EMIOption).clone() as EMIOption)
            }
        }

        private fun setFooterEmiName(fragment: EmiTenureFragment, footerEmiName: String?) {
            fragment.footerEmiNameView?.text = footerEmiName
        }

        private fun dismissBottomSheet(fragment: EmiTenureFragment, view: View) {
            fragment.bottomSheet?.dismiss()
        }

        /**
         * Any value other than true removes the overlay: the saved layout listener is detached,
         * the overlay is hidden and the scroll view's touch handling is restored.
         */
        private fun toggleAddCardOverlay(fragment: EmiTenureFragment, show: Boolean?) {
            if (show == true) {
                fragment.showAddCardOverlay()
            } else {
                ViewUtils.removeViewTreeListener(fragment.treeListener, fragment.addCardLayout)
                fragment.transparentOverlay?.visibility = View.GONE
                fragment.scrollView?.setOnTouchListener(null)
            }
        }

        private fun onNudgeBackClicked(fragment: EmiTenureFragment, view: View) {
            fragment.viewModel?.closeSaveCardNudge()
        }

        /**
         * A null layout id falls back to 0. Nothing opens while the activity is finishing or
         * destroyed. The fragment registers as the sheet's listener, so getInflatedView fills
         * whichever layout the sheet inflates.
         */
        private fun showBottomSheet(fragment: EmiTenureFragment, layoutResId: Int?) {
            val layout = layoutResId ?: 0
            if (fragment.requireActivity().isFinishing || fragment.requireActivity().isDestroyed) {
                return
            }
            fragment.bottomSheet = RoundedCornerBottomSheet.newInstance(layout)
            fragment.bottomSheet?.show(fragment.requireActivity().supportFragmentManager, fragment.bottomSheet?.tag)
            fragment.bottomSheet?.setListener(fragment)
        }

        /**
         * An empty or null title leaves the layout's visibility as it was.
         */
        private fun showSiSummaryTitle(fragment: EmiTenureFragment, title: String?) {
            if (!title.isNullOrEmpty()) {
                fragment.siSummaryTitleLayout?.visibility = View.VISIBLE
                fragment.txtSiSummaryTitle?.text = title
            }
        }

        /**
         * Each paymentType value from the view model is passed straight back to selectPaymentType.
         */
        private fun fetchEmiOptionsFor(fragment: EmiTenureFragment, paymentType: String?) {
            fragment.viewModel?.selectPaymentType(paymentType)
        }

        private fun setCardImage(
            fragment: EmiTenureFragment,
            imageDetails: ImageDetails?
        ) {
            ImageViewUtils.setImage(fragment.emiIconView, imageDetails)
        }

        /**
         * Only true dismisses the sheet. False or null leave it open.
         */
        private fun dismissSheetOnSuccess(fragment: EmiTenureFragment, dismiss: Boolean?) {
            if (dismiss == true) {
                fragment.bottomSheet?.dismiss()
            }
        }

        /**
         * Same behaviour as toggleProgressDialog, but the value is read through the event. A null
         * content, like false, hides the dialog.
         */
        private fun toggleProgressFromEvent(fragment: EmiTenureFragment, event: Event<Boolean>) {
            val show = event.getContentIfNotHandled()
            if (show == true) {
                ViewUtils.showProgressDialog(fragment.context)
            } else {
                ViewUtils.hideProgressDialog()
            }
        }

        /**
         * Only true hides the keyboard; the activity is passed as-is and may be null.
         */
        private fun hideKeyboardOnChange(fragment: EmiTenureFragment, hide: Boolean?) {
            if (hide == true) {
                ViewUtils.hideSoftKeyboard(fragment.activity)
            }
        }
    }


    /**
     * Must run after onCreateView has created both view models and looked up the views, because
     * every observer writes to those fields. Observers are bound to viewLifecycleOwner, so they
     * stop with the view, and a new view registers a new set.
     */
    fun observeViewModel() {
        viewModel?.siSummaryTitle?.observe(viewLifecycleOwner, Observer { showSiSummaryTitle(this, it) })
        viewModel?.isFormValid?.observe(viewLifecycleOwner, Observer { onValidationChanged(this, it) })
        viewModel?.isPayEnabled?.observe(viewLifecycleOwner, Observer { toggleButtonEnabled(this, it) })
        viewModel?.emiIcon?.observe(viewLifecycleOwner, Observer { setCardImage(this, it) })
        viewModel?.footerEmiName?.observe(viewLifecycleOwner, Observer { setFooterEmiName(this, it) })
        viewModel?.emiOptions?.observe(viewLifecycleOwner, Observer { copyEmiList(this, it) })

        viewModel?.bottomSheetLayout?.observe(viewLifecycleOwner, Observer { showBottomSheet(this, it) })
        viewModel?.closeBottomSheet?.observe(viewLifecycleOwner, Observer { dismissSheetOnSuccess(this, it) })
        viewModel?.closeBottomSheet?.observe(viewLifecycleOwner, Observer { dismissSheetOnEvent(this, it) })

        viewModel?.isLoading?.observe(viewLifecycleOwner, Observer { toggleProgressDialog(this, it) })
        viewModel?.loadingEvent?.observe(viewLifecycleOwner, Observer { toggleProgressFromEvent(this, it) })
        viewModel?.emiSummaryTitle?.observe(viewLifecycleOwner, Observer { showEmiSummaryTitle(this, it) })
        viewModel?.processingFeeTitle?.observe(viewLifecycleOwner, Observer { showProcessingFeeTitle(this, it) })
        // isEmiSelected and isOfferValidated come from the activity-scoped OfferViewModel. All
        // other sources are this fragment's own view model.
        activityViewModel?.isEmiSelected?.observe(viewLifecycleOwner, Observer { onEmiPaymentSelected(this, it) })
        activityViewModel?.isOfferValidated?.observe(viewLifecycleOwner, Observer { onOfferValidationChanged(this, it) })
        viewModel?.changeOfferEvent?.observe(viewLifecycleOwner, Observer { onOfferChangeRequested(this, it) })
        viewModel?.selectedEmiOption?.observe(viewLifecycleOwner, Observer { setSelectedEmi(this, it) })
        viewModel?.emiAmount?.observe(viewLifecycleOwner, Observer { updateAmount(this, it) })
        viewModel?.calculateEmiRequest?.observe(viewLifecycleOwner, Observer { calculateEmi(this, it) })
        viewModel?.proceedToPay?.observe(viewLifecycleOwner, Observer { onProceedToPay(this, it) })
        viewModel?.hideOfferDetails?.observe(viewLifecycleOwner, Observer { hideOfferDetails(this, it) })
        viewModel?.paymentType?.observe(viewLifecycleOwner, Observer { fetchEmiOptionsFor(this, it) })
        viewModel?.showTenureRevisit?.observe(viewLifecycleOwner, Observer { showTenureRevisitSnackBar(this, it) })
        viewModel?.isOverlayVisible?.observe(viewLifecycleOwner, Observer { toggleAddCardOverlay(this, it) })
        viewModel?.offerDialogEvent?.observe(viewLifecycleOwner, Observer { showOfferDialog(this, it) })
        viewModel?.offerFailureEvent?.observe(viewLifecycleOwner, Observer { showOfferFailure(this, it) })
        viewModel?.hideKeyboard?.observe(viewLifecycleOwner, Observer { hideKeyboardOnChange(this, it) })
        viewModel?.isSaveCardSwitchVisible?.observe(viewLifecycleOwner, Observer { toggleSwitchSaveCardVisibility(this, it) })
        viewModel?.isBackFlow?.observe(viewLifecycleOwner, Observer { setBackFlow(this, it) })
        viewModel?.calculateEmiEvent?.observe(viewLifecycleOwner, Observer { onCalculateEmiEvent(this, it) })
    }

    /**
     * Same three steps as the tvRemoveOfferButton click, but without the repeated-click check.
     */
    override fun onOfferRemoved() {
        activityViewModel?.showChangeOfferView(false)
        viewModel?.removeOffer()
        viewModel?.refreshOfferState(false)
    }

    /**
     * Runs for every sheet the fragment inflates. Ids missing from a layout leave these fields
     * null, and the null-safe calls then do nothing. In back flow the button only closes the
     * nudge. Otherwise it saves the card and pays, and the text link pays without saving.
     */
    fun setupSaveCardNudge(v: View) {
        nudgeSaveButton = v.findViewById(ViewIds.btnSaveCardNudgePayNow)
        continueWithoutSavingView = v.findViewById(ViewIds.tvContinueWithoutSaving)

        ViewUtils.updateBackgroundColor(
            requireContext(),
            nudgeSaveButton,
            SdkUiInitializer.apiLayer?.config?.primaryColor,
            ColorRes.one_payu_colorPrimary
        )
        ViewUtils.updateButtonTextColor(
            nudgeSaveButton, SdkUiInitializer.apiLayer?.config?.baseTextColor
        )

        if (isBackFlow) {
            nudgeSaveButton?.text = resources.getString(StringRes.payu_back)
            continueWithoutSavingView?.visibility = View.GONE
            nudgeSaveButton?.setOnClickListener { onNudgeBackClicked(this, it) }
        } else {
            nudgeSaveButton?.text = resources.getString(StringRes.payu_save_card_and_pay)
            nudgeSaveButton?.setOnClickListener { onSaveCardAndPayClicked(this, it) }
            continueWithoutSavingView?.setOnClickListener { onContinueWithoutSavingClicked(this, it) }
        }
    }

    /**
     * One callback serves both the tenure-list sheet and the save-card nudge sheet. Each setup
     * step looks up only its own views.
     */
    override fun getInflatedView(v: View, layout: RoundedCornerBottomSheet) {
        setupEmiTenuresList(v)
        setupSaveCardNudge(v)
    }

    override fun bottomSheetAttach() {
    }

    override fun bottomSheetDetach() {
    }

    override fun handleBottomSheetClose() {
        bottomSheet?.dismiss()
    }

    /**
     * Reacts only to the save-card switch. It shows a snack bar matching the new state and copies
     * that state to the selected option's save flag.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (buttonView?.id == ViewIds.switchSaveCard) {
            if (!isChecked) {
                ViewUtils.showSnackBar(
                    this.resources.getString(StringRes.payu_this_card_will_not_be_saved),
                    DrawableIds.payu_cards_placeholder,
                    this.activity
                )
            } else {
                ViewUtils.showSnackBar(
                    this.resources.getString(StringRes.payu_this_card_will_be_saved),
                    DrawableIds.payu_cards_placeholder,
                    this.activity
                )
            }

            viewModel?.selectedPaymentOption?.let {
                it.setShouldSaveCard(isChecked)
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            ViewIds.btnPay -> {
                // Pay acts only when MultipleClickHandler.isSafeOnClickListener returns true. The
                // switch state is read at click time and written to the option before the payment
                // decision.
                if (MultipleClickHandler.isSafeOnClickListener()) {
                    ViewUtils.hideSoftKeyboard(requireActivity())
                    // Fetch the checkbox state directly at the time of click
                    val isSwitchChecked = saveCardSwitch?.isChecked
                    // Update the viewModel with the current switch state
                    isSwitchChecked?.let { checked ->
                        viewModel?.selectedPaymentOption?.setShouldSaveCard(checked)
                    }
                    // A visible switch that is off routes to onSaveCardDeclined instead of paying.
                    // A hidden switch, or one that is on, pays at once. For example, a hidden
                    // layout with the switch off still pays.
                    if (switchSaveCardLayout?.visibility == View.VISIBLE && saveCardSwitch?.isChecked == false) {
                        // Save card toggle is displayed but turned off
                        viewModel?.onSaveCardDeclined()
                    } else {
                        viewModel?.initiatePayment()
                    }
                }
            }

            ViewIds.tvRemoveOfferButton -> {
                if (MultipleClickHandler.isSafeOnClickListener()) {
                    activityViewModel?.showChangeOfferView(false)
                    viewModel?.removeOffer()
                    viewModel?.refreshOfferState(false)
                }
            }

            // The overlay is closed through isOverlayVisible, whose observer calls
            // toggleAddCardOverlay with false.
            ViewIds.transparentView -> {
                viewModel?.isOverlayVisible?.value = false
                viewModel?.transparentViewClicked?.value = true
            }

            // hideKeyboard and isBackFlow are set before bottomSheetLayout. Their observers
            // therefore hide the keyboard and set the back-flow flag before the nudge sheet is
            // opened and inflated.
            ViewIds.ivSavedCardNudge -> {
                viewModel?.apply {
                    hideKeyboard.value = true
                    isBackFlow.value = true
                    bottomSheetLayout.value = LayoutRes.save_card_nudge_bottomsheet
                }
            }

            ViewIds.tvOfferDetails -> {
                activityViewModel?.let { model ->
                    model.showOfferDetails(true)
                }
            }
        }
    }

    /**
     * Handlers are created here so that onCreateView can bind views to them. With no arguments,
     * emiList keeps its initial empty list. A missing key makes emiList null, and paymentState is
     * null when its value is missing or not a PaymentState.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        amountHandler = AmountHandler(requireActivity())
        offerHandler = OfferHandler(this)
        arguments?.let {
            emiList =
                it.getParcelableArrayList("emiList")
            paymentState = it.get("paymentState") as? PaymentState
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The offer view model is scoped to the activity, so the activity and this fragment share
        // it. Without an attached activity, an exception is thrown.
        activityViewModel = activity?.let { ViewModelProvider(it).get(OfferViewModel::class.java) }
            ?: throw Exception("Invalid Activity")
        // This view model is scoped to the fragment and built by ViewModelFactory from the values
        // read in onCreate, which therefore has to run first.
        viewModel = ViewModelProvider(
            this,
            ViewModelFactory(
                requireActivity().application,
                hashMapOf("emiList" to emiList, "paymentState" to paymentState)
            )
        ).get(CardDetailsViewModel::class.java)

        // The payment state picks the layout and which handlers exist. Handlers not created for a
        // state stay null, and their later setup calls are skipped. Any other state, or null,
        // yields no view, so onCreateView returns null.
        val v = when (paymentState) {

            PaymentState.CardTenureEligibility -> {
                inflater.inflate(
                    LayoutRes.fragment_card_tenure, container, false
                ).also {
                    cardTenureHandler = viewModel?.let { CardTenureHandler(it) }
                    cardTenureHandler?.bindViews(it)
                    expiryCvvHandler = viewModel?.let { ExpiryCvvHandler(it) }
                    expiryCvvHandler?.bindViews(it)
                }
            }

            PaymentState.CardnumMobileTenureEligibility -> {
                inflater.inflate(LayoutRes.fragment_cardnum_mobile_tenure, container, false)
                    .also {
                        cardTenureHandler = viewModel?.let { CardTenureHandler(it) }
                        cardTenureHandler?.bindViews(it)
                        cardHandler = viewModel?.let { CardHandler(it) }
                        cardHandler?.bindViews(it)
                        panHandler = viewModel?.let { PanHandler(it) }
                        panHandler?.bindViews(it)
                        panHandler?.setup(requireContext())
                    }
            }

            PaymentState.CardMobileTenureEligibility -> {
                inflater.inflate(LayoutRes.fragment_card_mobile_tenure, container, false)
                    .also {
                        cardTenureHandler = viewModel?.let { CardTenureHandler(it) }
                        cardTenureHandler?.bindViews(it)
                        panHandler = viewModel?.let { PanHandler(it) }
                        panHandler?.bindViews(it)
                        panHandler?.setup(requireContext())
                        cardHandler = viewModel?.let { CardHandler(it) }
                        cardHandler?.bindViews(it)
                        expiryCvvHandler = viewModel?.let { ExpiryCvvHandler(it) }
                        expiryCvvHandler?.bindViews(it)
                    }
            }

            PaymentState.MobilePanTenureEligibility -> {
                inflater.inflate(LayoutRes.fragment_mobile_pan_tenure, container, false).also {
                    panHandler = viewModel?.let { PanHandler(it) }
                    panHandler?.bindViews(it)
                    panHandler?.setup(requireContext())
                    cardHandler = viewModel?.let { CardHandler(it) }
                    cardHandler?.bindViews(it)
                    // PanInputHandler gets its views assigned directly instead of through
                    // bindViews, and the text watcher is attached only after the edit text is
                    // found.
                    panInputHandler = PanInputHandler(viewModel).apply {
                        panNumberEditText = it.findViewById(ViewIds.etPanNumber)
                        panNumberInput = it.findViewById(ViewIds.etPanNumber)
                        panNumberLabel = it.findViewById(ViewIds.tvPanNumberLabel)
                        panNumberEditText?.let { pan ->
                            panTextWatcher = CardTextWatcher(pan, 6, '\u0000', this)
                        }
                        panNumberEditText?.addTextChangedListener(panTextWatcher)
                        panErrorView = it.findViewById(ViewIds.tvErrorPan)
                    }
                }
            }
            PaymentState.CardnumTenureEligibility -> {
                inflater.inflate(LayoutRes.fragment_cardnum_tenure, container, false).also {
                    cardTenureHandler = viewModel?.let { CardTenureHandler(it) }
                    cardTenureHandler?.bindViews(it, true)
                }
            }

            else -> null
        }


        // Every lookup below is by id. Ids absent from the inflated layout leave their fields
        // null, and later calls on those fields are null-safe.
        v?.let {
            offerHandler?.bindViews(it)

            amountHandler?.let { handler ->
                handler.totalAmountView = it.findViewById(ViewIds.tvTotalAmountDisplay)
                handler.emiTenuresLayout = it.findViewById(ViewIds.rlEmiTenuresLayout)
                handler.emiInstallmentLayout = it.findViewById(ViewIds.rlEmiInstallment)
                handler.emiInterestView = it.findViewById(ViewIds.tvEmiInterest)
                handler.selectInstallmentView = it.findViewById(ViewIds.tvSelectInstallment)
                handler.selectEmiInstallmentView = it.findViewById(ViewIds.tvSelectEmiInstallment)
                handler.noCostEmiView = it.findViewById(ViewIds.tvNoCostEmi)
                handler.emiCashBackView = it.findViewById(ViewIds.tvEmiCashBackText)
                // The handler serves as both the click listener and the focus listener of the
                // installment row.
                handler.emiInstallmentLayout?.setOnClickListener(handler)
                handler.viewModel = viewModel
                handler.emiInstallmentLayout?.onFocusChangeListener = handler
            }
            siSummaryTitleLayout = it.findViewById(ViewIds.tv_si_summary_title_layout)
            txtSiSummaryTitle = it.findViewById(ViewIds.tv_si_summary_title)
            emiIconView = it.findViewById(ViewIds.ivEmiIcon)
            footerEmiNameView = it.findViewById(ViewIds.tvFooterEmiName)
            emiSummaryLayout = it.findViewById(ViewIds.emiSummary)
            processingFeeLayout = it.findViewById(ViewIds.emiSummaryProcessingFee)
            // Both summary rows reuse the tv_emi_summary_title id, so each title is looked up
            // inside its own row to get two different views.
            emiSummaryTitle =
                emiSummaryLayout?.findViewById(ViewIds.tv_emi_summary_title)
            processingFeeTitle =
                processingFeeLayout?.findViewById(ViewIds.tv_emi_summary_title)

            payButton = it.findViewById(ViewIds.btnPay)
            transparentOverlay = it.findViewById(ViewIds.transparentView)
            scrollView = it.findViewById(ViewIds.scrollViewAddCard)
            addCardLayout = it.findViewById(ViewIds.llAddCard)

            saveCardSwitch = it.findViewById(ViewIds.switchSaveCard)
            // A handed card keeps the save-card answer it was given
            saveCardSwitch?.isChecked = viewModel?.handedCard?.shouldSaveCard == true

            payButton?.setOnClickListener(this)
            transparentOverlay?.setOnClickListener(this)
            savedCardNudgeIcon = it.findViewById(ViewIds.ivSavedCardNudge)
            switchSaveCardLayout = it.findViewById(ViewIds.rlSwitchSaveCard)
            savedCardNudgeIcon?.setOnClickListener(this)
            // The checked-change listener is attached only after the initial isChecked is set, so
            // setting that initial value shows no snack bar and does not call setShouldSaveCard.
            saveCardSwitch?.setOnCheckedChangeListener(this)
            ViewUtils.updateBackgroundColor(
                requireContext(),
                payButton,
                SdkUiInitializer.apiLayer?.config?.primaryColor,
                ColorRes.one_payu_colorPrimary
            )
            ViewUtils.updateButtonTextColor(
                payButton, SdkUiInitializer.apiLayer?.config?.baseTextColor
            )
        }

        // Runs after all view fields are assigned, because the observers write to them.
        observeViewModel()
        expiryCvvHandler?.observe(requireActivity())
        // cardTenureHandler and amountHandler are set up only when the view model exists. Offer
        // setup also needs the activity view model.
        viewModel?.let { vm ->
            cardTenureHandler?.setup(requireContext())
            amountHandler?.setup(vm, requireContext())
            activityViewModel?.let { offerHandler?.setup(requireContext(), it) }
        }
        cardHandler?.setup(requireContext())
        panInputHandler?.setup(requireContext())
        // A handed card fills its fields as if typed
        viewModel?.handedCard?.let { card ->
            v?.findViewById<TextView>(ViewIds.et_add_card)?.text = card.cardNumber
            // Expiry is written as expiryMonth, a slash, then expiryYear, each in its plain string
            // form with no padding added.
            v?.findViewById<TextView>(ViewIds.etExpiry)?.text = "${card.expiryMonth}/${card.expiryYear}"
            v?.findViewById<TextView>(ViewIds.etCvv)?.text = card.cvv
        }
        return v
    }

    /**
     * Returns early for a null or empty list, leaving the sheet's close button without a handler.
     * The adapter is created once and reused for later sheets, receiving the current emiList
     * through setList, so a list narrowed by an offer appears the next time. A tapped row passes
     * its option, card number and bank code to selectEmiTenure.
     */
    fun setupEmiTenuresList(v: View) {
        if (emiList.isNullOrEmpty()) {
            return
        }
        val tenureRecyclerView = v.findViewById<RecyclerView>(ViewIds.rvEmiTenures)
        val closeButton = v.findViewById<ImageView>(ViewIds.ivCloseIcon)
        closeButton?.setOnClickListener { dismissBottomSheet(this, it) }
        tenureRecyclerView?.layoutManager = LinearLayoutManager(context)
        if (tenuresAdapter == null) {
            tenuresAdapter = EmiTenuresAdapter(emiList) { option, cardNumber, bankCode ->
                viewModel?.selectEmiTenure(option, cardNumber, bankCode)
            }
        } else {
            tenuresAdapter!!.setList(emiList)
        }
        tenureRecyclerView?.adapter = tenuresAdapter
    }

    /**
     * Opens the offer details through the shared activity view model, the same as tapping
     * tvOfferDetails.
     */
    override fun onOfferSelectionRequested() {
        activityViewModel?.showOfferDetails(true)
    }
}
