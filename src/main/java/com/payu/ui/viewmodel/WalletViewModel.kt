/*
 * Holds the state of the screen where the user types a phone number or a UPI id for one payment
 * option, and turns that entry into verify, offer and payment calls to SdkUiInitializer.apiLayer.
 * The payment state in "paymentModel" decides once, at construction, which of the two kinds of
 * entry are accepted, and that choice sets the label, keyboard and maximum length. Each text
 * change re-checks the entry against the accepted patterns and enables or disables verify and pay.
 * A successful verify and every payment write the entry onto the shared PaymentOption through
 * setEntry. Offer answers come back through onValidateOfferResponse, which posts events instead of
 * setting values.
 */
package com.payu.ui.viewmodel

import android.app.Application
import android.text.InputType
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.listeners.OnValidateOfferListener
import com.payu.base.models.ImageDetails
import com.payu.base.models.ImageParam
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
    OnValidateOfferListener, OnFetchImageListener {

    private val paymentModel = params["paymentModel"] as? PaymentModel
    val paymentOption: PaymentOption? = paymentModel?.paymentOption
    /**
     * Only a UPI-id-only state turns phone entry off, and only a phone-only state turns UPI ids
     * off. For example, MobileEligibility accepts just phones, VPAEligibility accepts just UPI
     * ids, and VpaAndMobileEligibility, any other state or a missing model accepts both.
     */
    private val acceptsPhone = paymentModel?.paymentFlowState?.paymentState != PaymentState.VPAEligibility
    private val acceptsVpa = paymentModel?.paymentFlowState?.paymentState != PaymentState.MobileEligibility
    /**
     * The last text passed to onPhoneNumberChanged; onPhoneFocusChanged reads it so the hint is
     * offered only while the field is empty.
     */
    private var phoneEntry = ""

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
        // Any field that accepts a UPI id gets a text keyboard of the email kind, because the id
        // needs letters and '@'; only a phone-only field gets the phone keyboard. For the same
        // reason the limit is 50 characters rather than 10.
        phoneInputType.value = if (acceptsVpa) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        else InputType.TYPE_CLASS_PHONE
        phoneMaxLength.value = if (acceptsVpa) VPA_MAX_LENGTH else PHONE_LENGTH
        // Both buttons start disabled and are enabled only once onPhoneNumberChanged sees an entry
        // that matches.
        isPayButtonEnabled.value = false
        isVerifyNumberEnabled.value = false
        // The image arrives later through onImageGenerated; with no option nothing is requested
        // and walletImage stays unset.
        paymentOption?.let { SdkUiInitializer.apiLayer?.getImageForPaymentOption(ImageParam(it), this) }
    }

    override fun onImageGenerated(imageDetails: ImageDetails) {
        walletImage.value = imageDetails
    }

    /** Fed by PhoneNumberWatcher with the field's text. */
    fun onPhoneNumberChanged(phone: String) {
        phoneEntry = phone
        val isValid = (acceptsPhone && phone.matches(PHONE_PATTERN)) || (acceptsVpa && phone.matches(VPA_PATTERN))
        isVerifyNumberEnabled.value = isValid
        isPayButtonEnabled.value = isValid
        // A changed entry is no longer the one verified
        isVerifiedTextVisible.value = false
        isVerifiedImageVisible.value = false
    }

    fun onPhoneFocusChanged(hasFocus: Boolean) {
        // Focus gives the config's primary colour string, or an empty string when there is none;
        // losing focus gives a colour resource id.
        strokeColor.value = if (hasFocus) SdkUiInitializer.apiLayer?.config?.primaryColor.orEmpty() else ColorRes.payu_color_8f9dbd
        // The hint offers the device's phone numbers: asked once on focus of an empty phone field.
        if (hasFocus && acceptsPhone && phoneEntry.isEmpty() && !isHintShowing) {
            // Stays true until onPhoneHintSelected clears it, so focusing the field again does not
            // ask a second time while a hint is pending.
            isHintShowing = true
            showPhoneHint.value = true
        }
    }

    fun onSuggestionClicked(suggestion: String) {
        phoneNumber.value = suggestion
        showSuggestions.value = false
    }

    fun onPhoneHintSelected(phone: String) {
        isHintShowing = false
        phoneNumber.value = phone
    }

    /**
     * Asks the API layer whether the number or UPI id is the option's; a verified one is taken as
     * the option's own, so the option counts as selected.
     */
    fun verifyPhoneNumber(phone: String) {
        // With no option nothing happens, and the progress and verified states stay as they were.
        val option = paymentOption ?: return
        isVerifyInProgress.value = true
        // The call is synchronous; a missing API layer or a null answer counts as not verified.
        val isVerified = SdkUiInitializer.apiLayer?.verifyPhoneOrVpa(option, phone) == true
        isVerifyInProgress.value = false
        verifiedText.value = getApplication<Application>().getString(
            if (isVerified) StringRes.payu_verified else StringRes.payu_not_verified
        )
        verifiedTextColor.value = if (isVerified) ColorRes.payu_color_36b37e else ColorRes.payu_color_de350b
        isVerifiedTextVisible.value = true
        isVerifiedImageVisible.value = isVerified
        // Only a failed check shakes the text and only a passed one shows the verified image, so
        // the two never show together.
        shouldShakeVerifiedText.value = !isVerified
        if (isVerified) {
            // A verified entry is written onto the option straight away, so later steps see it
            // even before makePayment writes it again.
            setEntry(option, phone)
            isPaymentOptionSelected.value = true
        }
    }

    /** Checks the selected offer on the option with the API layer; the answer comes to onValidateOfferResponse. */
    fun validateOffer(phone: String) {
        // Returns without calling the API layer when there is no option, no offer is selected, or
        // Utils has no category for the option's payment type.
        val option = paymentOption?.takeIf { Utils.isOfferSelected() } ?: return
        val category = Utils.getCategoryForOffer(option.paymentType?.name) ?: return
        // The bank code comes from the option's otherParams; if those are not a HashMap, null is
        // passed instead.
        val bankCode = Utils.getValueFromPaymentOption("bankCode", option.otherParams as? HashMap<*, *>)?.toString()
        // The entry is passed as the UPI id only when it contains '@'; a phone number sends null
        // in that position.
        SdkUiInitializer.apiLayer?.validateOfferDetails(category, null, bankCode, phone.takeIf { it.contains('@') }, this)
    }

    /**
     * postValue lets the answer arrive from any thread; a failure carries no message, hence the
     * null in the pair.
     */
    override fun onValidateOfferResponse(isValidated: Boolean) {
        if (isValidated) {
            showOfferAppliedEvent.postValue(Event(true))
        } else {
            offerFailureEvent.postValue(Pair(Event(true), null))
        }
    }

    /** Pays with the option, the entered UPI id or phone number and the save switch's answer set on it. */
    fun makePayment(phone: String, saveWallet: Boolean) {
        val option = paymentOption ?: return
        // The entry is written first, so the option handed to makePayment carries the current UPI
        // id or phone number.
        setEntry(option, phone)
        option.shouldSaveWallet = saveWallet
        SdkUiInitializer.apiLayer?.makePayment(option)
    }

    private fun setEntry(option: PaymentOption, phone: String) {
        // A UPIOption with "a@bank" gets vpa set. A UPIOption with "9876543210" gets phoneNumber
        // set. Any other option always gets phoneNumber, even when the text contains '@'.
        if (option is UPIOption && phone.contains('@')) option.vpa = phone else option.phoneNumber = phone
    }

    private companion object {
        const val PHONE_LENGTH = 10
        const val VPA_MAX_LENGTH = 50
        /**
         * Exactly ten digits; PHONE_LENGTH caps the field at the same ten characters.
         */
        val PHONE_PATTERN = Regex("\\d{10}")
        val VPA_PATTERN = Regex("[\\w.-]+@\\w+")
    }
}
