/*
 * Holds the checkout's state as LiveData that the activity and its screens observe, filled at
 * creation from the API layer's payment modes and saved quick options. Choosing a mode builds a
 * fragment with arguments and hands it out as a one-time Event; choosing a saved option stores it
 * as the selected option and recomputes the pay-button amount. That amount is built from the order
 * amount, the instant discount of the offer in InternalConfig, and the option's charge and GST.
 * Offer checks are sent through the API layer with this object as listener, and their answers
 * refresh the offer flags and the amount.
 */
package com.payu.ui.viewmodel

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.payu.base.listeners.OnValidateOfferListener
import com.payu.base.models.CheckoutToolbar
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.base.models.SodexoCardOption
import com.payu.base.models.WalletOption
import com.payu.ui.SdkUiInitializer
import com.payu.ui.ViewIds
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.view.fragments.AddCardFragment
import com.payu.ui.view.fragments.NetBankingFragment

/**
 * The checkout's shared state, scoped to CheckoutActivity: the payment modes it lists, the
 * selected option and offer, the amount on the pay button, and the screens and sheets to show.
 */
class OfferViewModel : ViewModel(), OnValidateOfferListener {
    /**
     * Read by pay and by the amount update. Set it through selectPaymentOption so that
     * selectedPaymentOptionData observers hear of the change; a direct write notifies no one.
     */
    var selectedPaymentOption: PaymentOption? = null
    /**
     * Stored when a mode or saved option is chosen. pay reads its vault flag to decide whether a
     * wallet goes on to the phone step.
     */
    var selectedPaymentMode: PaymentMode? = null
    private var currentScreen: String? = null

    val quickOptions = MutableLiveData<ArrayList<PaymentMode>?>()
    val otherOptions = MutableLiveData<ArrayList<PaymentMode>?>()
    /**
     * Starts as the same list as otherOptions; updateOtherPaymentModes replaces only otherOptions,
     * so this keeps the full list from creation.
     */
    val allPaymentModes = MutableLiveData<ArrayList<PaymentMode>>()
    val recommendedOptions = MutableLiveData<ArrayList<PaymentMode>?>()
    val screenLoadTime = MutableLiveData<Long?>()
    val refreshOtherOptions = MutableLiveData<Boolean>()
    val siSummaryText = MutableLiveData<String?>()

    // The screens and sheets CheckoutActivity shows, and the amount on its pay button (null: off)
    val fragmentToLoad = MutableLiveData<Event<Pair<Fragment, String?>>>()
    val showBottomSheet = MutableLiveData<Pair<Int, RoundedCornerBottomSheet.OnBottomSheetListener?>>()
    val hideBottomSheet = MutableLiveData<Boolean>()
    val payButtonAmount = MutableLiveData<Double?>()

    val showChangeOffer = MutableLiveData<Event<Boolean>>()
    val offerApplied = MutableLiveData<Boolean>()
    val revalidateCard = MutableLiveData<Boolean>()
    val isEmiSelected = MutableLiveData<Boolean?>()
    val isOfferValidated = MutableLiveData<Boolean?>()
    val showOfferSection = MutableLiveData<Boolean?>()
    val offerChanged = MutableLiveData<Boolean?>()
    val refreshEmiList = MutableLiveData<Boolean>()
    val emiBankSelected = MutableLiveData<Boolean>()
    val validateOfferOption = MutableLiveData<PaymentOption?>()
    val showOfferView = MutableLiveData<Boolean?>()
    val showOfferAppliedView = MutableLiveData<Boolean>()
    val offerUpdated = MutableLiveData<Boolean>()
    val paymentOptionSelected = MutableLiveData<Boolean>()
    val showSavedOptionsResult = MutableLiveData<Boolean>()
    val noSavedOptionsFound = MutableLiveData<Boolean>()
    val globalVaultLogout = MutableLiveData<Boolean>()
    val openManageCards = MutableLiveData<Boolean>()
    val globalVaultSuppressed = MutableLiveData<Boolean>()
    val showPhoneSettingLayout = MutableLiveData<Boolean>()
    val showClwBottomSheet = MutableLiveData<Pair<Event<Boolean?>, SodexoCardOption?>>()
    val offerValidated = MutableLiveData<Event<Boolean>>()
    val paymentErrorSnackBar = MutableLiveData<Pair<Event<Boolean?>, String?>>()
    val offerFailure = MutableLiveData<Pair<Event<Boolean?>, String?>>()
    val refreshOfferValidity = MutableLiveData<Boolean>()
    val selectedPaymentOptionData = MutableLiveData<PaymentOption?>()
    val cacheSavedCards = MutableLiveData<Boolean>()

