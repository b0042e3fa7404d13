package com.payu.ui.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.base.models.CardOption
import com.payu.base.models.InternalConfig
import com.payu.base.models.calculateEmi.CalculateEmiRequest
import com.payu.ui.StringRes
import com.payu.ui.model.models.ToolTipModel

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

    /** Sets the pay button and [formUpdated] from the validity of the screen's fields. */
    abstract fun validateForm()

    /** [text] may hold separators; only its digits are kept. */
    fun onCardNumberChanged(text: String?) {
        val digits = text?.filter { it.isDigit() } ?: ""
        formCard?.cardNumber = digits
        isCardNumberValid = digits.length in 12..19
        validateForm()
    }

    fun onCardNumberFocusChanged(hasFocus: Boolean) {
        cardNumberFocused.value = hasFocus
    }

    /** [text] is "MM/YY" once complete. */
    fun onExpiryChanged(text: String?) {
        val parts = text?.split("/")
        formCard?.expiryMonth = parts?.getOrNull(0)
        formCard?.expiryYear = parts?.getOrNull(1)
        isExpiryValid = text?.matches(EXPIRY_PATTERN) == true
        validateForm()
    }

    fun onCvvChanged(text: String?) {
        formCard?.cvv = text
        isCvvValid = (text?.length ?: 0) in 3..4
        validateForm()
    }

    fun onExpiryFocusChanged(hasFocus: Boolean) {
        expiryFocused.value = hasFocus
    }

    fun onCvvFocusChanged(hasFocus: Boolean) {
        cvvFocused.value = hasFocus
    }

    fun onMobileNumberChanged(text: String?) {
        formCard?.phoneNumber = text
    }

    fun showExpiryToolTip() {
        expiryToolTip.value = ToolTipModel(text = appContext.getString(StringRes.payu_expiry_tooltip))
        showTransparentOverlay.value = true
    }

    fun showCvvToolTip() {
        cvvToolTip.value = ToolTipModel(text = appContext.getString(StringRes.payu_cvv_tooltip))
        showTransparentOverlay.value = true
    }

    /**
     * Asks for the EMI amounts of the request's tenures. The API layer offers no EMI calculation,
     * so nothing is asked here.
     */
    fun calculateEmi(request: CalculateEmiRequest?) {
    }

    /** Drops the selected offer. */
    fun removeOffer() {
        InternalConfig.selectedOfferInfo = null
        InternalConfig.setUserSelectedOfferInfo(null)
    }

    companion object {
        private val EXPIRY_PATTERN = Regex("(0[1-9]|1[0-2])/\\d{2}")
    }
}
