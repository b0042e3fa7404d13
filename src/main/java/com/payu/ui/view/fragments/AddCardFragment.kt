/*
 * Runs the card entry screen: it binds the card number, expiry, CVV, name, mobile and save-card
 * views and forwards text, focus, click and switch changes to a fragment-scoped CardViewModel,
 * whose LiveData is rendered back onto those views. Offer and amount state lives in an
 * activity-scoped OfferViewModel, which is given recomputed amounts whenever gst, offers or the
 * payable amount change. onCreateView must bind views, create cardViewModel and attach the text
 * watchers before calling observeLiveData, because the watchers and observers dereference the view
 * model. The view model requests the EMI tenure and save-card nudge bottom sheets, which are shown
 * here and wired in getInflatedView. Payment ends in makePayment, which takes a Sodexo, plain card
 * or EMI tenure path.
 */
package com.payu.ui.view.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.nfc.NfcAdapter
import android.os.Bundle
import android.text.InputFilter
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.models.CardBinInfo
import com.payu.base.models.CardScheme
import com.payu.base.models.CardType
import com.payu.base.models.EMIOption
import com.payu.base.models.ImageDetails
import com.payu.base.models.ImageParam
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.base.models.calculateEmi.CalculateEmiRequest
import com.payu.cardscanner.PayU
import com.payu.cardscanner.callbacks.PayUCardListener
import com.payu.nfc.NfcHelper
import com.payu.nfc.interfaces.NfcCardListener
import com.payu.nfc.model.NfcCardData
import com.payu.ui.ColorRes
import com.payu.ui.DrawableIds
import com.payu.ui.LayoutRes
import com.payu.ui.SdkUiInitializer
import com.payu.ui.StringRes
import com.payu.ui.ViewIds
import com.payu.ui.model.adapters.EmiTenuresAdapter
import com.payu.ui.model.managers.NetworkManager
import com.payu.ui.model.managers.OfferFilterManager
import com.payu.ui.model.models.ToolTipModel
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.ImageViewUtils
import com.payu.ui.model.utils.MultipleClickHandler
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.model.widgets.MonitoringEditText
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.view.CardTextWatcher
import com.payu.ui.view.customViews.OfferAppliedDialog
import com.payu.ui.viewmodel.Event
import com.payu.ui.viewmodel.OfferViewModel
import com.payu.ui.viewmodel.ViewModelFactory
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet

/**
 * Implements the listener interfaces itself, so one onClick, onCheckedChanged and onFocusChange
 * dispatch on view id for every bound widget, while CardFieldListener and OnMonitorListener
 * receive edits from the text watchers and paste events from the card number fields.
 */