    init {
        // With no API layer, no options are set and the load time measures almost nothing.
        val start = System.currentTimeMillis()
        SdkUiInitializer.apiLayer?.let { apiLayer ->
            val paymentModes = apiLayer.getPaymentModes()
            allPaymentModes.value = paymentModes
            otherOptions.value = paymentModes
            quickOptions.value = apiLayer.getQuickOptions()
            recommendedOptions.value = arrayListOf()
            // The phone setting layout is shown only when saved quick options exist.
            showPhoneSettingLayout.value = !quickOptions.value.isNullOrEmpty()
        }
        screenLoadTime.value = System.currentTimeMillis() - start
    }

    fun setScreenName(name: String) = setCurrentScreen(name)

    fun setCurrentScreen(name: String) {
        currentScreen = name
    }

    fun loadFragment(fragment: Fragment, tag: String?, paymentType: PaymentType?) {
        // A missing tag falls back to the type's name: a null tag with EMI gives "EMI", and both
        // null give a null tag. The Event keeps a re-delivered fragment from loading twice.
        fragmentToLoad.value = Event(Pair(fragment, tag ?: paymentType?.name))
    }

    /**
     * Opens the screen of a mode of the checkout list: cards (and Sodexo cards) take a card, every
     * other mode lists its options.
     */
    fun onOtherOptionSelected(paymentMode: PaymentMode) {
        val arguments = Bundle()
        val fragment = when (paymentMode.type) {
            PaymentType.CARD, PaymentType.SODEXO -> {
                if (paymentMode.type == PaymentType.SODEXO) arguments.putString("initiated_from", "Sodexo")
                AddCardFragment()
            }

            else -> {
                // These keys are the params that NetBankingViewModel reads; EMI's extra
                // paymentState makes that screen an L3 screen.
                arguments.putParcelableArrayList("allBanksList", paymentMode.optionDetail)
                arguments.putSerializable("paymentType", paymentMode.type)
                // An EMI bank's tenure screen; the API layer hands on the eligibility the server asks of the bank
                if (paymentMode.type == PaymentType.EMI) arguments.putSerializable("paymentState", PaymentState.CardTenureEligibility)
                NetBankingFragment()
            }
        }
        fragment.arguments = arguments
        // Stored before the fragment is emitted, so observers of the load already see the new
        // mode.
        selectedPaymentMode = paymentMode
        loadFragment(fragment, null, paymentMode.type)
    }

    /**
     * A saved option is selected; a closed-loop wallet card opens its load-and-pay sheet, and the
     * unlock entry (a vault mode with no type) signs in to the saved options.
     */
    fun onQuickOptionSelected(paymentMode: PaymentMode) {
        selectedPaymentMode = paymentMode
        when {
            // The wallet check comes first, so a closed-loop wallet never falls through to plain
            // selection.
            paymentMode.type == PaymentType.CLOSED_LOOP_WALLET ->
                showClwBottomSheet.value = Pair(Event(true), paymentMode.optionDetail?.firstOrNull() as? SodexoCardOption)
            paymentMode.isGlobalVaultPaymentMode && paymentMode.type == null -> unlockSavedOptions()
            else -> {
                // Selecting comes first because the amount update reads selectedPaymentOption; a
                // mode with no options selects null and leaves the amount alone.
                selectPaymentOption(paymentMode.optionDetail?.firstOrNull())
                updateSelectedOptionAmount()
            }
        }
    }

