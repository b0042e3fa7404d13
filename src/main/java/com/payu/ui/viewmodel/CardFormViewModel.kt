package com.payu.ui.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.base.models.CardBinInfo
import com.payu.base.models.CardOption
import com.payu.base.models.CardScheme
import com.payu.base.models.InternalConfig
import com.payu.base.models.calculateEmi.CalculateEmiRequest
import com.payu.ui.SdkUiInitializer
import com.payu.ui.StringRes
import com.payu.ui.model.models.ToolTipModel
import java.util.Calendar

/**
 * The card-form rules that the add-card screen (CardViewModel) and the EMI tenure screen
 * (CardDetailsViewModel) share: card number, expiry, CVV and mobile input with their focus,
 * errors and tooltips, and the sheet and EMI-calculation values that both screens observe.
 */
abstract class CardFormViewModel(application: Application) : AndroidViewModel(application) {

    val appContext: Context
        get() = getApplication()

    /** The card that the form's fields are written to; null while the screen has none. */
    protected abstract val formCard: CardOption?

    protected var isCardNumberValid = false
    protected var isExpiryValid = false
    protected var isCvvValid = false
    protected var isMobileValid = false

    val cardNumberFocused = MutableLiveData<Boolean>()
    val expiryFocused = MutableLiveData<Boolean>()
    val cvvFocused = MutableLiveData<Boolean>()

    /** Null clears the error. */
    val expiryError = MutableLiveData<String?>()
    val cvvError = MutableLiveData<String?>()

    /** True moves the focus to the CVV field. */
    val focusCvv = MutableLiveData<Boolean>()

    /** True hides the keyboard and takes the focus off the CVV field. */
    val clearCvvFocus = MutableLiveData<Boolean>()

    /** Whether the form is complete, posted on every check of the form. */
    val formUpdated = MutableLiveData<Boolean>()

    val expiryToolTip = MutableLiveData<ToolTipModel?>()
    val cvvToolTip = MutableLiveData<ToolTipModel?>()
    val hideToolTip = MutableLiveData<Boolean>()

    /** Shown while a tooltip is open, so that a tap anywhere closes it. */
    val showTransparentOverlay = MutableLiveData<Boolean>()

    val hideKeyboard = MutableLiveData<Boolean>()
    val showConsentText = MutableLiveData<Boolean?>()

    /** The layout of the bottom sheet to show. */
    val bottomSheetLayout = MutableLiveData<Int>()

    val calculateEmiEvent = MutableLiveData<Event<Boolean>>()
    val calculateEmiRequest = MutableLiveData<CalculateEmiRequest>()
    val showTenureRevisit = MutableLiveData<Boolean?>()

    /** The failure event and the failure reason of an offer check. */
    val offerFailureEvent = MutableLiveData<Pair<Event<Boolean>, String?>>()

    /** The interest of the chosen EMI tenure, and whether it is a no-cost EMI. */
    val showEmiInterest = MutableLiveData<Boolean>()
    val emiInterestText = MutableLiveData<String?>()
    val showNoCostEmi = MutableLiveData<Boolean>()

    /** Sets the pay button and [formUpdated] from the validity of the screen's fields. */
    abstract fun validateForm()

    /**
     * [text] may hold separators; only its digits are kept. The scheme comes from the BIN facts of
     * the API layer; a valid number has its scheme's length and a right check digit.
     */
    fun onCardNumberChanged(text: String?) {
        // A null text counts as an empty number. Separators are dropped, so "4111 1111" is stored
        // as "41111111".
        val digits = text?.filter { it.isDigit() } ?: ""
        formCard?.cardNumber = digits
        val binInfo = SdkUiInitializer.apiLayer?.getCardBinInfo(digits)
        formCard?.cardBinInfo = binInfo
        val scheme = binInfo?.cardScheme
        // Without a scheme from the BIN facts the number is never valid, whatever its length. AMEX
        // needs 15 digits, DINR 14, any other known scheme 16.
        isCardNumberValid = scheme != null && digits.length == cardNumberLength(scheme) && hasValidCheckDigit(digits)
        // The CVV is checked again because a change of scheme changes its length. A 4-digit CVV
        // becomes valid once the number reads as AMEX, and invalid once it does not.
        isCvvValid = formCard?.cvv?.length == cvvLength(scheme)
        onCardBinInfo(binInfo)
        validateForm()
    }

    /** Told the card's BIN facts after each change of its number. */
    protected open fun onCardBinInfo(binInfo: CardBinInfo?) {
    }

    fun onCardNumberFocusChanged(hasFocus: Boolean) {
        cardNumberFocused.value = hasFocus
    }