class AddCardFragment : Fragment(), CardFieldListener, View.OnClickListener,
    CompoundButton.OnCheckedChangeListener, View.OnFocusChangeListener,
    RoundedCornerBottomSheet.OnBottomSheetListener, MonitoringEditText.OnMonitorListener {
    val logTag: String = "AddCardFragment"

    /**
     * Grouping value given to the card number CardTextWatcher, together with the first character
     * of the view model's cardNumberSeparator.
     */
    val cardNumberGroupSize = 5

    /**
     * Expiry watcher settings; NFC filling writes the same month-slash-year shape by building the
     * string with '/' directly.
     */
    val expiryGroupLength = 3
    val expirySeparator = '/'
    /**
     * Defaults used until the view model first emits; updateGst, onOfferApplied and onOfferSuccess
     * pass both values to OfferViewModel.updateAmountDetails.
     */
    var additionalCharge: Double? = 0.0
    var gst: Double? = 0.0
    /**
     * Entry point read from the arguments, "Cards" when absent; it picks the Sodexo, GlobalVault
     * or plain card setup in onCreateView and the L3 or L4 screen name.
     */
    var initiatedFrom = "Cards"

    /**
     * Fade length in milliseconds for showing and hiding the name-on-card row.
     */
    val animationDuration: Long = 500

    var cardViewModel: CardViewModel? = null
    var offerViewModel : OfferViewModel? = null
    /**
     * Mirrors isNudgeBackMode; setupNudgeButtons reads it to choose between a single Back button
     * and the save-and-pay buttons.
     */
    private var isBackMode: Boolean = false
    /**
     * Tracks the EMI switch; EMI calculation requests from onCalculateEmiEvent and
     * onCalculateEmiRequest are dropped while it is false.
     */
    var isEmiSwitchChecked = false
    /**
     * Set when the name-on-card fade-out starts, so further hide emissions do not start a second
     * fade.
     */
    var isAnimating = false
    var cardNumberEditText: MonitoringEditText? = null
    var bajajCardNumberEditText: EditText? = null
    var cardNumberLayout: ConstraintLayout? =
        null
    var gvCardEditText: MonitoringEditText? = null
    var emiSwitch : SwitchCompat? = null
    var emiSwitchGroup : Group? = null
    var cvvLayout: ConstraintLayout? =
        null
    var cvvEditText: EditText? = null
    var cvvToolTipIcon: ImageView? = null
    var issuerImage: ImageView? = null
    var cameraIcon: ImageView? = null
    var expiryEditText: EditText? = null
    var expiryLayout: ConstraintLayout? = null
    var expiryToolTipIcon: ImageView? = null
    var expiryErrorText: TextView? = null
    var cvvErrorText: TextView? = null
    var offerText: TextView? = null
    var payButton: Button? = null
    var payButtonLayout: ConstraintLayout? =
        null
    var payProgressBar: ProgressBar? = null
    var addNewCardText: TextView? = null
    var nfcIcon: ImageView? = null
    var transparentView : View? = null
    var addCardLayout: ConstraintLayout? = null
    var keyboardListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    var scrollView: NestedScrollView? = null
    var emiInstallmentLayout: ConstraintLayout? =
        null
    var emiTenuresLayout: ConstraintLayout? =
        null
    var cardNumberLabel: TextView? = null
    var nameOnCardEditText: EditText? = null
    var nameOnCardLayout: ConstraintLayout? =
        null
    var mobileNumberEditText: EditText? = null
    var changeOfferLayout: ConstraintLayout? =
        null
    var totalAmountText: TextView? = null
    var offerTitleText: TextView? = null
    var offerDiscountText: TextView? = null
    var offerDetailsText: TextView? = null
    var removeOfferButton: TextView? = null
    var selectInstallmentText: TextView? = null
    var emiInterestText: TextView? = null
    var noCostEmiText: TextView? = null
    var emiCashbackText: TextView? = null
    var amountText: TextView? = null

    var switchSaveCardLayout: ConstraintLayout? =
        null

    var saveCardCheckBox: CheckBox? = null
    var paymentOption: PaymentOption? = null
    /**
     * Rebuilt from emiOptionList; feeds the tenure adapter in getInflatedView and
     * OfferFilterManager when the EMI switch toggles.
     */
    private var emiOptions : ArrayList<PaymentOption>? = null
    var emiTenuresAdapter: EmiTenuresAdapter? = null
    var gvIssuerIcon : ImageView? = null
    var last4DigitsText : TextView? = null
    var nameOnCardRow : View? = null

    /**
     * Built in setupTextWatchers; each watcher reports back through onFieldTextChanged with its
     * field's view id.
     */
    var cardNumberWatcher: CardTextWatcher? = null
    var expiryWatcher: CardTextWatcher? = null
    var cvvWatcher: CardTextWatcher? = null
    var nameOnCardWatcher: CardTextWatcher? = null
    var mobileNumberWatcher: CardTextWatcher? = null
    var bajajCardNumberWatcher: CardTextWatcher? = null
    var emiSummaryLayout: ConstraintLayout? = null
    var emiSummaryTitle: TextView? = null
    var emiSummaryProcessingFeeLayout : ConstraintLayout? = null
    var emiSummaryProcessingFeeTitle : TextView? = null
    var siSummaryLayout: ConstraintLayout? = null
    var siSummaryTitle: TextView? = null
    var savedCardNudgeIcon: ImageView? = null
    var saveCardNudgePayButton: Button? = null

    var continueWithoutSavingText: TextView? = null

    /**
     * Holds only the most recently shown sheet; showBottomSheet replaces it and hideBottomSheet
     * dismisses this one.
     */
    var bottomSheet: RoundedCornerBottomSheet? = null

    var consentText: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are optional; without initiated_from the default stays, and a null
        // paymentOption skips the issuer image fetch and the last-four label.
        arguments?.apply {
            if (this.get("initiated_from") != null) {
                initiatedFrom = getString("initiated_from").toString()
            }

            paymentOption = this.getParcelable("paymentOption")
        }
        NfcAdapter.getDefaultAdapter(activity)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(LayoutRes.add_card_layout, container, false)
        consentText = view.findViewById(ViewIds.tv_consent_text)
        cardNumberEditText = view.findViewById(ViewIds.et_add_card)
        bajajCardNumberEditText = view.findViewById(ViewIds.et_bajaj_card_no)
        cardNumberLayout = view.findViewById(ViewIds.rlCardNumber)
        cvvLayout = view.findViewById(ViewIds.rlCvv)
        expiryEditText = view.findViewById(ViewIds.etExpiry)
        nameOnCardEditText = view.findViewById(ViewIds.etNameOnCard)
        expiryLayout = view.findViewById(ViewIds.rlExpiry)
        saveCardCheckBox = view.findViewById(ViewIds.switchSaveCard)
        emiSwitch = view.findViewById(ViewIds.switchEmiLayout)
        cvvEditText = view.findViewById(ViewIds.etCvv)
        cvvToolTipIcon = view.findViewById(ViewIds.ivToolTipCvv)
        issuerImage = view.findViewById(ViewIds.iv_issuer_image)
        cameraIcon = view.findViewById(ViewIds.iv_camera_image)
        cameraIcon?.setOnClickListener(this)

        expiryToolTipIcon = view.findViewById(ViewIds.ivToolTipExpiry)
        expiryErrorText = view.findViewById(ViewIds.tvErrorExpiry)
        cvvErrorText = view.findViewById(ViewIds.tvErrorCvv)
        offerText = view.findViewById(ViewIds.tvOfferText)
        addNewCardText = view.findViewById(ViewIds.tvAddNewCard)
        payButtonLayout = view.findViewById(ViewIds.payButtonLayout)
        payButton = payButtonLayout?.findViewById(ViewIds.btnPay)
        payProgressBar = payButtonLayout?.findViewById(ViewIds.cpbProgressBarBtn)
        transparentView = view.findViewById(ViewIds.transparentView)
        addCardLayout = view.findViewById(ViewIds.llAddCard)
        scrollView = view.findViewById(ViewIds.scrollViewAddCard)
        emiInstallmentLayout = view.findViewById(ViewIds.rlEmiInstallment)
        emiTenuresLayout = view.findViewById(ViewIds.rlEmiTenuresLayout)
        cardNumberLabel = view.findViewById(ViewIds.tvCardNumberLabel)
        mobileNumberEditText = view.findViewById(ViewIds.etMobileNumber)
        // Prefills the phone from the payment params; this runs before setupTextWatchers attaches
        // mobileNumberWatcher, so the prefill is not reported to onMobileNumberChanged.
        mobileNumberEditText?.setText(SdkUiInitializer.apiLayer?.getPayUPaymentParams()?.phone)
        nameOnCardLayout = view.findViewById(ViewIds.llNameOnCard)
        siSummaryTitle = view.findViewById(ViewIds.tv_si_summary_title)
        siSummaryLayout = view.findViewById(ViewIds.siSummary)
        offerTitleText = view.findViewById(ViewIds.tvOfferTitle)
        offerDetailsText = view.findViewById(ViewIds.tvOfferDetails)
        offerDiscountText = view.findViewById(ViewIds.tvOfferDisc)
        removeOfferButton = view.findViewById(ViewIds.tvRemoveOfferButton)
        changeOfferLayout = view.findViewById(ViewIds.changeOfferOption)
        totalAmountText = view.findViewById(ViewIds.tvTotalAmountDisplay)
        switchSaveCardLayout = view.findViewById(ViewIds.rlSwitchSaveCard)
        selectInstallmentText = view.findViewById(ViewIds.tvSelectInstallment)
        emiInterestText = view.findViewById(ViewIds.tvEmiInterest)
        noCostEmiText = view.findViewById(ViewIds.tvNoCostEmi)
        emiSummaryLayout = view.findViewById(ViewIds.emiSummary)
        emiSummaryProcessingFeeLayout = view.findViewById(ViewIds.emiSummaryProcessingFee)
        emiSummaryTitle = emiSummaryLayout?.findViewById(ViewIds.tv_emi_summary_title)
        emiSummaryProcessingFeeTitle = emiSummaryProcessingFeeLayout?.findViewById(ViewIds.tv_emi_summary_title)
        emiCashbackText = view.findViewById(ViewIds.tvEmiCashBackText)
        removeOfferButton?.setOnClickListener(this)
        transparentView?.setOnClickListener(this)
        payButton?.setOnClickListener(this)
        expiryToolTipIcon?.setOnClickListener(this)
        cvvToolTipIcon?.setOnClickListener(this)
        // Focus events from the card fields all land in onFocusChange, which dispatches on view
        // id.
        cardNumberEditText?.onFocusChangeListener = this
        mobileNumberEditText?.onFocusChangeListener = this
        bajajCardNumberEditText?.onFocusChangeListener = this
        cardNumberEditText?.setOnMonitorListener(this)
        expiryEditText?.onFocusChangeListener = this
        cvvEditText?.onFocusChangeListener = this
        nameOnCardEditText?.onFocusChangeListener = this
        saveCardCheckBox?.setOnCheckedChangeListener(this)
        emiSwitch?.setOnCheckedChangeListener(this)
        emiInstallmentLayout?.setOnClickListener(this)
        nameOnCardRow = view.findViewById(ViewIds.rlNameOnCard)
        // The pay button takes the configured primary and text colours, falling back to the SDK
        // primary colour resource.
        ViewUtils.updateBackgroundColor(
            requireContext(),
            payButton,
            SdkUiInitializer.apiLayer?.getConfig()?.getPrimaryColor(),
            ColorRes.one_payu_colorPrimary
        )
        ViewUtils.updateButtonTextColor(
            payButton,
            SdkUiInitializer.apiLayer?.getConfig()?.getBaseTextColor()
        )
        gvCardEditText = view.findViewById(ViewIds.etAddCardGv)
        last4DigitsText = view.findViewById(ViewIds.last4digitCards)
        // Only a saved card number longer than four characters fills the label; for a 16-character
        // number, substring(12, 16) takes the final four characters.
        val cardNoLength = (paymentOption as? SavedCardOption)?.cardNumber?.length ?: 0
        if (cardNoLength > 4) {
            val last4 = (paymentOption as? SavedCardOption)?.cardNumber
                ?.substring(cardNoLength - 4, cardNoLength)
            last4DigitsText?.text = last4
        }
        gvIssuerIcon = view.findViewById(ViewIds.iv_issuer_image_gv)
        gvCardEditText?.onFocusChangeListener = this
        gvCardEditText?.setOnMonitorListener(this)
        emiSwitchGroup = view.findViewById(ViewIds.rlSwitchEmi)
        savedCardNudgeIcon = view.findViewById(ViewIds.ivSavedCardNudge)
        savedCardNudgeIcon?.setOnClickListener(this)
        // Scanning needs the optional card scanner library at runtime; without it the camera icon
        // is hidden, and onClick checks again before opening the scanner.
        if (!Utils.isSdkAvailable("com.payu.cardscanner.PayU")) {
            cameraIcon?.visibility = View.GONE
        }
        // The issuer image for the passed option is fetched through the API layer, with the cards
        // placeholder drawn on failure.
        val imageParam = paymentOption?.let {
            ImageParam(
                paymentOption = it,
                showFailureImage = true,
                failureDrawableId = DrawableIds.payu_cards_placeholder
            )
        }
        imageParam?.let {
            SdkUiInitializer.apiLayer?.getImageForPaymentOption(it, PaymentOptionImageListener(this))
        }

        if (initiatedFrom == "GlobalVault") {
            last4DigitsText?.visibility = View.VISIBLE
        }
        offerDetailsText?.setOnClickListener(this)

        nfcIcon = view.findViewById(ViewIds.iv_nfc_image)
        nfcIcon?.setOnClickListener(this)
        // NFC entry starts hidden; onNfcClicked is reached only through this icon's click.
        nfcIcon?.visibility = View.GONE
        // Scoped to the hosting activity, so this view model is shared with other fragments of
        // that activity; a fragment without an activity throws here.
        offerViewModel =
            activity?.let { ViewModelProvider(it).get(OfferViewModel::class.java) }
                ?: throw Exception("Invalid Activity")

        val factoryParams = HashMap<String, Any>()
        // On the first view this runs before cardViewModel is assigned, so only the view focus and
        // soft keyboard take effect here, not the view model focus update.
        focusAndShowKeyboard(cardNumberEditText)
        focusAndShowKeyboard(gvCardEditText)

        // Scoped to this fragment, so the view model outlives configuration changes but not the
        // fragment itself.
        cardViewModel = ViewModelProvider(
            this,
            ViewModelFactory(requireActivity().application, factoryParams)
        ).get(CardViewModel::class.java)

        // Configures by entry point: Sodexo reveals name on card, GlobalVault switches to the
        // vault number field through setGvValue, and anything else clears the vault flag; each
        // branch picks the custom note for its payment type, which setSiSummary shows.
        cardViewModel?.let { viewModel ->
            viewModel.initiatedFrom = initiatedFrom
            if (viewModel.initiatedFrom.isNotEmpty() && viewModel.initiatedFrom == "Sodexo") {
                viewModel.showNameOnCard.value = true
                viewModel.customNote.value = Utils.getCustomeNoteDetails(
                    PaymentType.SODEXO,
                    SdkUiInitializer.apiLayer?.getConfig()?.getCustomNoteDetails()
                )
            } else if (viewModel.initiatedFrom.isNotEmpty() && viewModel.initiatedFrom == "GlobalVault") {
                viewModel.isGlobalVault.value = true
                viewModel.customNote.value = Utils.getCustomeNoteDetails(
                    PaymentType.CARD,
                    SdkUiInitializer.apiLayer?.getConfig()?.getCustomNoteDetails()
                )
            } else {
                viewModel.isGlobalVault.value = false
                viewModel.customNote.value = Utils.getCustomeNoteDetails(
                    PaymentType.CARD,
                    SdkUiInitializer.apiLayer?.getConfig()?.getCustomNoteDetails()
                )
            }
        }
        // Defaults: a plain card takes its save flag from the checkbox at pay time, while a Sodexo
        // card is saved unless the save switch is turned off.
        cardViewModel?.cardOption?.setShouldSaveCard(false)
        cardViewModel?.sodexoCardOption?.setShouldSaveCard(true)
        // EMI entry is named one level deeper, "L4 EMI", while other entries become "L3 Cards",
        // "L3 Sodexo" and so on.
        if (initiatedFrom == PaymentType.EMI.name) {
            offerViewModel?.setScreenName("L4 " + initiatedFrom)
        } else {
            offerViewModel?.setScreenName("L3 " + initiatedFrom)
        }
        // Only the field passed here is bound as the number watcher's own field; GlobalVault
        // passes the vault field instead of the regular one.
        if (initiatedFrom == "GlobalVault")
            setupTextWatchers(gvCardEditText) else setupTextWatchers(cardNumberEditText)
        // Observers start last, after the view model and watchers exist, since most handlers
        // dereference cardViewModel or the bound views.
        observeLiveData()
        return view
    }

    /**
     * Must run after cardViewModel is assigned, because the number watcher reads its separator
     * with !!. The one cardNumberWatcher instance is added to both the regular and vault number
     * fields, while every other field gets its own watcher.
     */
    fun setupTextWatchers(editText: MonitoringEditText?) {
        cardNumberWatcher =
            CardTextWatcher(editText, cardNumberGroupSize, cardViewModel!!.cardNumberSeparator[0], this)
        expiryWatcher = CardTextWatcher(expiryEditText, expiryGroupLength, expirySeparator, this)
        // Plain fields: no grouping separator
        cvvWatcher = CardTextWatcher(cvvEditText, 6, '\u0000', this)
        nameOnCardWatcher =
            CardTextWatcher(nameOnCardEditText, 6, '\u0000', this)
        mobileNumberWatcher =
            CardTextWatcher(mobileNumberEditText, 6, '\u0000', this)
        bajajCardNumberWatcher =
            CardTextWatcher(
                bajajCardNumberEditText,
                6,
                '\u0000',
                this
            )

        cardNumberEditText?.addTextChangedListener(cardNumberWatcher)
        expiryEditText?.addTextChangedListener(expiryWatcher)
        cvvEditText?.addTextChangedListener(cvvWatcher)
        nameOnCardEditText?.addTextChangedListener(nameOnCardWatcher)
        mobileNumberEditText?.addTextChangedListener(mobileNumberWatcher)
        bajajCardNumberEditText?.addTextChangedListener(bajajCardNumberWatcher)
        gvCardEditText?.addTextChangedListener(cardNumberWatcher)
    }

    /**
     * Gives the field focus, reports card number focus to the view model when it exists, then
     * raises the soft keyboard for that view.
     */
    fun focusAndShowKeyboard(receiver: View?) {
        receiver?.requestFocus()
        cardViewModel?.onCardNumberFocusChanged(true)
        receiver?.let { ViewUtils.showSoftKeyboard(it) }
    }

    /**
     * With NFC off the user is sent to the system NFC settings; with it on a card read starts, and
     * its callback fills card number and expiry. The page opening and every outcome are logged
     * through AnalyticsUtils.
     */
    fun onNfcClicked() {
        val isNfcEnabled = NfcHelper.isNfcEnabled(activity)
        ViewUtils.hideSoftKeyboard(activity)

        if (!isNfcEnabled) {
            NfcHelper.openNfcSettings(activity)
        } else {
            AnalyticsUtils.logNFCImpression(activity as Context, "NFC Page Opened")
            NfcHelper.readCard(activity, object : NfcCardListener {
                override fun onCardRead(data: Any?) {
                    // Only NfcCardData results are used; any other payload is logged as a read
                    // failure.
                    if (data is NfcCardData) {
                        val number = data.cardNumber
                        val expiryMonth = data.expiryMonth
                        val expiryYearData = data.expiryYear
                        // Keep the last two digits of a four-digit year
                        val expiryYear =
                            if ((expiryYearData?.length ?: 0) == 4) data.expiryYear!!.substring(2, 4) else ""
                        // Empty values leave fields untouched. setText runs the attached watchers,
                        // so read values go through onFieldTextChanged exactly like typed input.
                        if (number.isNotEmpty()) {
                            cardNumberEditText?.setText(number)
                        }
                        if (expiryMonth.isNotEmpty() && expiryYear.isNotEmpty()) {
                            expiryEditText?.setText("$expiryMonth/$expiryYear")
                        }
                        AnalyticsUtils.logNFCImpression(
                            activity as Context,
                            "NFC Card Details Filled"
                        )
                    } else {
                        AnalyticsUtils.logNFCImpression(
                            activity as Context,
                            "NFC Card Read Failure"
                        )
                    }
                }

                override fun onError(code: Int, message: String?) {
                    AnalyticsUtils.logNFCImpression(activity as Context, "NFC Card Read Failure")
                }
            })
        }
    }

    /**
     * Each view model stream is bound to one render method with viewLifecycleOwner, so observers
     * detach when the view is destroyed and are added again when onCreateView runs once more.
     */
    fun observeLiveData() {
        cardViewModel?.cardScheme?.observe(viewLifecycleOwner, ::setCardScheme)
        // additionalCharge is cached so later amount updates can reuse it.
        cardViewModel?.additionalCharge?.observe(viewLifecycleOwner) { additionalCharge = it }
        // The gst is cached as well and passed on as the tax part of the amount details.
        cardViewModel?.gst?.observe(viewLifecycleOwner, ::updateGst)
        cardViewModel?.cardNumberMaxLength?.observe(viewLifecycleOwner, ::setCardNumberFilter)
        cardViewModel?.cvvMaxLength?.observe(viewLifecycleOwner, ::setCvvFilter)
        cardViewModel?.emiOptionList?.observe(viewLifecycleOwner, ::setEmiOptions)
        cardViewModel?.offerError?.observe(viewLifecycleOwner, ::setOfferText)
        cardViewModel?.offerMessage?.observe(viewLifecycleOwner, ::setOfferMessage)
        cardViewModel?.customNote?.observe(viewLifecycleOwner, ::setSiSummary)
        cardViewModel?.expiryError?.observe(viewLifecycleOwner, ::setExpiryErrorVisibility)
        cardViewModel?.cvvError?.observe(viewLifecycleOwner, ::setCvvErrorVisibility)
        cardViewModel?.bankDownStatus?.observe(viewLifecycleOwner, ::onBankDown)
        cardViewModel?.cardNumberFocused?.observe(viewLifecycleOwner, ::setCardNumberFocused)
        cardViewModel?.nameOnCardFocused?.observe(viewLifecycleOwner, ::setNameOnCardFocused)
        cardViewModel?.expiryFocused?.observe(viewLifecycleOwner, ::setExpiryFocused)
        cardViewModel?.cvvFocused?.observe(viewLifecycleOwner, ::setCvvFocused)
        cardViewModel?.payButtonEnabled?.observe(viewLifecycleOwner, ::setPayButtonEnabled)
        cardViewModel?.clearExpiry?.observe(viewLifecycleOwner, ::clearExpiry)
        cardViewModel?.offerTextColor?.observe(viewLifecycleOwner, ::setOfferTextColor)
        cardViewModel?.showTransparentOverlay?.observe(viewLifecycleOwner, ::setKeyboardListenerVisibility)
        cardViewModel?.expiryToolTip?.observe(viewLifecycleOwner, ::setShowTextToolTip)
        cardViewModel?.cvvToolTip?.observe(viewLifecycleOwner, ::setShowImageToolTip)
        cardViewModel?.hideToolTip?.observe(viewLifecycleOwner, ::setTooltipHide)
        cardViewModel?.cardNumberLabel?.observe(viewLifecycleOwner, ::setCardNumberLabel)
        cardViewModel?.bottomSheetLayout?.observe(viewLifecycleOwner, ::showBottomSheet)
        cardViewModel?.dismissBottomSheet?.observe(viewLifecycleOwner, ::hideBottomSheet)
        cardViewModel?.installmentText?.observe(viewLifecycleOwner, ::setEmiTenuresTitle)
        cardViewModel?.emiNote?.observe(viewLifecycleOwner) { }
        cardViewModel?.resetTenureSelection?.observe(viewLifecycleOwner, ::resetSelectedTenure)
        cardViewModel?.showEmiInterest?.observe(viewLifecycleOwner, ::setEmiTotalVisibility)
        cardViewModel?.emiInterestText?.observe(viewLifecycleOwner, ::setEmiTotalText)
        cardViewModel?.emiInstallmentFocused?.observe(viewLifecycleOwner, ::setEmiInstallmentFocused)
        cardViewModel?.hideKeyboard?.observe(viewLifecycleOwner, ::hideKeyboardIfNeeded)
        cardViewModel?.cardCategory?.observe(viewLifecycleOwner, ::setCardCategory)
        cardViewModel?.cardType?.observe(viewLifecycleOwner, ::setCardType)
        cardViewModel?.showConsentText?.observe(viewLifecycleOwner, ::setConsentTextVisible)
        cardViewModel?.showNameOnCard?.observe(viewLifecycleOwner, ::setNameOnCardVisibility)
        cardViewModel?.progressDialogVisible?.observe(viewLifecycleOwner, ::setProgressDialogVisibility)
        cardViewModel?.progressDialogEvent?.observe(viewLifecycleOwner, ::onProgressDialogEvent)
        cardViewModel?.resetCardNumberBorder?.observe(viewLifecycleOwner, ::updateCardBorders)
        cardViewModel?.clearCvvFocus?.observe(viewLifecycleOwner, ::setKeyboardVisibility)
        cardViewModel?.focusCvv?.observe(viewLifecycleOwner, ::requestCvvFocus)
        // showChangeOffer carries an Event; only content not yet consumed reaches
        // setChangeOfferVisibility.
        offerViewModel?.showChangeOffer?.observe(viewLifecycleOwner) { it.getContentIfNotHandled()?.let(::setChangeOfferVisibility) }
        offerViewModel?.offerApplied?.observe(viewLifecycleOwner, ::onOfferApplied)
        cardViewModel?.formUpdated?.observe(viewLifecycleOwner) { }
        cardViewModel?.gvCardNumberMaxLength?.observe(viewLifecycleOwner, ::setGvCardNumberFilter)
        cardViewModel?.isGlobalVault?.observe(viewLifecycleOwner, ::setGvValue)
        cardViewModel?.showEmiSwitch?.observe(viewLifecycleOwner, ::setEmiSwitchVisibility)
        cardViewModel?.paymentOptionError?.observe(viewLifecycleOwner, ::showPaymentOptionError)
        cardViewModel?.showEmiTenures?.observe(viewLifecycleOwner, ::setEmiTenuresVisibility)
        cardViewModel?.selectedTenure?.observe(viewLifecycleOwner, ::onSelectedTenureChanged)
        cardViewModel?.offerSuccessEvent?.observe(viewLifecycleOwner, ::onOfferSuccess)
        cardViewModel?.offerDialogEvent?.observe(viewLifecycleOwner, ::onOfferDialogEvent)
        cardViewModel?.offerFailureEvent?.observe(viewLifecycleOwner, ::setShowSnakBarEventOfferError)
        cardViewModel?.showSaveCard?.observe(viewLifecycleOwner, ::setSaveCardVisibility)
        cardViewModel?.isNudgeBackMode?.observe(viewLifecycleOwner, ::setBackMode)
        cardViewModel?.calculateEmiEvent?.observe(viewLifecycleOwner, ::onCalculateEmiEvent)
        cardViewModel?.showTenureRevisit?.observe(viewLifecycleOwner, ::showTenureRevisitMessage)
        cardViewModel?.calculateEmiRequest?.observe(viewLifecycleOwner, ::onCalculateEmiRequest)
        cardViewModel?.showNoCostEmi?.observe(viewLifecycleOwner, ::setNoCostEmiVisisbility)
        cardViewModel?.emiSummaryText?.observe(viewLifecycleOwner, ::setEmiSummaryTitle)
        cardViewModel?.processingFeeText?.observe(viewLifecycleOwner, ::setEmiProcessingFeeText)
        cardViewModel?.emiCashbackText?.observe(viewLifecycleOwner, ::setEmiCashBackText)
        offerViewModel?.revalidateCard?.observe(viewLifecycleOwner, ::onRevalidateCard)
        cardViewModel?.payableAmount?.observe(viewLifecycleOwner, ::updatePayableAmount)
        cardViewModel?.showPayProgress?.observe(viewLifecycleOwner, ::setSpinner)
    }

    /**
     * Caches gst and recomputes amounts. With an instant discount selected the amount is the
     * payment amount minus the discount, e.g. "1000" and 150.0 give 850.0, sent with the last flag
     * true; without one, a null amount and false are sent.
     */
    fun updateGst(gst: Double?) {
        this.gst = gst
        if (InternalConfig.getSelectedOfferInfo()?.totalInstantDiscount != null) {
            val discountedAmount = SdkUiInitializer.apiLayer?.getPayUPaymentParams()?.amount?.let {
                it.toDouble() - InternalConfig.getSelectedOfferInfo()?.totalInstantDiscount!!
            }
            offerViewModel?.updateAmountDetails(discountedAmount, additionalCharge, gst, false, true)
        } else {
            offerViewModel?.updateAmountDetails(null, additionalCharge, gst, false, false)
        }
    }

    /**
     * Rebuilds the list on each emission, and a null list yields an empty one. Every element must
     * be an EMIOption or the cast throws; what its clone() returns is stored.
     */
    fun setEmiOptions(list: ArrayList<PaymentOption>?) {
        emiOptions = ArrayList()
        list?.forEach { option ->
            emiOptions?.add((option as EMIOption).clone() as EMIOption)
        }
    }

    /**
     * A non-empty message resets the number row's border drawable and shows the text; null or
     * empty hides it. Focus returns to the number field only when the view model exists and
     * skipCardNumberFocus is false.
     */
    fun setOfferMessage(message: String?) {
        if (!message.isNullOrEmpty()) {
            cardNumberLayout?.setBackgroundResource(DrawableIds.payu_rounded_corner_image_for_edittext)
            offerText?.text = message
            offerText?.visibility = View.VISIBLE
        } else {
            offerText?.visibility = View.GONE
        }
        cardNumberEditText?.let {
            if (cardViewModel?.skipCardNumberFocus == false) {
                it.requestFocus()
            }
        }
    }

    /**
     * Non-empty text shows the summary; empty text leaves its current visibility as it is.
     */
    fun setSiSummary(text: String?) {
        if (!text.isNullOrEmpty()) {
            siSummaryLayout?.visibility = View.VISIBLE
            siSummaryTitle?.text = text
        }
    }

    /**
     * A focused field gets the configured primary colour as its stroke; an unfocused one goes back
     * to ViewUtils' default stroke.
     */
    fun setCardNumberFocused(isFocused: Boolean) {
        if (isFocused) {
            ViewUtils.updateStrokeColor(
                requireContext(),
                cardNumberLayout,
                SdkUiInitializer.apiLayer?.getConfig()?.getPrimaryColor(),
                ColorRes.one_payu_colorPrimary
            )
        } else {
            ViewUtils.updateStrokeColor(requireContext(), cardNumberLayout)
        }
    }

    fun setNameOnCardFocused(isFocused: Boolean) {
        if (isFocused) {
            ViewUtils.updateStrokeColor(
                requireContext(),
                nameOnCardRow,
                SdkUiInitializer.apiLayer?.getConfig()?.getPrimaryColor(),
                ColorRes.one_payu_colorPrimary
            )
        } else {
            ViewUtils.updateStrokeColor(requireContext(), nameOnCardRow)
        }
    }

    /**
     * Focusing expiry also hides its error text, which shows again only when expiryError emits a
     * message.
     */
    fun setExpiryFocused(isFocused: Boolean) {
        if (isFocused) {
            ViewUtils.updateStrokeColor(
                requireContext(),
                expiryLayout,
                SdkUiInitializer.apiLayer?.getConfig()?.getPrimaryColor(),
                ColorRes.one_payu_colorPrimary
            )
            expiryErrorText?.visibility = View.GONE
        } else {
            ViewUtils.updateStrokeColor(requireContext(), expiryLayout)
        }
    }

    /**
     * Focusing CVV likewise hides the CVV error until cvvError emits again.
     */
    fun setCvvFocused(isFocused: Boolean) {
        if (isFocused) {
            ViewUtils.updateStrokeColor(
                requireContext(),
                cvvLayout,
                SdkUiInitializer.apiLayer?.getConfig()?.getPrimaryColor(),
                ColorRes.one_payu_colorPrimary
            )
            cvvErrorText?.visibility = View.GONE
        } else {
            ViewUtils.updateStrokeColor(requireContext(), cvvLayout)
        }
    }

    fun setPayButtonEnabled(isEnabled: Boolean) {
        if (isEnabled) {
            ViewUtils.enableView(payButton)
        } else {
            ViewUtils.disableView(payButton)
        }
    }

    fun clearExpiry(clear: Boolean) {
        if (clear) {
            expiryEditText?.text?.clear()
        }
    }

    fun setOfferTextColor(colorId: Int) {
        offerText?.setTextColor(ContextCompat.getColor(requireContext(), colorId))
    }

    fun setCardNumberLabel(text: String?) {
        cardNumberLabel?.text = text
    }

    /**
     * Skipped while the activity is missing, finishing or destroyed. A new sheet is made for each
     * request; show() commits a fragment transaction that runs later, so the listener set right
     * afterwards is in place before that transaction executes.
     */
    fun showBottomSheet(layoutId: Int) {
        if (activity != null && !requireActivity().isFinishing && !requireActivity().isDestroyed) {
            bottomSheet = RoundedCornerBottomSheet.newInstance(layoutId)
            bottomSheet?.show(requireActivity().supportFragmentManager, bottomSheet?.tag)
            bottomSheet?.setListener(this)
        }
    }

    fun hideBottomSheet(dismiss: Boolean) {
        if (dismiss) {
            bottomSheet?.dismiss()
        }
    }

    /**
     * The emitted value is ignored; each emission clears the adapter selection with -1 and
     * restores the placeholder installment text.
     */
    fun resetSelectedTenure(reset: Boolean?) {
        emiTenuresAdapter?.setSelectedPosition(-1)
        selectInstallmentText?.text = requireContext().getText(StringRes.payu_select_installment)
    }

    /**
     * Focus recolours the installment row's stroke and darkens its prompt and total text; losing
     * focus restores only the stroke.
     */
    fun setEmiInstallmentFocused(isFocused: Boolean) {
        if (isFocused) {
            ViewUtils.updateStrokeColor(
                requireContext(),
                emiInstallmentLayout,
                SdkUiInitializer.apiLayer?.getConfig()?.getPrimaryColor(),
                ColorRes.one_payu_colorPrimary
            )
            if (context != null) {
                selectInstallmentText?.setTextColor(
                    ContextCompat.getColor(requireContext(), ColorRes.payu_color_0d1b2e)
                )
                totalAmountText?.setTextColor(
                    ContextCompat.getColor(requireContext(), ColorRes.payu_color_0d1b2e)
                )
            }
        } else {
            ViewUtils.updateStrokeColor(requireContext(), emiInstallmentLayout)
        }
    }

    fun hideKeyboardIfNeeded(hide: Boolean) {
        if (hide) {
            ViewUtils.hideSoftKeyboard(activity)
        }
    }

    /**
     * Showing fades the row in over animationDuration. Hiding runs only when the row is visible
     * and no fade-out is under way; NameOnCardAnimationListener receives that fade's callbacks.
     */
    fun setNameOnCardVisibility(show: Boolean) {
        if (show) {
            nameOnCardLayout?.visibility = View.VISIBLE
            val animation: Animation = AlphaAnimation(0.0f, 1.0f)
            animation.interpolator = DecelerateInterpolator()
            animation.duration = animationDuration
            nameOnCardLayout?.animation = animation
        } else if (nameOnCardLayout?.visibility == View.VISIBLE && !isAnimating) {
            isAnimating = true
            val animation: Animation = AlphaAnimation(1.0f, 0.0f)
            animation.interpolator = AccelerateInterpolator()
            animation.duration = animationDuration
            nameOnCardLayout?.animation = animation
            animation.setAnimationListener(NameOnCardAnimationListener(this))
        }
    }

    /**
     * Plain boolean form of onProgressDialogEvent below.
     */
    fun setProgressDialogVisibility(show: Boolean) {
        if (show) {
            ViewUtils.showProgressDialog(context)
        } else {
            ViewUtils.hideProgressDialog()
        }
    }

    /**
     * Only content of true that was not consumed shows the dialog; any other result, null
     * included, hides it.
     */
    fun onProgressDialogEvent(event: Event<*>) {
        if (event.getContentIfNotHandled() == true) {
            ViewUtils.showProgressDialog(context)
        } else {
            ViewUtils.hideProgressDialog()
        }
    }

    /**
     * Shown only when asked for and either no payment option is selected or the selected offer is
     * validated. Distinct offerKey values pick the layout: two entries with different keys show
     * the count title; two entries sharing one key count as one and show the first map entry's
     * title and description; no keys hide the row.
     */
    fun setChangeOfferVisibility(show: Boolean) {
        if (show && (!InternalConfig.isPaymentOptionSelected()
                    || InternalConfig.getSelectedOfferInfo()?.isValidated == true)
        ) {
            changeOfferLayout?.visibility = View.VISIBLE
            val offerKeys = HashSet<String>()
            InternalConfig.getSelectedOfferInfo()?.offerMap?.values?.forEach { offerInfo ->
                offerInfo.offerKey?.let { offerKeys.add(it) }
            }
            val offerCount = offerKeys.size
            if (offerCount > 1) {
                offerTitleText?.text =
                    requireContext().getString(StringRes.payu_offer_applied_text, offerCount.toString())
                offerDiscountText?.visibility = View.GONE
            } else if (offerCount == 1) {
                val offerKey = InternalConfig.getSelectedOfferInfo()?.offerMap?.keys?.first()
                offerTitleText?.text = offerKey?.let {
                    InternalConfig.getSelectedOfferInfo()?.offerMap?.get(it)?.title
                }
                offerDiscountText?.visibility = View.VISIBLE
                offerDiscountText?.text = offerKey?.let {
                    InternalConfig.getSelectedOfferInfo()?.offerMap?.get(it)?.description
                }
            } else {
                changeOfferLayout?.visibility = View.GONE
            }
            // SKU offers expose the details link, whose click asks OfferViewModel to show offer
            // details.
            if (InternalConfig.getSelectedOfferInfo()?.isSkuOffer == true) {
                offerDetailsText?.visibility = View.VISIBLE
            } else {
                offerDetailsText?.visibility = View.GONE
            }
        } else {
            changeOfferLayout?.visibility = View.GONE
        }
    }

    /**
     * Applied sends the amount minus the instant discount, or null when there is no discount or no
     * amount; not applied resets the amounts, flagging whether a discount is still recorded.
     */
    fun onOfferApplied(isApplied: Boolean) {
        if (isApplied) {
            val discountedAmount = InternalConfig.getSelectedOfferInfo()?.totalInstantDiscount?.let { discount ->
                SdkUiInitializer.apiLayer?.getPayUPaymentParams()?.amount?.let { it.toDouble() - discount }
            }
            offerViewModel?.updateAmountDetails(
                discountedAmount, additionalCharge, gst, false,
                InternalConfig.getSelectedOfferInfo()?.totalInstantDiscount != null
            )
        } else {
            offerViewModel?.resetAmountDetails(
                false, InternalConfig.getSelectedOfferInfo()
                    ?.totalInstantDiscount != null
            )
        }
    }

    /**
     * Assigning filters does not change the current text, so text that reaches the limit is cut
     * here. E.g. limit 16 with 19 characters keeps the first 16 and puts the cursor at 16; a limit
     * of 0 skips the cut.
     */
    fun setGvCardNumberFilter(maxLength: Int) {
        gvCardEditText?.filters = arrayOf(InputFilter.LengthFilter(maxLength))
        if (maxLength > 0 && gvCardEditText?.text?.length!! >= maxLength) {
            gvCardEditText?.setText(
                gvCardEditText?.text?.toString()?.substring(0, maxLength)
            )
            gvCardEditText?.setSelection(maxLength)
        }
    }

    /**
     * Unchecks the EMI switch on every emission; if it was checked, CompoundButton calls
     * onCheckedChanged with false, which clears the EMI tenure and the selected offer.
     */
    fun setEmiSwitchVisibility(show: Boolean) {
        if (show) {
            emiSwitchGroup?.visibility = View.VISIBLE
        } else {
            emiSwitchGroup?.visibility = View.GONE
        }
        emiSwitch?.isChecked = false
    }

    /**
     * Shows the payment option error snackbar on each emission, whatever the value, as long as the
     * activity is neither destroyed nor finishing.
     */
    fun showPaymentOptionError(show: Boolean?) {
        if (activity?.isDestroyed == false && activity?.isFinishing == false) {
            ViewUtils.showSnackBar(
                getString(StringRes.payu_payment_option_error_message),
                DrawableIds.payu_emi,
                activity
            )
        }
    }

    /**
     * Showing the tenures resets selection with -1, restores the grey placeholder and clears the
     * interest text, so figures from an earlier tenure do not remain.
     */
    fun setEmiTenuresVisibility(show: Boolean) {
        if (show) {
            emiTenuresLayout?.visibility = View.VISIBLE
            emiTenuresAdapter?.setSelectedPosition(-1)
            selectInstallmentText?.text = requireContext().getText(StringRes.payu_select_installment)
            selectInstallmentText?.setTextColor(
                ContextCompat.getColor(requireActivity(), ColorRes.payu_color_8f9dbd)
            )
            emiInterestText?.text = null
        } else {
            emiTenuresLayout?.visibility = View.GONE
        }
    }

    fun onSelectedTenureChanged(tenure: String?) {
        cardViewModel?.updateSelectedTenure(tenure)
    }

    /**
     * The event is consumed once; on failure the view model's applied flag is cleared. Amounts are
     * then recomputed the same way as in updateGst.
     */
    fun onOfferSuccess(event: Event<Boolean>) {
        val isSuccess = event.getContentIfNotHandled()
        if (isSuccess != null) {
            offerViewModel?.showChangeOfferView(isSuccess)
            if (!isSuccess) {
                cardViewModel?.updateOfferApplied(false)
            }
            if (InternalConfig.getSelectedOfferInfo()?.totalInstantDiscount != null) {
                val discountedAmount = SdkUiInitializer.apiLayer?.getPayUPaymentParams()?.amount?.let {
                    it.toDouble() - InternalConfig.getSelectedOfferInfo()?.totalInstantDiscount!!
                }
                offerViewModel?.updateAmountDetails(discountedAmount, additionalCharge, gst, false, true)
            } else {
                offerViewModel?.updateAmountDetails(null, additionalCharge, gst, false, false)
            }
        }
    }

    /**
     * Unconsumed true content shows the applied dialog and marks the offer applied in the view
     * model.
     */
    fun onOfferDialogEvent(event: Event<*>) {
        if (event.getContentIfNotHandled() == true) {
            OfferAppliedDialog(requireContext()).showOfferDialog()
            cardViewModel?.updateOfferApplied(true)
        }
    }

    /**
     * A snackbar appears only when an offer is selected, using its failure reason or the generic
     * not-applicable text; the applied flag is cleared on every true event.
     */
    fun setShowSnakBarEventOfferError(offerFailure: Pair<Event<*>, *>) {
        if (offerFailure.first.getContentIfNotHandled() == true) {
            if (InternalConfig.getSelectedOfferInfo() != null) {
                ViewUtils.showSnackBar(
                    InternalConfig.getSelectedOfferInfo()?.failureReason
                        ?: requireContext().getString(StringRes.payu_offer_not_applicable_on_this),
                    DrawableIds.verification,
                    requireActivity(), ColorRes.payu_color_FCE9E9
                )
            }
            cardViewModel?.updateOfferApplied(false)
        }
    }

    fun setBackMode(backMode: Boolean) {
        isBackMode = backMode
    }

    /**
     * Runs only with a non-empty tenure list and the EMI switch on. The request carries the
     * selected offer keys and the order amount; a missing or non-numeric amount such as "abc"
     * becomes 0.0.
     */
    fun onCalculateEmiEvent(event: Event<*>) {
        if (event.getContentIfNotHandled() == true) {
            if (cardViewModel?.getEmiTenureList()?.isEmpty() == false && isEmiSwitchChecked) {
                val offerKeys = ArrayList<String>()
                InternalConfig.getSelectedOfferInfo()?.offerMap?.keys?.forEach { offerKeys.add(it) }
                val emiTenures = cardViewModel?.getEmiTenureList() ?: emptyList()
                val orderAmount =
                    SdkUiInitializer.apiLayer?.getPayUPaymentParams()?.amount?.toDoubleOrNull() ?: 0.0
                val request = CalculateEmiRequest(
                    null, false, null, emiTenures, offerKeys, false, orderAmount
                )
                cardViewModel?.calculateEmi(request)
            }
        }
    }

    /**
     * Shows the tenure revisit snackbar on every emission, whatever its value.
     */
    fun showTenureRevisitMessage(show: Boolean?) {
        ViewUtils.showSnackBar(
            requireContext().resources.getString(StringRes.payu_tenure_revisit_message),
            DrawableIds.payu_emi,
            requireActivity()
        )
    }

    /**
     * Requests from the view model go back to calculateEmi only while the EMI switch is on, the
     * same gate onCalculateEmiEvent uses.
     */
    fun onCalculateEmiRequest(request: CalculateEmiRequest?) {
        if (isEmiSwitchChecked) {
            cardViewModel?.calculateEmi(request)
        }
    }

    fun onRevalidateCard(revalidate: Boolean) {
        if (revalidate) {
            cardViewModel?.recheckCardNumber()
        }
    }

    /**
     * Uses gst and additional charge from the option passed in the arguments, each defaulting to
     * 0.0, not the cached fields; an offer counts as applied when an instant discount or an EMI
     * offer exists.
     */
    fun updatePayableAmount(payableAmount: Double?) {
        offerViewModel?.let {
            val gst = paymentOption?.gst ?: 0.0
            val additionalCharge = paymentOption?.additionalCharge ?: 0.0
            val isOfferApplied = InternalConfig.getSelectedOfferInfo()?.totalInstantDiscount != null ||
                    InternalConfig.getEmiOfferInfo() != null
            it.updateAmountDetails(payableAmount, additionalCharge, gst, false, isOfferApplied)
        }
    }

    /**
     * While true the pay progress bar shows and the pay button is disabled; false reverses both.
     * An event already handled changes nothing.
     */
    fun setSpinner(event: Event<Boolean>) {
        if (!event.hasBeenHandled) {
            val showSpinner = event.getContentIfNotHandled()
            if (showSpinner != null) {
                payProgressBar?.visibility = if (showSpinner) View.VISIBLE else View.GONE
                payButton?.isEnabled = !showSpinner
            }
        }
    }

    fun setEmiTotalVisibility(show: Boolean) {
        emiInterestText?.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setEmiCashBackText(cashbackText: String?) {
        if (cashbackText != null) {
            emiCashbackText?.text = cashbackText
            emiCashbackText?.visibility = View.VISIBLE
        } else {
            emiCashbackText?.visibility = View.GONE
        }
    }

    /**
     * Repaints the no-cost badge with the primary colour on every emission, including when it is
     * being hidden.
     */
    fun setNoCostEmiVisisbility(show: Boolean) {
        noCostEmiText?.visibility = if (show) View.VISIBLE else View.GONE
        ViewUtils.updateBackgroundColor(
            requireContext(), noCostEmiText,
            SdkUiInitializer.apiLayer?.getConfig()?.getPrimaryColor(),
            ColorRes.one_payu_colorPrimary
        )
    }

    /**
     * Null hides the summary; any string, the empty one included, shows it.
     */
    fun setEmiSummaryTitle(text: String?) {
        if (text != null) {
            emiSummaryLayout?.visibility = View.VISIBLE
            emiSummaryTitle?.text = text
        } else {
            emiSummaryLayout?.visibility = View.GONE
        }
    }

    /**
     * Same rule for the processing fee row: null hides it, any string shows it.
     */
    fun setEmiProcessingFeeText(processingTaxes: String?) {
        if (processingTaxes != null) {
            emiSummaryProcessingFeeLayout?.visibility = View.VISIBLE
            emiSummaryProcessingFeeTitle?.text = processingTaxes
        } else {
            emiSummaryProcessingFeeLayout?.visibility = View.GONE
        }
    }

    fun setEmiTenuresTitle(text: String?) {
        selectInstallmentText?.text = text
    }

    fun setEmiTotalText(text: String?) {
        emiInterestText?.text = text
    }

    /**
     * Same limit and cut as setGvCardNumberFilter, applied to the regular number field.
     */
    fun setCardNumberFilter(maxLength: Int) {
        cardNumberEditText?.filters = arrayOf(InputFilter.LengthFilter(maxLength))
        if (maxLength > 0 && cardNumberEditText?.text?.length!! >= maxLength) {
            cardNumberEditText?.setText(
                cardNumberEditText?.text?.toString()?.substring(0, maxLength)
            )
            cardNumberEditText?.setSelection(maxLength)
        }
    }

    /**
     * Bin info is created on first use, so category and type, arriving in either order, both end
     * up on cardOption.
     */
    fun setCardCategory(cardCategory: String?) {
        cardCategory?.let {
            if (cardViewModel?.cardOption?.cardBinInfo == null) {
                cardViewModel?.cardOption?.cardBinInfo = CardBinInfo()
            }
            cardViewModel?.cardOption?.cardBinInfo?.cardCategory = cardCategory
        }

    }

    fun setCardType(cardType: CardType?) {
        cardType?.let {
            if (cardViewModel?.cardOption?.cardBinInfo == null) {
                cardViewModel?.cardOption?.cardBinInfo = CardBinInfo()
            }
            cardViewModel?.cardOption?.cardBinInfo?.cardType = cardType
        }
    }

    /**
     * Unlike the two setters above it does not create cardBinInfo, so the scheme is stored only
     * when bin info already exists. The issuer image is then fetched for cardOption; a null scheme
     * resets the icon to the placeholder.
     */
    fun setCardScheme(cardScheme: CardScheme?) {
        cardScheme?.let {
            cardViewModel?.cardOption?.cardBinInfo?.cardScheme = cardScheme
            val imageParam = ImageParam(
                paymentOption = cardViewModel?.cardOption,
                showFailureImage = true,
                failureDrawableId = DrawableIds.payu_cards_placeholder
            )
            SdkUiInitializer.apiLayer?.getImageForPaymentOption(imageParam, object :
                OnFetchImageListener {
                override fun onImageGenerated(imageDetails: ImageDetails) {
                    ImageViewUtils.setImage(issuerImage, imageDetails)
                }
            })
        } ?: run { issuerImage?.setImageResource(DrawableIds.payu_cards_placeholder) }
    }

    /**
     * Only limits further input; CVV text already entered is not cut here.
     */
    fun setCvvFilter(maxLength: Int) {
        cvvEditText?.filters = arrayOf(InputFilter.LengthFilter(maxLength))
    }

    /**
     * Null clears the error and restores the default stroke; a message is shown with the red
     * stroke colour.
     */
    fun setCvvErrorVisibility(errorMessage: String?) {
        if (errorMessage == null) {
            cvvErrorText?.visibility = View.GONE
            ViewUtils.updateStrokeColor(requireContext(), cvvLayout)
        } else {
            cvvErrorText?.visibility = View.VISIBLE
            cvvErrorText?.text = errorMessage
            ViewUtils.updateStrokeColor(
                requireContext(),
                cvvLayout,
                ColorRes.payu_color_de350b
            )
        }

    }

    /**
     * Same handling for expiry: null clears, a message shows in red.
     */
    fun setExpiryErrorVisibility(errorMessage: String?) {
        if (errorMessage == null) {
            expiryErrorText?.visibility = View.GONE
            ViewUtils.updateStrokeColor(requireContext(), expiryLayout)
        } else {
            expiryErrorText?.visibility = View.VISIBLE
            expiryErrorText?.text = errorMessage
            ViewUtils.updateStrokeColor(
                requireContext(),
                expiryLayout,
                ColorRes.payu_color_de350b
            )
        }
    }

    /**
     * Null clears the error state, restoring the primary stroke only while the number field has
     * focus, and leaves the text hidden with the default offer string and green colour ready. A
     * message turns the stroke and text red.
     */
    fun setOfferText(offerMsg: String?) {
        offerMsg.let {
            if (offerMsg == null) {
                if (cardNumberEditText!!.hasFocus()) {
                    ViewUtils.updateStrokeColor(
                        requireActivity(),
                        cardNumberLayout,
                        SdkUiInitializer.apiLayer?.getConfig()?.getPrimaryColor(),
                        ColorRes.one_payu_colorPrimary
                    )
                } else {
                    ViewUtils.updateStrokeColor(requireContext(), cardNumberLayout)
                }
                offerText?.text = resources.getString(StringRes.payu_offer_s)
                offerText?.visibility = View.GONE
                offerText?.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        ColorRes.payu_color_36b37e
                    )
                )
            } else {
                ViewUtils.updateStrokeColor(
                    requireContext(),
                    cardNumberLayout,
                    ColorRes.payu_color_de350b
                )
                offerText?.text = offerMsg
                offerText?.visibility = View.VISIBLE
                offerText?.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        ColorRes.payu_color_de350b
                    )
                )
            }

        }
    }

    /**
     * Driven by clearCvvFocus: hides the keyboard and clears CVV focus, which in turn reports to
     * onFocusChange for etCvv.
     */
    fun setKeyboardVisibility(data: Boolean) {
        if (data) {
            ViewUtils.hideSoftKeyboard(activity)
            cvvEditText!!.clearFocus()
        }
    }

    fun requestCvvFocus(data: Boolean) {
        if (data) {
            cvvEditText!!.requestFocus()
        }
    }

    /**
     * True starts overlay mode; false removes the layout listener, hides the overlay and gives
     * touch back to the scroll view.
     */
    fun setKeyboardListenerVisibility(data: Boolean) {
        if (data) {
            attachKeyboardListener()
        } else {
            ViewUtils.removeViewTreeListener(keyboardListener, addCardLayout)
            transparentView?.visibility = View.GONE
            scrollView?.setOnTouchListener(null)
        }
    }

    /**
     * Resets the number row's border drawable, then asks the view model to recheck the number.
     */
    fun updateCardBorders(data: Boolean) {
        if (data) {
            cardNumberLayout?.setBackgroundResource(DrawableIds.payu_rounded_corner_image_for_edittext)
            cardViewModel?.recheckCardNumber()
        }

    }

    /**
     * Every non-null value is recorded on the view model; the red bank-down state shows only for
     * true when showBankDown is also true, and a later false does not undo it here.
     */
    fun onBankDown(data: Boolean?) {
        data?.let {
            cardViewModel?.isBankDown = it
        }
        if (data == true && cardViewModel?.showBankDown == true) {
            cardNumberLayout?.setBackgroundResource(DrawableIds.payu_rounded_corner_image_red)
            offerText?.text = resources.getString(StringRes.payu_bankdown)
            offerText?.visibility = View.VISIBLE
            offerText?.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    ColorRes.payu_color_de350b
                )
            )
        }
    }

    fun setTooltipHide(data: Boolean) {
        if (data) {
            ViewUtils.hideToolTip()
        }
    }

    /**
     * Tooltips anchor to their info icons: text for expiry, image for CVV.
     */
    fun setShowTextToolTip(data: ToolTipModel?) {
        data?.let {
            ViewUtils.showTextToolTip(
                requireActivity(),
                expiryToolTipIcon,
                null,
                it
            )
        }
    }

    fun setShowImageToolTip(data: ToolTipModel?) {
        data?.let {
            ViewUtils.showImageToolTip(
                requireActivity(),
                cvvToolTipIcon,
                null,
                it
            )
        }
    }

    /**
     * True swaps to the vault layout and hides the regular number row; false hides only the vault
     * views and leaves the regular row as it was.
     */
    fun setGvValue(data: Boolean?) {
        data?.let {
            if (it) {
                gvCardEditText?.visibility = View.VISIBLE
                last4DigitsText?.visibility = View.VISIBLE
                gvIssuerIcon?.visibility = View.VISIBLE
                cardNumberLayout?.visibility = View.GONE
                cardNumberEditText?.visibility = View.GONE
            } else {
                gvCardEditText?.visibility = View.GONE
                last4DigitsText?.visibility = View.GONE
                gvIssuerIcon?.visibility = View.GONE
            }
        }
    }

    fun setSaveCardVisibility(data: Boolean?) {
        data?.let {
            if (it) {
                switchSaveCardLayout?.visibility = View.VISIBLE
            } else {
                switchSaveCardLayout?.visibility = View.GONE
            }
        }
    }

    /**
     * Null counts as false and hides the consent text.
     */
    fun setConsentTextVisible(data: Boolean?) {
        data.let {
            if (it == true){
                consentText?.visibility = View.VISIBLE
            }
            else{
                consentText?.visibility = View.GONE
            }
        }
    }

    /**
     * Every click passes through MultipleClickHandler; when it returns false the click is ignored.
     */
    override fun onClick(v: View?) {
        if (MultipleClickHandler.isSafeOnClickListener()) {
            Log.d(logTag, "onClick called")
            when (v?.id) {
                ViewIds.btnPay -> {
                    ViewUtils.hideSoftKeyboard(requireActivity())
                    // The save flag is set from the checkbox before branching, so both the nudge
                    // path and direct payment use the current choice.
                    cardViewModel?.cardOption?.setShouldSaveCard(saveCardCheckBox!!.isChecked)
                    // A visible but unchecked save option opens the save-card nudge instead of
                    // paying; the nudge buttons then call makePayment.
                    if (switchSaveCardLayout?.visibility == View.VISIBLE &&
                        saveCardCheckBox?.visibility == View.VISIBLE &&
                        saveCardCheckBox?.isChecked == false
                    ) {
                        cardViewModel?.showSaveCardNudge()
                    } else {
                        makePayment()
                    }
                }

                ViewIds.ivToolTipExpiry -> cardViewModel?.showExpiryToolTip()
                ViewIds.ivToolTipCvv -> cardViewModel?.showCvvToolTip()
                // Tapping the overlay ends overlay mode through showTransparentOverlay and hides
                // any tooltip.
                ViewIds.transparentView -> cardViewModel?.let {
                    it.showTransparentOverlay.value = false
                    it.hideToolTip.value = true
                }

                // Removing an offer hides its row and clears the globally selected offer before
                // the view model drops it.
                ViewIds.tvRemoveOfferButton -> {
                    offerViewModel?.showChangeOfferView(false)
                    InternalConfig.setUserSelectedOfferInfo(null)
                    cardViewModel?.removeOffer()
                    cardViewModel?.updateOfferApplied(false)
                }

                ViewIds.iv_camera_image -> {
                    if (Utils.isSdkAvailable("com.payu.cardscanner.PayU")) {
                        PayU.openScanner(requireContext(), object : PayUCardListener {})
                    }
                }
                // The row is focusable in touch mode only long enough to take focus, which fires
                // its focus handling without leaving it in that mode. Setting bottomSheetLayout
                // opens the tenure sheet through showBottomSheet.
                ViewIds.rlEmiInstallment -> {
                    emiInstallmentLayout?.isFocusableInTouchMode = true
                    emiInstallmentLayout?.requestFocus()
                    emiInstallmentLayout?.isFocusableInTouchMode = false
                    cardViewModel?.bottomSheetLayout?.value = LayoutRes.layout_emi_tenure
                    cardViewModel?.fetchEmiTenures()
                }
                // isNudgeBackMode is set before the layout, so setBackMode has updated isBackMode
                // by the time the sheet inflates and setupNudgeButtons shows Back.
                ViewIds.ivSavedCardNudge -> {
                    cardViewModel?.let {
                        it.hideKeyboard.value = true
                        it.isNudgeBackMode.value = true
                        it.bottomSheetLayout.value = LayoutRes.save_card_nudge_bottomsheet
                    }
                }
                ViewIds.iv_nfc_image -> {
                    onNfcClicked()
                }

                ViewIds.tvOfferDetails ->{
                    offerViewModel?.showOfferDetails(true)
                }
            }
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (buttonView?.id) {
            // Each toggle updates the heading and a snackbar, then the Sodexo and selected EMI
            // options; cardOption takes the checkbox value at pay time instead.
            ViewIds.switchSaveCard -> {
                isChecked.let {
                    if (!it) {
                        addNewCardText?.text =
                            resources.getString(StringRes.payu_enter_card_details)
                        ViewUtils.showSnackBar(
                            getResources().getString(StringRes.payu_this_card_will_not_be_saved),
                            DrawableIds.payu_cards_placeholder,
                            activity
                        )
                    } else {
                        addNewCardText?.text =
                            resources.getString(StringRes.payu_add_new_card)
                        ViewUtils.showSnackBar(
                            getResources().getString(StringRes.payu_this_card_will_be_saved),
                            DrawableIds.payu_cards_placeholder,
                            activity
                        )
                    }
                    cardViewModel?.sodexoCardOption?.setShouldSaveCard(it)
                    cardViewModel?.selectedEmiOption?.setShouldSaveCard(it)
                }
            }

            // Toggling EMI refilters offers for EMI and drops any selected offer; turning it off
            // also clears the chosen tenure.
            ViewIds.switchEmiLayout -> {
                isEmiSwitchChecked = isChecked
                cardViewModel?.onEmiSwitchChanged(isChecked)
                offerViewModel?.let {
                    OfferFilterManager.handlePayUsingEMI(isChecked, emiOptions, it)
                    it.showChangeOfferView(false)
                    InternalConfig.setUserSelectedOfferInfo(null)
                }
                if (!isChecked) {
                    cardViewModel?.let {
                        it.selectedEmiTenure = null
                        it.clearEmiSelection()
                    }
                }
            }

        }
    }

    /**
     * Only expiry, CVV, name and the regular number field are routed; for the number field, going
     * offline also registers the network receiver and warns before focus is passed on.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        when (v?.id) {
            ViewIds.etExpiry -> cardViewModel?.onExpiryFocusChanged(hasFocus)
            ViewIds.etCvv -> cardViewModel?.onCvvFocusChanged(hasFocus)
            ViewIds.etNameOnCard -> cardViewModel?.nameOnCardFocused?.value = hasFocus
            ViewIds.et_add_card -> {
                if (!ViewUtils.isInternetAvailable(requireContext())) {
                    NetworkManager.registerReceiver(requireContext().applicationContext)
                    ViewUtils.showSnackBar(
                        getResources().getString(StringRes.payu_no_internet_connection),
                        DrawableIds.payu_no_internet,
                        activity
                    )
                }
                cardViewModel?.onCardNumberFocusChanged(hasFocus)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        ViewUtils.hideSoftKeyboard(activity)
    }

    /**
     * Keeps the cursor at the end after a paste into the regular number field.
     */
    override fun onTextPaste() {
        cardNumberEditText?.apply {
            setSelection(this.text.length)
        }
    }

    /**
     * Routes watcher callbacks by field id; name validity is worked out here before the form is
     * validated again. Vault input is joined with the stored last four: typed "411111111111" plus
     * "1111" is checked as "4111111111111111".
     */
    override fun onFieldTextChanged(text: String?, id: Int) {
        when (id) {
            ViewIds.et_add_card -> cardViewModel?.onCardNumberChanged(text)
            ViewIds.etExpiry -> cardViewModel?.onExpiryChanged(text)
            ViewIds.etCvv -> cardViewModel?.onCvvChanged(text)
            ViewIds.etNameOnCard -> cardViewModel?.let {
                it.isNameOnCardValid = Utils.isValidNameOnCard(text)
                it.validateForm()
            }

            ViewIds.etMobileNumber -> cardViewModel?.onMobileNumberChanged(text)
            ViewIds.etAddCardGv -> cardViewModel?.onCardNumberChanged(text + last4DigitsText?.text)
        }
    }

    /**
     * Runs for each inflated sheet, EMI tenure or save-card nudge. Views missing from a layout
     * come back null and their setup is skipped; the amount label shows the formatted order
     * amount.
     */
    override fun getInflatedView(view: View?, bottomSheet: RoundedCornerBottomSheet?) {
        view?.findViewById<ImageView>(ViewIds.ivCloseIcon)?.setOnClickListener(::onCloseIconClick)
        amountText = view?.findViewById(ViewIds.tvAmount)
        amountText?.text = context?.getString(
            StringRes.payu_pay_amount,
            Utils.formatAmount(
                SdkUiInitializer.apiLayer?.getPayUPaymentParams()?.amount?.toDoubleOrNull().toString()
            )
        )
        // The tenure list is set up only when EMI options exist; the adapter is created once, and
        // later sheets reuse it with the current list.
        if (!emiOptions.isNullOrEmpty()) {
            val emiTenuresRecyclerView = view?.findViewById<RecyclerView>(ViewIds.rvEmiTenures)
            emiTenuresRecyclerView?.layoutManager = LinearLayoutManager(context)
            if (emiTenuresAdapter == null) {
                emiTenuresAdapter = EmiTenuresAdapter(emiOptions, EmiSelectionHandler(this))
            } else {
                emiOptions?.let { emiTenuresAdapter?.setList(it) }
            }
            emiTenuresRecyclerView?.adapter = emiTenuresAdapter

        }
        setupNudgeButtons(view)
    }

    /**
     * Back mode, entered from the nudge icon, shows only a Back button that closes the sheet;
     * otherwise the main button saves and pays and the text link pays without saving.
     */
    fun setupNudgeButtons(view: View?) {
        saveCardNudgePayButton = view?.findViewById(ViewIds.btnSaveCardNudgePayNow)
        continueWithoutSavingText = view?.findViewById(ViewIds.tvContinueWithoutSaving)

        ViewUtils.updateBackgroundColor(
            requireContext(), saveCardNudgePayButton,
            SdkUiInitializer.apiLayer?.getConfig()?.getPrimaryColor(),
            ColorRes.one_payu_colorPrimary
        )
        ViewUtils.updateButtonTextColor(
            saveCardNudgePayButton,
            SdkUiInitializer.apiLayer?.getConfig()?.getBaseTextColor()
        )

        if (isBackMode) {
            saveCardNudgePayButton?.text = resources.getString(StringRes.payu_back)
            continueWithoutSavingText?.visibility = View.GONE
            saveCardNudgePayButton?.setOnClickListener(::onBackButtonClick)
        } else {
            saveCardNudgePayButton?.text = resources.getString(StringRes.payu_save_card_and_pay)
            saveCardNudgePayButton?.setOnClickListener(::onSaveCardAndPayClick)
            continueWithoutSavingText?.setOnClickListener(::onSkipSavingClick)
        }
    }

    fun onBackButtonClick(view: View?) {
        cardViewModel?.closeBottomSheet()
    }

    fun onCloseIconClick(view: View?) {
        cardViewModel?.closeBottomSheet()
    }

    fun onSaveCardAndPayClick(view: View?) {
        cardViewModel?.updateSaveCardNudge(false)
        makePayment()
    }

    /**
     * Closes the sheet, then pays with the save flag already set by the pay click.
     */
    fun onSkipSavingClick(view: View?) {
        cardViewModel?.closeBottomSheet()
        makePayment()
    }

    /**
     * Offline, the network receiver is registered and a snackbar shown, and nothing is sent.
     * Online, the trimmed name is stored, pay progress shown and the Sodexo or regular option
     * prepared according to the card scheme.
     */
    fun makePayment() {
        if (ViewUtils.isInternetAvailable(requireContext())) {
            ViewUtils.dismissSnackBar()
            cardViewModel?.cardOption?.nameOnCard = nameOnCardEditText?.text.toString().trim()
            cardViewModel?.let {
                it.showPayProgress.value = Event(true)
                if (it.cardScheme.value == CardScheme.SODEXO) {
                    it.prepareSodexoPayment(it.sodexoCardOption)
                    AnalyticsUtils.logSaveCard(it.appContext, "L3 Sodexo")
                    AnalyticsUtils.logMakePaymentEvent(it.appContext.applicationContext, it.sodexoCardOption)
                } else {
                    it.prepareCardPayment(it.cardOption)
                    AnalyticsUtils.logSaveCard(it.appContext, "L3 Cards")
                    AnalyticsUtils.logMakePaymentEvent(it.appContext.applicationContext, it.cardOption)
                }

                // SI params, when present, receive the card's bin info values.
                val siParams = it.getSiParams()
                siParams?.apply {
                    this.setCcCategory(it.cardOption.cardBinInfo?.cardType?.name)
                    this.setCcCardType(it.cardOption.cardBinInfo?.cardCategory)
                }
                // The EMI flow does not pay here: the selected EMI option takes the entered card
                // details and save flag, and the API layer moves to CardTenureEligibility with
                // that option and a toolbar built from its additional charge.
                if (it.isEmiFlow) {
                    val option = it.selectedEmiOption
                    if (option != null) {
                        option.cardNumber = it.cardOption.cardNumber
                        option.cardBinInfo = it.cardOption.cardBinInfo
                        option.cvv = it.cardOption.cvv
                        option.expiryMonth = it.cardOption.expiryMonth
                        option.expiryYear = it.cardOption.expiryYear
                        option.setShouldSaveCard(it.cardOption.shouldSaveCard)
                        val paymentState = PaymentFlowState()
                        paymentState.setPaymentState(PaymentState.CardTenureEligibility)
                        SdkUiInitializer.apiLayer?.updatePaymentState(
                            Utils.getPaymentModel(option, paymentState),
                            ViewUtils.getToolbar(it.appContext, option.additionalCharge)
                        )
                    }
                } else {
                    // Outside EMI, payment uses the same option chosen for preparation above.
                    if (it.cardScheme.value == CardScheme.SODEXO)
                        it.makePayment(it.sodexoCardOption) else it.makePayment(it.cardOption)
                }
            }
        } else {
            NetworkManager.registerReceiver(requireContext().applicationContext)
            ViewUtils.showSnackBar(
                getResources().getString(StringRes.payu_no_internet_connection),
                DrawableIds.payu_no_internet,
                activity
            )
        }
    }

    override fun bottomSheetAttach() {

    }

    override fun bottomSheetDetach() {

    }

    override fun handleBottomSheetClose() {

    }

    /**
     * Attaches the layout listener, shows the transparent overlay and consumes every touch on the
     * scroll view, so it cannot scroll while the overlay is up.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun attachKeyboardListener() {
        keyboardListener =
            ViewUtils.attachViewTreeListener(addCardLayout, transparentView)
        transparentView?.visibility = View.VISIBLE
        scrollView?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                return true
            }
        })
    }

    /**
     * Removes the layout listener here as well, so it does not outlive the fragment when overlay
     * mode was still on.
     */
    override fun onDestroy() {
        super.onDestroy()
        ViewUtils.removeViewTreeListener(keyboardListener, addCardLayout)
    }

    companion object
}