    /** The selected option's pay amount: the order amount less the applied offer's instant discount, with the option's charge and GST. */
    private fun updateSelectedOptionAmount() = selectedPaymentOption?.let {
        val discount = InternalConfig.selectedOfferInfo?.totalInstantDiscount
        // Example: order amount "1000", discount 100, charge 10 and GST 1.8 give 900 + 10 + 1.8 =
        // 911.8. With no offer, the discount counts as 0 and the offer is not marked applied.
        updateAmountDetails(payableAmount() - (discount ?: 0.0), it.additionalCharge, it.gst, false, discount != null)
    }

    /** Forgets the selected option, and the pay button goes off. */
    fun dropSelectedOption() {
        selectPaymentOption(null)
        resetAmountDetails(false, false)
    }

    private fun unlockSavedOptions() {
        // Without an API layer the vault stays locked and nothing is posted.
        val apiLayer = SdkUiInitializer.apiLayer ?: return
        showPhoneSettingLayout.value = apiLayer.signInGlobalVault()
        val savedOptions = apiLayer.getQuickOptions()
        quickOptions.value = savedOptions
        if (savedOptions.isEmpty()) noSavedOptionsFound.value = true else showSavedOptionsResult.value = true
        // Setting the list to itself makes its observers redraw alongside the new quick options.
        recommendedOptions.value = recommendedOptions.value
    }

    fun selectPaymentOption(paymentOption: PaymentOption?) {
        selectedPaymentOption = paymentOption
        selectedPaymentOptionData.value = paymentOption
    }

    fun updateSelectedOption(paymentOption: PaymentOption?) = selectPaymentOption(paymentOption)

    fun showOptionList(options: ArrayList<PaymentOption>?, paymentType: PaymentType) {
        // Wraps the list in a new mode so that it takes the same path as a mode from the checkout
        // list; a CARD or SODEXO type opens the card screen and ignores the options.
        onOtherOptionSelected(PaymentMode().apply { type = paymentType; optionDetail = options })
    }

    fun payWithClw(card: SodexoCardOption) {
        SdkUiInitializer.apiLayer?.makePayment(card)
    }

    /**
     * Pays with the selected option, from CheckoutActivity's pay button, through the API layer: a
     * wallet picked from the Wallets list goes on to its phone step; a saved one has its phone.
     */
    fun pay() {
        val option = selectedPaymentOption ?: return
        val phoneStep = PaymentFlowState().apply { paymentState = PaymentState.MobileEligibility }
        SdkUiInitializer.apiLayer?.updatePaymentState(
            Utils.getPaymentModel(option, phoneStep.takeIf { option is WalletOption && selectedPaymentMode?.isGlobalVaultPaymentMode != true }),
            CheckoutToolbar(payableAmount() + (option.additionalCharge ?: 0.0))
        )
    }

    fun updateAmountDetails(amount: Double?, additionalCharge: Double?, gst: Double?, isEnach: Boolean, isOfferApplied: Boolean) {
        // A null amount falls back to the order amount; the two flags do not change the result.
        // Example: null amount, charge 10, null GST and order "500" give 510.
        payButtonAmount.value = (amount ?: payableAmount()) + (additionalCharge ?: 0.0) + (gst ?: 0.0)
    }

    fun updateTotalAmount(amount: Double?, additionalCharge: Double?, gst: Double?, isEnach: Boolean, isOfferApplied: Boolean) =
        updateAmountDetails(amount, additionalCharge, gst, isEnach, isOfferApplied)

    fun updatePayButton(amount: Double?, additionalCharge: Double, gst: Double, isEnach: Boolean, isOfferApplied: Boolean) =
        updateAmountDetails(amount, additionalCharge, gst, isEnach, isOfferApplied)

    fun resetAmountDetails(isEnach: Boolean, isOfferApplied: Boolean) {
        // Null turns the pay button's amount off whatever the flags are.
        payButtonAmount.value = null
    }

    fun resetPayButton(isEnach: Boolean, isOfferApplied: Boolean) = resetAmountDetails(isEnach, isOfferApplied)

    fun updateEmiAmount(calculateEmi: Double?, additionalCharge: Double, gst: Double, fromEmiSelection: Boolean) {
        // The EMI amount replaces the order amount: 2050 with no charge and no GST shows 2050.
        payButtonAmount.value = (calculateEmi ?: payableAmount()) + additionalCharge + gst
    }