    /** [text] is "MM/YY" once complete; a valid expiry is not before the current month. */
    fun onExpiryChanged(text: String?) {
        val parts = text?.split("/")
        formCard?.expiryMonth = parts?.getOrNull(0)
        formCard?.expiryYear = parts?.getOrNull(1)
        val now = Calendar.getInstance()
        // The pattern is matched first, so parts!![1] and the toInt calls only run on "MM/YY".
        // Calendar.MONTH counts from 0, so ">" means "not before this month". In March 2025 the
        // right side is 2025*12+2 = 24302. "03/25" gives 24303 and is valid; "02/25" gives 24302
        // and is not.
        isExpiryValid = text?.matches(EXPIRY_PATTERN) == true &&
                (2000 + parts!![1].toInt()) * 12 + parts[0].toInt() > now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH)
        validateForm()
    }

    /** The CVV has the length of the card's scheme. */
    fun onCvvChanged(text: String?) {
        formCard?.cvv = text
        isCvvValid = text?.length == cvvLength(formCard?.cardBinInfo?.cardScheme)
        validateForm()
    }

    /** Leaving a filled-in field that is invalid shows its error. */
    fun onExpiryFocusChanged(hasFocus: Boolean) {
        expiryFocused.value = hasFocus
        // An empty expiry shows no error. The month part stands for whether the field is filled
        // in.
        if (!hasFocus) expiryError.value = fieldError(isExpiryValid, formCard?.expiryMonth, StringRes.payu_invalid_expiry)
    }

    fun onCvvFocusChanged(hasFocus: Boolean) {
        cvvFocused.value = hasFocus
        if (!hasFocus) cvvError.value = fieldError(isCvvValid, formCard?.cvv, StringRes.payu_invalid_cvv)
    }

    /**
     * Null clears the error. A field that is valid or empty never shows one.
     */
    private fun fieldError(isValid: Boolean, text: String?, error: Int): String? =
        if (isValid || text.isNullOrEmpty()) null else appContext.getString(error)

    /** The Luhn check: every second digit from the right is doubled, and the digit sum ends in 0. */
    private fun hasValidCheckDigit(digits: String): Boolean = digits.reversed().withIndex()
        .sumOf { (i, c) -> (c - '0').let { if (i % 2 == 1) it * 2 / 10 + it * 2 % 10 else it } } % 10 == 0

    /** A valid mobile number has 10 digits. */
    fun onMobileNumberChanged(text: String?) {
        formCard?.phoneNumber = text
        // The whole text must be exactly 10 digits. Null, separators or a leading "+" make it
        // invalid.
        isMobileValid = text?.matches(MOBILE_PATTERN) == true
        validateForm()
    }

    fun showExpiryToolTip() {
        expiryToolTip.value = ToolTipModel(text = appContext.getString(StringRes.payu_expiry_tooltip))
        showTransparentOverlay.value = true
    }

    fun showCvvToolTip() {
        cvvToolTip.value = ToolTipModel(text = appContext.getString(StringRes.payu_cvv_tooltip))
        showTransparentOverlay.value = true
    }

    /** Asks the API layer for the EMI amounts of the request's tenures, then tells [onEmiCalculated]. */
    fun calculateEmi(request: CalculateEmiRequest?) {
        // A null request does nothing, and onEmiCalculated is not called.
        request ?: return
        SdkUiInitializer.apiLayer?.calculateEmi(request)
        // This runs on the same thread, straight after the API call returns.
        onEmiCalculated()
    }

    /** Told once the request's tenures hold their EMI amounts. */
    protected open fun onEmiCalculated() {
    }

    /** Drops the selected offer. */
    fun removeOffer() {
        // Both the selected offer and the user-selected offer are cleared.
        InternalConfig.selectedOfferInfo = null
        InternalConfig.setUserSelectedOfferInfo(null)
    }

    companion object {
        private val EXPIRY_PATTERN = Regex("(0[1-9]|1[0-2])/\\d{2}")
        private val MOBILE_PATTERN = Regex("\\d{10}")

        /** The digits of a card number of the scheme; an unknown card may have up to 19. */
        fun cardNumberLength(scheme: CardScheme?): Int = when (scheme) {
            CardScheme.AMEX -> 15
            CardScheme.DINR -> 14
            // 19 is the upper bound for an unknown card. Such a number is still never valid,
            // because validity needs a scheme.
            null -> 19
            else -> 16
        }

        /**
         * A null or unknown scheme takes 3.
         */
        fun cvvLength(scheme: CardScheme?): Int = if (scheme == CardScheme.AMEX) 4 else 3
    }
}
