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
import com.payu.ui.model.utils.Utils

/**
 * The EMI tenure screen's model. Its arguments are "emiList", the tenures to pick from, and
 * "paymentState", which says which card, mobile and PAN fields the screen asks for.
 */
class CardDetailsViewModel(application: Application, params: Map<String, Any?>) :
    CardFormViewModel(application) {

    private val paymentState = params["paymentState"] as? PaymentState

    /** The chosen tenure, which the payment is made with. */
    var selectedPaymentOption: EMIOption? = null

    override val formCard: CardOption?
        get() = selectedPaymentOption

    private var isPanValid = false

    val emiOptions = MutableLiveData<ArrayList<PaymentOption>?>()

    /** The tenures to pick from; setting them posts them to [emiOptions]. */
    var emiOptionList: ArrayList<PaymentOption> = ArrayList()
        set(value) {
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
        (params["emiList"] as? ArrayList<PaymentOption>)?.let { emiOptionList = it }
        footerEmiName.value = emiOptionList.firstOrNull()?.bankName
        siSummaryTitle.value = Utils.getCustomeNoteDetails(
            PaymentType.EMI,
            SdkUiInitializer.apiLayer?.getConfig()?.getCustomNoteDetails()
        )
        emiOptionList.firstOrNull()?.let { option ->
            SdkUiInitializer.apiLayer?.getImageForPaymentOption(
                ImageParam(option, true, DrawableIds.payu_emi),
                object : OnFetchImageListener {
                    override fun onImageGenerated(imageDetails: ImageDetails) {
                        emiIcon.postValue(imageDetails)
                    }
                }
            )
        }
    }

    /** Pay is on once a tenure is chosen and every field of the screen's payment state is valid. */
    override fun validateForm() {
        val fieldsValid = when (paymentState) {
            PaymentState.CardTenureEligibility, PaymentState.CardMobileTenureEligibility ->
                isExpiryValid && isCvvValid
            PaymentState.CardnumMobileTenureEligibility, PaymentState.CardnumTenureEligibility ->
                isCardNumberValid
            PaymentState.MobilePanTenureEligibility -> isPanValid
            else -> true
        }
        val valid = selectedPaymentOption != null && fieldsValid
        formUpdated.value = valid
        isPayEnabled.value = valid
    }

    fun onPanChanged(text: String?) {
        isPanValid = text?.matches(PAN_PATTERN) == true
        validateForm()
    }

    fun selectEmiTenure(option: EMIOption?, cardNumber: String?, bankCode: String?) {
        selectedPaymentOption = option
        selectedEmiOption.value = option
        closeBottomSheet.value = true
        validateForm()
    }

    /** Records the payment type; setting the same type again does nothing. */
    fun selectPaymentType(type: String?) {
        if (paymentType.value != type) {
            paymentType.value = type
        }
    }

    fun collectEmiOptions(): List<PaymentOption>? = emiOptionList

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

    fun initiatePayment() {
        selectedPaymentOption?.let { SdkUiInitializer.apiLayer?.makePayment(it) }
    }

    companion object {
        private val PAN_PATTERN = Regex("[A-Z]{5}\\d{4}[A-Z]")
    }
}