    fun setEmiAdditionalChargeAndGst(additionalCharge: Double?, gst: Double?, isEmiSelected: Boolean) {
        // Only the flag is posted; the charge and GST are not kept here.
        this.isEmiSelected.value = isEmiSelected
    }

    private fun payableAmount(): Double =
        SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull() ?: 0.0

    // The checkout screen answers showChangeOffer by calling showChangeOfferView: that nested call is
    // dropped, or the two would loop
    private var showingChangeOffer = false

    fun showChangeOfferView(show: Boolean, isUserSelected: Boolean = false) {
        if (showingChangeOffer) return
        showingChangeOffer = true
        // setValue dispatches at once on the main thread, so the screen's nested call runs inside
        // this line and finds the flag still set.
        showChangeOffer.value = Event(show)
        showingChangeOffer = false
    }

    fun showOfferDetails(show: Boolean) {
        showOfferView.value = show
    }

    fun showSkuBottomSheet(fromCard: Boolean) {
        showOfferSection.value = true
    }

    fun updateUserSelectedOffer() {
        // True once the user has picked an offer.
        offerChanged.value = InternalConfig.userSelectedOfferInfo != null
    }

    fun updateOffer() {
        offerUpdated.value = false
    }

    fun resetOfferState() {
        // Clears the offer without notifying anyone; onOfferRemoved also posts the change and
        // recomputes the amount.
        InternalConfig.selectedOfferInfo = null
    }

    fun onOfferRemoved() {
        InternalConfig.selectedOfferInfo = null
        offerUpdated.value = true
        // With the discount gone, the amount returns to the full order amount plus charge and GST.
        updateSelectedOptionAmount()
    }

    fun updateOtherPaymentModes(paymentModes: ArrayList<PaymentMode>) {
        otherOptions.value = paymentModes
    }

    fun setOfferAvailable(available: Boolean) {
        refreshOfferValidity.value = available
    }

    fun logoutGlobalVault() {
        // Only forgets the saved options shown here; the stored user token is cleared by the
        // logout sheet.
        quickOptions.value = arrayListOf()
        showPhoneSettingLayout.value = false
        recommendedOptions.value = recommendedOptions.value
    }

    fun updateViewStates(isBottomSheetOpen: Boolean = false) {
        // The sheet is hidden whenever the caller says none is open, which is the default.
        hideBottomSheet.value = !isBottomSheetOpen
    }

    fun validateOfferForCategory(category: String?, bankCode: String?) {
        category ?: return
        // A null category sends nothing; the answer comes back to onValidateOfferResponse below.
        SdkUiInitializer.apiLayer?.validateOfferDetails(category, null, bankCode, null, this)
    }

    fun validateSelectedOffer() {
        revalidateCard.value = true
    }

    override fun onValidateOfferResponse(isValidated: Boolean) {
        // Sets values directly rather than posting them, so the API layer's answer has to arrive
        // on the main thread.
        isOfferValidated.value = isValidated
        offerValidated.value = Event(isValidated)
        // The reason comes from the selected offer, and is null when there is none.
        if (!isValidated) offerFailure.value = Pair(Event(true), InternalConfig.selectedOfferInfo?.failureReason)
        updateOffer()
        // Recomputed last so that the amount reflects the offer as it stands after the check.
        updateSelectedOptionAmount()
    }

    /** The logout sheet of the saved options: logout forgets the stored user; cancel only closes it. */
    fun globalVaultLogoutListener() = object : RoundedCornerBottomSheet.OnBottomSheetListener {
        override fun getInflatedView(view: View, sheet: RoundedCornerBottomSheet) {
            view.findViewById<View>(ViewIds.btnGvLogout).setOnClickListener {
                // The token is cleared before globalVaultLogout is posted, so its observers
                // already see no stored user.
                Utils.clearGlobalVaultUserToken(view.context)
                globalVaultLogout.value = true
                sheet.dismiss()
            }
            view.findViewById<View>(ViewIds.btnGvLogoutCancel).setOnClickListener { sheet.dismiss() }
        }

        override fun bottomSheetAttach() {}

        override fun bottomSheetDetach() {}

        override fun handleBottomSheetClose() {}
    }
}
