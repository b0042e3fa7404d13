package com.payu.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.base.listeners.OnValidateOfferListener
import com.payu.base.models.ImageDetails
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.UPIOption
import com.payu.ui.ColorRes
import com.payu.ui.SdkUiInitializer
import com.payu.ui.StringRes
import com.payu.ui.model.utils.Utils

/**
 * The screen that takes a phone number or a UPI id for a wallet or UPI collect option.
 * Params: "paymentModel", the option and the step it must pass.
 */
class WalletViewModel(application: Application, params: Map<String, Any?>) : AndroidViewModel(application),
    OnValidateOfferListener {

    private val paymentModel = params["paymentModel"] as? PaymentModel
    val paymentOption: PaymentOption? = paymentModel?.paymentOption

    val phoneText = MutableLiveData<String?>()
    val walletName = MutableLiveData<String?>()
    val footerWalletName = MutableLiveData<String?>()
    val phoneNumberLabel = MutableLiveData<String?>()
    val isWalletFooterVisible = MutableLiveData<Boolean>()
    val walletImage = MutableLiveData<ImageDetails>()
    val phoneInputType = MutableLiveData<Int>()
    val isPaymentOptionSelected = MutableLiveData<Boolean>()
    val isPayButtonEnabled = MutableLiveData<Boolean>()
    val isVerifyNumberEnabled = MutableLiveData<Boolean>()
    val isVerifyInProgress = MutableLiveData<Boolean>()
    val isVerifiedImageVisible = MutableLiveData<Boolean>()
    val isVerifyNumberVisible = MutableLiveData<Boolean>()

    /** A String means the primary colour of the config; otherwise a colour resource. */
    val strokeColor = MutableLiveData<Any?>()
    val showPhoneHint = MutableLiveData<Boolean>()
    val verifiedText = MutableLiveData<String?>()
    val verifiedTextColor = MutableLiveData<Int>()
    val hideKeyboard = MutableLiveData<Boolean>()
    val isVerifiedTextVisible = MutableLiveData<Boolean>()
    val isGpayMessageVisible = MutableLiveData<Boolean>()
    val phoneNumber = MutableLiveData<String>()
    val phoneMaxLength = MutableLiveData<Int>()
    val isConsentVisible = MutableLiveData<Boolean>()
    val consentText = MutableLiveData<String?>()
    val consentTextColor = MutableLiveData<Int>()
    val siSummaryTitle = MutableLiveData<String?>()
    val shouldShakeVerifiedText = MutableLiveData<Boolean>()
    val showSuggestions = MutableLiveData<Boolean>()
    val phoneCursorPosition = MutableLiveData<Int>()
    val paymentOptionError = MutableLiveData<Boolean>()
    val showChangeOfferEvent = MutableLiveData<Event<Boolean>>()
    val showOfferAppliedEvent = MutableLiveData<Event<Boolean>>()
    val offerFailureEvent = MutableLiveData<Pair<Event<Boolean>, String?>>()

    val suggestionList: ArrayList<String> = arrayListOf()
    val filteredSuggestionList: ArrayList<String> = arrayListOf()
    var isHintRequested: Boolean = false
    var isHintShowing: Boolean = false

    init {
        walletName.value = paymentOption?.bankName
        footerWalletName.value = paymentOption?.bankName
        // Only a UPI id step has its own label; a phone step keeps the layout's.
        when (paymentModel?.paymentFlowState?.paymentState) {
            PaymentState.VPAEligibility ->
                phoneNumberLabel.value = application.getString(StringRes.payu_pay_by_upi_id)
            PaymentState.VpaAndMobileEligibility -> phoneNumberLabel.value =
                application.getString(StringRes.payu_pay_by_upi_id) + " " +
                        application.getString(StringRes.payu_or_phone_number)
            else -> {}
        }
    }

    /** Fed by PhoneNumberWatcher with the field's text. */
    fun onPhoneNumberChanged(phone: String) {
        val isValid = phone.matches(Regex("\\d{10}")) || (phone.contains('@') && !phone.endsWith('@'))
        isVerifyNumberEnabled.value = isValid
        isPayButtonEnabled.value = isValid
    }

    fun onPhoneFocusChanged(hasFocus: Boolean) {
        strokeColor.value = if (hasFocus) SdkUiInitializer.apiLayer?.config?.primaryColor.orEmpty() else ColorRes.payu_color_8f9dbd
    }

    fun onSuggestionClicked(suggestion: String) {
        phoneNumber.value = suggestion
        showSuggestions.value = false
    }

    fun onPhoneHintSelected(phone: String) {
        isHintShowing = false
        phoneNumber.value = phone
    }

    /** Takes the number as the option's own, so the option counts as selected. */
    fun verifyPhoneNumber(phone: String) {
        paymentOption?.phoneNumber = phone
        isPaymentOptionSelected.value = true
    }

    /** Checks the offers on the option with the API layer; the answer comes to onValidateOfferResponse. */
    fun validateOffer(phone: String) {
        val option = paymentOption ?: return
        val category = Utils.getCategoryForOffer(option.paymentType?.name) ?: return
        val bankCode = Utils.getValueFromPaymentOption("bankCode", option.otherParams as? HashMap<*, *>)?.toString()
        SdkUiInitializer.apiLayer?.validateOfferDetails(category, null, bankCode, phone.takeIf { it.contains('@') }, this)
    }

    override fun onValidateOfferResponse(isValidated: Boolean) {
        if (isValidated) {
            showOfferAppliedEvent.postValue(Event(true))
        } else {
            offerFailureEvent.postValue(Pair(Event(true), null))
        }
    }

    /** Pays with the option, the entered UPI id or phone number set on it. */
    fun makePayment(phone: String, saveWallet: Boolean) {
        val option = paymentOption ?: return
        if (option is UPIOption && phone.contains('@')) option.vpa = phone else option.phoneNumber = phone
        SdkUiInitializer.apiLayer?.makePayment(option)
    }
}
