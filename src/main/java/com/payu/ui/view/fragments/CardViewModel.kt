package com.payu.ui.view.fragments

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.payu.base.listeners.OnValidateOfferListener
import com.payu.base.models.CardBinInfo
import com.payu.base.models.CardOption
import com.payu.base.models.CardScheme
import com.payu.base.models.CardType
import com.payu.base.models.EMIOption
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SodexoCardOption
import com.payu.ui.LayoutRes
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.Utils
import com.payu.ui.viewmodel.CardFormViewModel
import com.payu.ui.viewmodel.Event

/**
 * The add-card screen's model: the card being entered, its scheme and EMI details, and what the
 * screen shows for them. It takes no arguments; the screen sets the flow through [initiatedFrom].
 */
class CardViewModel(application: Application, params: Map<String, Any?>) : CardFormViewModel(application),
    OnValidateOfferListener {

    /** The flow that opened the screen: "Cards", "Sodexo", "GlobalVault" or "EMI". */
    var initiatedFrom: String = ""
    val cardNumberSeparator: String = " "
    val cardOption = CardOption()
    val sodexoCardOption = SodexoCardOption()
    var selectedEmiOption: EMIOption? = null
    var selectedEmiTenure: String? = null
    var skipCardNumberFocus = false
    var isBankDown = false

    /** Whether a bank-down issuer is flagged on the card field. */
    var showBankDown = true
    var isNameOnCardValid = false

    /** The BIN (the number's first six digits) that the card offers were last validated for. */
    private var offerBin: String? = null

    /** Opened for EMI, or paying by EMI through the switch. */
    val isEmiFlow: Boolean
        get() = initiatedFrom == PaymentType.EMI.name || showEmiTenures.value == true

    override val formCard: CardOption
        get() = cardOption

    val cardScheme = MutableLiveData<CardScheme?>()
    val cardCategory = MutableLiveData<String?>()
    val cardType = MutableLiveData<CardType?>()
    val additionalCharge = MutableLiveData<Double?>()
    val gst = MutableLiveData<Double?>()
    val cardNumberMaxLength = MutableLiveData<Int>()
    val gvCardNumberMaxLength = MutableLiveData<Int>()
    val cvvMaxLength = MutableLiveData<Int>()
    val cardNumberLabel = MutableLiveData<String?>()
    val nameOnCardFocused = MutableLiveData<Boolean>()
    val showNameOnCard = MutableLiveData<Boolean>()
    val isGlobalVault = MutableLiveData<Boolean?>()
    val customNote = MutableLiveData<String?>()
    val payButtonEnabled = MutableLiveData<Boolean>()
    val showPayProgress = MutableLiveData<Event<Boolean>>()
    val clearExpiry = MutableLiveData<Boolean>()
    val resetCardNumberBorder = MutableLiveData<Boolean>()
    val bankDownStatus = MutableLiveData<Boolean?>()
    val paymentOptionError = MutableLiveData<Boolean?>()
    val showSaveCard = MutableLiveData<Boolean?>()
    val isNudgeBackMode = MutableLiveData<Boolean>()
    val dismissBottomSheet = MutableLiveData<Boolean>()
    val progressDialogVisible = MutableLiveData<Boolean>()
    val progressDialogEvent = MutableLiveData<Event<Boolean>>()

    val offerError = MutableLiveData<String?>()
    val offerMessage = MutableLiveData<String?>()
    val offerTextColor = MutableLiveData<Int>()
    val offerSuccessEvent = MutableLiveData<Event<Boolean>>()
    val offerDialogEvent = MutableLiveData<Event<Boolean>>()

    val showEmiSwitch = MutableLiveData<Boolean>()
    val showEmiTenures = MutableLiveData<Boolean>()
    val emiOptionList = MutableLiveData<ArrayList<PaymentOption>?>()
    val selectedTenure = MutableLiveData<String?>()
    val installmentText = MutableLiveData<String?>()
    val resetTenureSelection = MutableLiveData<Boolean?>()
    val emiInstallmentFocused = MutableLiveData<Boolean>()
    val emiNote = MutableLiveData<String?>()
    val emiSummaryText = MutableLiveData<String?>()
    val processingFeeText = MutableLiveData<String?>()
    val emiCashbackText = MutableLiveData<String?>()
    val payableAmount = MutableLiveData<Double?>()

    init {
        // Pay stays off until validateForm finds every required field valid.
        payButtonEnabled.value = false
        // A null scheme gives the default lengths, which hold until BIN info names a scheme.
        cardNumberMaxLength.value = fieldLength(null)
        cvvMaxLength.value = cvvLength(null)
        // A card can be saved into the user's saved options, which need a vault token.
        showSaveCard.value = Utils.getGlobalVaultStoredUserToken(appContext).first != null
    }

    /** The name is checked only where the screen shows it (Sodexo); EMI needs a tenure. */
    override fun validateForm() {
        // A null showNameOnCard counts as hidden, so the name is not required.
        val valid = isCardNumberValid && isExpiryValid && isCvvValid &&
                (showNameOnCard.value != true || isNameOnCardValid) && (!isEmiFlow || selectedEmiOption != null)
        formUpdated.value = valid
        payButtonEnabled.value = valid
    }

    /**
     * A new scheme sets the field lengths, the icon's key and the name field (Sodexo); the EMI switch
     * shows while the card's bank has EMI tenures. A new BIN has the card offers validated.
     */
    override fun onCardBinInfo(binInfo: CardBinInfo?) {
        val scheme = binInfo?.cardScheme
        // Only a change of scheme resets the params and lengths. A first null scheme equals the
        // initial null, so nothing is reset.
        if (scheme != cardScheme.value) {
            // The whole map is replaced, so anything put in otherParams earlier is lost.
            cardOption.otherParams = hashMapOf<String, Any?>("pg" to "cc", "bankCode" to scheme?.name)
            cardNumberMaxLength.value = fieldLength(scheme)
            cvvMaxLength.value = cvvLength(scheme)
            // The Sodexo flow shows the name for any scheme.
            showNameOnCard.value = initiatedFrom == "Sodexo" || scheme == CardScheme.SODEXO
            cardScheme.value = scheme
        }
        val hasEmi = !bankEmiTenures().isNullOrEmpty()
        // The switch is posted only when it changes. The initial null differs from false, so the
        // first call always posts.
        if (showEmiSwitch.value != hasEmi) showEmiSwitch.value = hasEmi
        // The number "411111111111" gives the BIN "411111". There is no BIN without bin info or
        // with fewer than six characters.
        val bin = cardOption.cardNumber?.takeIf { binInfo != null && it.length >= 6 }?.take(6)
        // The same BIN is not validated twice. A null BIN keeps offerBin, so typing the same six
        // digits again after clearing the field sends no new request.
        if (bin != null && bin != offerBin) {
            offerBin = bin
            SdkUiInitializer.apiLayer?.validateOfferDetails(Utils.getCategoryForOffer(PaymentType.CARD.name), bin, binInfo?.bankCode, null, this)
        }
    }

    /** The offer shows with its discount; one that doesn't apply shows its reason on the card field. */
    override fun onValidateOfferResponse(isValidated: Boolean) {
        offerSuccessEvent.value = Event(isValidated)
        offerError.value = if (isValidated) null else InternalConfig.selectedOfferInfo?.failureReason
    }

    /** The number's digits and the spaces between groups of four (Amex: 4-6-5). */
    private fun fieldLength(scheme: CardScheme?): Int =
        cardNumberLength(scheme).let { if (scheme == CardScheme.AMEX) it + 2 else it + (it - 1) / 4 }

    /** The EMI tenures of the card's bank, among the merchant's EMI options. */
    private fun bankEmiTenures(): ArrayList<PaymentOption>? {
        // With no bank code there are no tenures, so the EMI switch hides.
        val bank = cardOption.cardBinInfo?.bankCode ?: return null
        // Only the first EMI mode is searched. Its bank is found by the "bankCode" in its
        // otherParams.
        return SdkUiInitializer.apiLayer?.getPaymentModes()?.firstOrNull { it.type == PaymentType.EMI }?.optionDetail
            ?.firstOrNull { Utils.getValueFromPaymentOption("bankCode", it.otherParams as? Map<*, *>) == bank }?.optionList
    }

    /** Checks the entered number again, e.g. after the offers changed. */
    fun recheckCardNumber() {
        // The stored number goes through the same path as typed text.
        onCardNumberChanged(cardOption.cardNumber)
    }

    fun fetchEmiTenures() {
        emiOptionList.value = bankEmiTenures()
    }

    fun onEmiSwitchChanged(isChecked: Boolean) {
        showEmiTenures.value = isChecked
        validateForm()
    }

    /** A tenure picked in the sheet: it becomes the selected one with its charge, and the sheet closes. */
    fun setEmiDetails(emiOption: EMIOption?, cardNumber: String?, bankCode: String?) {
        selectedEmiOption = emiOption
        // The label follows the tenure sheet's rows: the bank name, else the subtext.
        selectedTenure.value = emiOption?.bankName ?: emiOption?.subText
        additionalCharge.value = emiOption?.additionalCharge
        gst.value = emiOption?.gst
        dismissBottomSheet.value = true
        validateForm()
    }

    fun updateSelectedTenure(tenure: String?) {
        selectedEmiTenure = tenure
        installmentText.value = tenure
    }

    fun clearEmiSelection() {
        // In the EMI flow, clearing the tenure turns pay off again.
        selectedEmiOption = null
        resetTenureSelection.value = true
        additionalCharge.value = null
        gst.value = null
        validateForm()
    }

    /** The EMI amounts include the applied offers, so they are calculated again. */
    fun updateOfferApplied(applied: Boolean) {
        calculateEmiEvent.value = Event(true)
    }

    fun getEmiTenureList(): List<PaymentOption>? = emiOptionList.value

    /** Opens the save-card nudge from the pay button, where it offers to save and pay. */
    fun showSaveCardNudge() {
        isNudgeBackMode.value = false
        bottomSheetLayout.value = LayoutRes.save_card_nudge_bottomsheet
    }

    fun closeBottomSheet() {
        dismissBottomSheet.value = true
    }

    /** Leaving the nudge through "save card and pay" saves the card. */
    fun updateSaveCardNudge(show: Boolean) {
        if (!show) {
            // This model only ever sets saving on. Nothing here turns it off.
            cardOption.setShouldSaveCard(true)
        }
        // The sheet closes only when the nudge is left.
        dismissBottomSheet.value = !show
    }

    /** A Sodexo card pays with its own option, filled from the entered card. */
    fun prepareSodexoPayment(option: SodexoCardOption) {
        option.paymentType = PaymentType.SODEXO
        // The fields are copied at the moment of the call, so later edits to the card do not reach
        // the option.
        option.cardNumber = cardOption.cardNumber
        option.expiryMonth = cardOption.expiryMonth
        option.expiryYear = cardOption.expiryYear
        option.cvv = cardOption.cvv
        option.nameOnCard = cardOption.nameOnCard
    }

    fun prepareCardPayment(option: CardOption) {
        option.paymentType = PaymentType.CARD
    }

    /** The payment params carry no standing instruction, so a card payment has none. */
    fun getSiParams(): SiParams? = null

    /** The result goes to the checkout's result listener; the spinner stops once it is made. */
    fun makePayment(option: PaymentOption) {
        SdkUiInitializer.apiLayer?.makePayment(option)
        // The spinner stops even when there is no api layer and so no payment is made.
        showPayProgress.value = Event(false)
    }
}

/**
 * The standing-instruction details of a card payment; the screen adds the card's category and
 * type.
 */
class SiParams {
    private var ccCategory: String? = null
    private var ccCardType: String? = null

    fun setCcCategory(category: String?) {
        ccCategory = category
    }

    fun setCcCardType(cardType: String?) {
        ccCardType = cardType
    }
}
