package com.payu.ui.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.models.CardOption
import com.payu.base.models.EMIOption
import com.payu.base.models.ImageDetails
import com.payu.base.models.ImageParam
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.ui.DrawableIds
import com.payu.ui.LayoutRes
import com.payu.ui.SdkUiInitializer
import com.payu.ui.StringRes
import com.payu.ui.model.utils.Utils

/**
 * The EMI tenure screen's model. Its arguments are "emiList", the tenures to pick from (or banks
 * with their tenures), and "paymentState", which says which card, mobile and PAN fields the
 * screen asks for.
 */
class CardDetailsViewModel(application: Application, params: Map<String, Any?>) :
    CardFormViewModel(application) {

    /**
     * For a missing or unknown state, only a tenure is needed to pay.
     */
    private val paymentState = params["paymentState"] as? PaymentState

    /** The chosen tenure, which the payment is made with. */
    var selectedPaymentOption: EMIOption? = null

    /** The card fields as entered; the chosen tenure takes them when it is paid with. */
    override val formCard = CardOption()

    /**
     * A card handed with its chosen tenure (by the add-card screen, whose save-card answer it
     * carries): the screen starts from its fields and tenure.
     */
    val handedCard = ((params["emiList"] as? ArrayList<*>)?.singleOrNull() as? EMIOption)?.takeIf { it.cardNumber != null }

    private var isPanValid = false
    private var pan: String? = null

    val emiOptions = MutableLiveData<ArrayList<PaymentOption>?>()

    /** The tenures to pick from; setting them posts them to [emiOptions]. */
    var emiOptionList: ArrayList<PaymentOption> = ArrayList()
        set(value) {
            // Only assigning a new list posts. Changing the held list in place posts nothing.
            field = value
            emiOptions.value = value
        }

    val selectedEmiOption = MutableLiveData<EMIOption?>()
    val paymentType = MutableLiveData<String?>()
    val emiIcon = MutableLiveData<ImageDetails?>()
    val footerEmiName = MutableLiveData<String?>()
    val siSummaryTitle = MutableLiveData<String?>()
    val isPayEnabled = MutableLiveData<Boolean?>()
    val proceedToPay = MutableLiveData<Boolean?>()
    val disableExpiryCvv = MutableLiveData<Boolean>()
    val panError = MutableLiveData<String?>()
    val isSaveCardSwitchVisible = MutableLiveData<Boolean?>()
    val isBackFlow = MutableLiveData<Boolean?>()
    val closeBottomSheet = MutableLiveData<Boolean?>()
    val isLoading = MutableLiveData<Boolean?>()
    val loadingEvent = MutableLiveData<Event<Boolean>>()
    val emiSummaryTitle = MutableLiveData<String?>()
    val processingFeeTitle = MutableLiveData<String?>()
    val emiAmount = MutableLiveData<Double?>()
    val changeOfferEvent = MutableLiveData<Event<Boolean>>()
    val offerDialogEvent = MutableLiveData<Event<Boolean>>()
    val hideOfferDetails = MutableLiveData<Boolean?>()

    /** The chosen tenure's installment and the total it comes to. */
    val emiAmountText = MutableLiveData<String?>()

    /** The same value as [formUpdated]. */
    val isFormValid: LiveData<Boolean>
        get() = formUpdated

    /** The same value as [showTransparentOverlay]. */
    val isOverlayVisible: MutableLiveData<Boolean>
        get() = showTransparentOverlay

    /** A tap on the overlay closes the open tooltip: the same value as [hideToolTip]. */
    val transparentViewClicked: MutableLiveData<Boolean>
        get() = hideToolTip

    init {
        @Suppress("UNCHECKED_CAST")
        val emiList = params["emiList"] as? ArrayList<PaymentOption>
        // A bank's option brings its tenures; a tenure chosen on a card is the only one.
        emiList?.let { list -> emiOptionList = ArrayList(list.flatMap { it.optionList ?: listOf(it) }) }
        footerEmiName.value = emiList?.firstOrNull()?.bankName
        siSummaryTitle.value = Utils.getCustomeNoteDetails(
            PaymentType.EMI,
            SdkUiInitializer.apiLayer?.getConfig()?.getCustomNoteDetails()
        )
        emiList?.firstOrNull()?.let { option ->
            SdkUiInitializer.apiLayer?.getImageForPaymentOption(
                ImageParam(option, true, DrawableIds.payu_emi),
                object : OnFetchImageListener {
                    override fun onImageGenerated(imageDetails: ImageDetails) {
                        // postValue accepts the callback from any thread, and the value reaches
                        // observers later on the main thread.
                        emiIcon.postValue(imageDetails)
                    }
                }
            )
        }
        // A card can be saved into the user's saved options, which need a vault token; a handed
        // card was asked already.
        isSaveCardSwitchVisible.value = paymentState != PaymentState.MobilePanTenureEligibility &&
                Utils.getGlobalVaultStoredUserToken(appContext).first != null && handedCard == null
        showConsentText.value = true
        isPayEnabled.value = false
        // This runs last, so its validateForm overrides the false set above. With an unknown
        // state, a handed card turns pay on straight away.
        handedCard?.let { selectEmiTenure(it, null, null) }
    }

    /** Pay is on once a tenure is chosen and every field of the screen's payment state is valid. */
    override fun validateForm() {
        val fieldsValid = when (paymentState) {
            PaymentState.CardTenureEligibility -> isCardNumberValid && isExpiryValid && isCvvValid
            PaymentState.CardMobileTenureEligibility -> isCardNumberValid && isExpiryValid && isCvvValid && isMobileValid
            PaymentState.CardnumMobileTenureEligibility -> isCardNumberValid && isMobileValid
            PaymentState.CardnumTenureEligibility -> isCardNumberValid
            PaymentState.MobilePanTenureEligibility -> isMobileValid && isPanValid
            else -> true
        }
        val valid = selectedPaymentOption != null && fieldsValid
        formUpdated.value = valid
        isPayEnabled.value = valid
    }

    /** A complete PAN (ten characters) that is not five letters, four digits and a letter shows the error. */
    fun onPanChanged(text: String?) {
        pan = text
        isPanValid = text?.matches(PAN_PATTERN) == true
        // "ABCDE1234" (nine characters) shows no error yet. "ABCDE12345" and lowercase input do.
        // Null counts as length 0.
        panError.value = if (isPanValid || (text?.length ?: 0) < 10) null else appContext.getString(StringRes.payu_invalid_pan)
        validateForm()
    }

    fun selectEmiTenure(option: EMIOption?, cardNumber: String?, bankCode: String?) {
        selectedPaymentOption = option
        selectedEmiOption.value = option
        // The sheet closes before validation and recalculation.
        closeBottomSheet.value = true
        validateForm()
        // The EMI is recalculated after every pick.
        calculateEmiEvent.value = Event(true)
    }

    /** Records the payment type; setting the same type again does nothing. */
    fun selectPaymentType(type: String?) {
        if (paymentType.value != type) {
            paymentType.value = type
        }
    }

    /** The tenure to calculate the EMI of: the chosen one. */
    fun collectEmiOptions(): List<PaymentOption>? = listOfNotNull(selectedPaymentOption)

    /** Shows the chosen tenure's installment, its interest or the no-cost label, and the total. */
    override fun onEmiCalculated() {
        // A tenure without an EMI value leaves the texts as they were.
        val emi = selectedPaymentOption?.emiValue ?: return
        val interest = selectedPaymentOption?.interestCharged ?: 0.0
        // An amount of "1000" with 50 interest gives 1050. An amount that cannot be parsed counts
        // as 0.
        val total = (SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull() ?: 0.0) + interest
        emiAmountText.value = appContext.getString(
            StringRes.payu_emi_amount_text, Utils.getFormattedAmountValue(emi), Utils.getFormattedAmountValue(total)
        )
        emiInterestText.value = appContext.getString(StringRes.payu_emi_interest_text, Utils.getFormattedAmountValue(interest))
        showEmiInterest.value = interest > 0
        // Both labels compare exactly. Negative interest shows neither.
        showNoCostEmi.value = interest == 0.0
        emiAmount.value = total
    }

    /** The EMI amounts include the applied offers, so they are calculated again. */
    fun refreshOfferState(flag: Boolean) {
        calculateEmiEvent.value = Event(true)
    }

    /** Opens the save-card nudge from the pay button, where it offers to save and pay. */
    fun onSaveCardDeclined() {
        isBackFlow.value = false
        bottomSheetLayout.value = LayoutRes.save_card_nudge_bottomsheet
    }

    fun closeSaveCardNudge() {
        closeBottomSheet.value = true
    }

    /** Pays with the chosen tenure, which takes the entered card, mobile and PAN (in its other params). */
    fun initiatePayment() {
        // With no tenure chosen, nothing is paid.
        val option = selectedPaymentOption ?: return
        // The chosen option itself is changed, so paying again with it carries these fields.
        option.cardNumber = formCard.cardNumber
        option.cardBinInfo = formCard.cardBinInfo
        option.expiryMonth = formCard.expiryMonth
        option.expiryYear = formCard.expiryYear
        option.cvv = formCard.cvv
        option.phoneNumber = formCard.phoneNumber
        // "pan" replaces any earlier value under that key. otherParams that are not a map become a
        // map holding only the PAN.
        pan?.let { option.otherParams = (option.otherParams as? Map<*, *>).orEmpty() + ("pan" to it) }
        SdkUiInitializer.apiLayer?.makePayment(option)
    }

    companion object {
        /**
         * The whole text must match, and only uppercase letters pass.
         */
        private val PAN_PATTERN = Regex("[A-Z]{5}\\d{4}[A-Z]")
    }
}
