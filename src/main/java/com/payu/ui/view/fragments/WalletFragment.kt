/*
 * Drives a wallet payment screen where the user types a phone number, can verify it or pick it
 * from the Google Play services phone hint picker, sees offer and total state, and starts the
 * payment. onCreate reads the PaymentModel argument. onCreateView binds the views, gets an
 * activity-scoped OfferViewModel and a fragment-scoped WalletViewModel, and then calls
 * observeViewModel. From then on, screen state flows one way from LiveData into small setter
 * methods. User input goes back into the view models through clicks, focus changes, the text
 * watcher and onActivityResult, while offer selection and validation state is read from and
 * written to the shared InternalConfig.
 */
package com.payu.ui.view.fragments

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.Credentials
import com.google.android.gms.auth.api.credentials.CredentialsOptions
import com.google.android.gms.auth.api.credentials.HintRequest
import com.payu.base.models.ImageDetails
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentModel
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.adapters.HorizontalAdapter
import com.payu.ui.model.managers.NetworkManager
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.ImageViewUtils
import com.payu.ui.model.utils.MultipleClickHandler
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.view.customViews.OfferAppliedDialog
import com.payu.ui.viewmodel.Event
import com.payu.ui.viewmodel.OfferViewModel
import com.payu.ui.viewmodel.ViewModelFactory
import com.payu.ui.viewmodel.WalletViewModel

/**
 * One fragment instance is the click listener for four views and the focus listener for the phone
 * field, and it dispatches on the view id in onClick and onFocusChange.
 */
internal class WalletFragment : Fragment(), View.OnClickListener, View.OnFocusChangeListener {

    private var walletName: TextView? = null
    private var phoneNumberLabel: TextView? = null
    private var verifyNumberButton: TextView? = null
    private var verifiedText: TextView? = null
    private var offerAppliedView: TextView? = null
    private var footerWalletName: TextView? = null
    private var payButton: Button? = null
    private var walletFooter: LinearLayout? = null
    private var phoneNumberLayout: View? = null
    private var walletImage: ImageView? = null
    private var phoneEditText: EditText? = null
    private var verifyProgressBar: ProgressBar? = null
    private var verifiedImage: ImageView? = null
    private var siSummaryTitle: TextView? = null
    private var siSummaryTitleLayout: ConstraintLayout? = null
    private var consentText: TextView? = null
    private var gpayMessageLayout: RelativeLayout? = null

    // Offers List
    private var offersList: RecyclerView? = null
    /**
     * It starts empty and is replaced in onCreateView by the view model's suggestionList, which
     * backs the first adapter. Later, updateOffersList swaps in an adapter built from
     * filteredSuggestionList instead.
     */
    private var suggestions: ArrayList<String> = arrayListOf()

    // Offers UI
    private var offerTitle: TextView? = null
    private var offerDetails: TextView? = null
    private var removeOfferButton: TextView? = null
    private var changeOfferLayout: ConstraintLayout? = null
    private var offerDiscount: TextView? = null
    private var saveCardSwitchLayout: RelativeLayout? = null
    private var saveCardSwitch: CheckBox? = null

    /**
     * It is scoped to the hosting activity, so the offer, total-amount and screen-name state set
     * here is the same instance other fragments of that activity get from ViewModelProvider.
     */
    private var sharedViewModel: OfferViewModel? = null

    /**
     * It stays null when the activity was already finishing or destroyed during onCreateView. In
     * that case the null-safe calls on it throughout the fragment do nothing and no wallet
     * observers are registered.
     */
    private var walletViewModel: WalletViewModel? = null
    /**
     * It is read from the "paymentModel" argument in onCreate and is null when the fragment has no
     * arguments or no such key. It supplies the additional charge and GST for the total and is
     * handed to the view model factory.
     */
    private var paymentModel: PaymentModel? = null

    /**
     * This a request code based on which we will make sure the resultCode of onActivityResult
     * is the same which we have requested.
     */
    private val REQUEST_CODE_HINT = 1000
    private var phoneHint = ""

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // It is read in onCreate so that paymentModel is already set when onCreateView uses it for
        // the total amount, the factory bundle and the screen name.
        arguments?.let { paymentModel = it.getParcelable("paymentModel") }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_wallet, container, false)
        walletName = view.findViewById(R.id.tvWalletName)
        phoneNumberLabel = view.findViewById(R.id.tvPhoneNumberLabel)
        verifyNumberButton = view.findViewById(R.id.tvVerifyNumber)
        verifiedText = view.findViewById(R.id.tvVerifiedText)
        offerAppliedView = view.findViewById(R.id.tvOfferAppliedView)
        footerWalletName = view.findViewById(R.id.tvFooterWalletName)
        payButton = view.findViewById(R.id.btnPay)
        walletFooter = view.findViewById(R.id.llWalletFooter)
        walletImage = view.findViewById(R.id.ivWallet)
        val saveWalletSwitch: SwitchCompat? = view.findViewById(R.id.switchSaveWallet)
        verifyProgressBar = view.findViewById(R.id.pbVerify)
        verifiedImage = view.findViewById(R.id.ivVerified)
        phoneNumberLayout = view.findViewById(R.id.rlPhoneNumber)
        phoneEditText = view.findViewById(R.id.etPhone)
        siSummaryTitle = view.findViewById(R.id.tv_si_summary_title)
        siSummaryTitleLayout = view.findViewById(R.id.tv_si_summary_title_layout)
        offerTitle = view.findViewById(R.id.tvOfferTitle)
        offerDetails = view.findViewById(R.id.tvOfferDetails)
        removeOfferButton = view.findViewById(R.id.tvRemoveOfferButton)
        changeOfferLayout = view.findViewById(R.id.changeOfferOption)
        offerDiscount = view.findViewById(R.id.tvOfferDisc)
        saveCardSwitchLayout = view.findViewById(R.id.rlSwitchSaveCard)
        saveCardSwitch = view.findViewById(R.id.switchSaveCard)

        // Four views share this fragment as their click listener, and onClick tells them apart
        // only by id.
        removeOfferButton?.setOnClickListener(this)
        offerDetails?.setOnClickListener(this)
        phoneEditText?.onFocusChangeListener = this
        verifyNumberButton?.setOnClickListener(this)
        payButton?.setOnClickListener(this)
        gpayMessageLayout = view.findViewById(R.id.rlGpayMessage)

        with(view) {

            ViewUtils.updateBackgroundColor(
                requireContext(),
                payButton,
                SdkUiInitializer.apiLayer?.config?.primaryColor,
                R.color.one_payu_colorPrimary
            )

            ViewUtils.updateButtonTextColor(payButton, SdkUiInitializer.apiLayer?.config?.baseTextColor)

            phoneEditText?.addTextChangedListener(
                PhoneNumberWatcher(
                    this@WalletFragment
                )
            )

            consentText = this.findViewById(R.id.tv_consent_text)
        }

        // The shared view model needs the activity as its owner. When the fragment is not
        // attached, activity is null and the thrown Exception aborts view creation.
        activity?.let {
            sharedViewModel = ViewModelProvider(it).get(OfferViewModel::class.java)
        } ?: throw Exception("Invalid Activity")

        // With a discounted total on the selected offer, that total is passed and the last flag is
        // true. Otherwise the amount is null and the flag is false. Additional charge and GST come
        // from the payment option in both branches, and the fourth argument is false in both.
        if (InternalConfig.selectedOfferInfo?.totalDiscountedAmount != null) {
            sharedViewModel?.updateTotalAmount(
                InternalConfig.selectedOfferInfo?.totalDiscountedAmount,
                paymentModel?.paymentOption?.additionalCharge,
                paymentModel?.paymentOption?.gst, false, true
            )
        } else {
            sharedViewModel?.updateTotalAmount(
                null,
                paymentModel?.paymentOption?.additionalCharge,
                paymentModel?.paymentOption?.gst, false, false
            )
        }

        // The factory receives the payment model under the same "paymentModel" key. When
        // paymentModel is null, the map is empty.
        val bundle = HashMap<String, Any>()
        paymentModel?.let {
            bundle["paymentModel"] = it
        }

        // The wallet view model is created only while the activity is alive. Creating it with the
        // fragment as owner keeps it per fragment rather than shared with the activity.
        if (!requireActivity().isFinishing && !requireActivity().isDestroyed) {
            walletViewModel = ViewModelProvider(
                this,
                ViewModelFactory(requireActivity().application, bundle)
            )[WalletViewModel::class.java]
        }

        // The screen name is "L3 " followed by the payment type, so a type of WALLET gives "L3
        // WALLET".
        sharedViewModel?.setScreenName("L3 " + paymentModel?.paymentOption?.paymentType)
        phoneEditText?.requestFocus()
        // The view model is told directly that the phone field has focus, in step with the
        // requestFocus call just above.
        walletViewModel?.onPhoneFocusChanged(true)
        // LiveData delivers values only once viewLifecycleOwner is at least started. The adapter
        // and hidden list set up below are therefore in place before any observer runs, including
        // the showSuggestions observer that may make the list visible.
        observeViewModel()

        walletViewModel?.apply {
            suggestions = this.suggestionList
            offersList = view.findViewById(R.id.list)
            offersList?.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            // A tapped suggestion goes to the view model's onSuggestionClicked, which decides how
            // the phone text changes.
            offersList?.adapter = HorizontalAdapter(suggestions) { onSuggestionClicked(it) }
            offersList?.visibility = View.GONE
        }

        return view
    }


    /**
     * Each WalletViewModel or OfferViewModel LiveData is mapped to exactly one setter in this
     * fragment. Binding to viewLifecycleOwner removes every observer when the view is destroyed,
     * so setters never touch views from an old layout. It must run after both view models are
     * assigned, because it does nothing for a null view model.
     */
    private fun observeViewModel() {

        walletViewModel?.phoneText?.observe(viewLifecycleOwner) {
            setPhoneText(it)
        }
        walletViewModel?.walletName?.observe(viewLifecycleOwner) {
            setWalletName(it)
        }
        walletViewModel?.footerWalletName?.observe(viewLifecycleOwner) {
            setFooterWalletName(it)
        }
        walletViewModel?.phoneNumberLabel?.observe(viewLifecycleOwner) {
            setPhoneLabel(it)
        }
        walletViewModel?.isWalletFooterVisible?.observe(viewLifecycleOwner) {
            setWalletFooterVisibility(it)
        }
        walletViewModel?.walletImage?.observe(viewLifecycleOwner) {
            setWalletImage(it)
        }
        walletViewModel?.phoneInputType?.observe(viewLifecycleOwner) {
            setPhoneInputType(it)
        }
        walletViewModel?.isPaymentOptionSelected?.observe(viewLifecycleOwner) {
            onPaymentOptionSelected(it)
        }
        walletViewModel?.isPayButtonEnabled?.observe(viewLifecycleOwner) {
            updatePayButtonState(it)
        }
        walletViewModel?.isVerifyNumberEnabled?.observe(viewLifecycleOwner) {
            updateVerifyNumberState(it)
        }
        walletViewModel?.isVerifyInProgress?.observe(viewLifecycleOwner) {
            updateVerifyProgress(it)
        }
        walletViewModel?.isVerifiedImageVisible?.observe(viewLifecycleOwner) {
            setVerifiedImageVisibility(it)
        }
        walletViewModel?.isVerifyNumberVisible?.observe(viewLifecycleOwner) {
            setVerifyNumberVisibility(it)
        }
        walletViewModel?.strokeColor?.observe(viewLifecycleOwner) {
            updateStrokeColor(it)
        }
        walletViewModel?.showPhoneHint?.observe(viewLifecycleOwner) {
            onHintRequested(it)
        }
        walletViewModel?.verifiedText?.observe(viewLifecycleOwner) {
            setVerifiedText(it)
        }
        walletViewModel?.verifiedTextColor?.observe(viewLifecycleOwner) {
            setVerifiedTextColor(it)
        }
        walletViewModel?.hideKeyboard?.observe(viewLifecycleOwner) {
            updateKeyboardVisibility(it)
        }
        walletViewModel?.isVerifiedTextVisible?.observe(viewLifecycleOwner) {
            setVerifiedTextVisibility(it)
        }
        walletViewModel?.isGpayMessageVisible?.observe(viewLifecycleOwner) {
            setGpayMessageVisibility(it)
        }
        walletViewModel?.phoneNumber?.observe(viewLifecycleOwner) {
            setPhoneNumber(it)
        }
        walletViewModel?.phoneMaxLength?.observe(viewLifecycleOwner) {
            setPhoneLengthFilter(it)
        }
        walletViewModel?.isConsentVisible?.observe(viewLifecycleOwner) {
            setConsentVisibility(it)
        }
        walletViewModel?.consentText?.observe(viewLifecycleOwner) {
            updateConsentText(it)
        }
        walletViewModel?.consentTextColor?.observe(viewLifecycleOwner) {
            setConsentTextColor(it)
        }
        walletViewModel?.siSummaryTitle?.observe(viewLifecycleOwner) {
            updateSiSummary(it)
        }
        walletViewModel?.shouldShakeVerifiedText?.observe(viewLifecycleOwner) {
            shakeVerifiedText(it)
        }
        walletViewModel?.showSuggestions?.observe(viewLifecycleOwner) {
            updateOffersList(it)
        }
        walletViewModel?.phoneCursorPosition?.observe(viewLifecycleOwner) {
            setPhoneCursor(it)
        }
        sharedViewModel?.showOfferView?.observe(viewLifecycleOwner) {
            updateOfferView(it)
        }
        sharedViewModel?.showOfferAppliedView?.observe(viewLifecycleOwner) {
            updateOfferAppliedView(it)
        }
        walletViewModel?.paymentOptionError?.observe(viewLifecycleOwner) {
            showPaymentOptionError(it)
        }
        walletViewModel?.showChangeOfferEvent?.observe(viewLifecycleOwner) {
            showChangeOffer(it)
        }
        walletViewModel?.showOfferAppliedEvent?.observe(viewLifecycleOwner) {
            showOfferApplied(it)
        }
        walletViewModel?.offerFailureEvent?.observe(viewLifecycleOwner) {
            showOfferFailure(it)
        }

        // The save switch is shown and pre-checked only when quick pay and its bottom sheet are
        // both enabled and the transaction is not an SI one. Otherwise it is hidden and unchecked,
        // and its checked state is what onClick passes to makePayment.
        if (InternalConfig.isQuickPayEnabled && InternalConfig.isQuickPayBottomSheetEnabled && !Utils.isSiTxn()) {
            saveCardSwitchLayout?.visibility = View.VISIBLE
            saveCardSwitch?.isChecked = true
        } else {
            saveCardSwitchLayout?.visibility = View.GONE
            saveCardSwitch?.isChecked = false
        }
    }

    /**
     * The failure reason is read before selectedOfferInfo is cleared, because clearing first would
     * lose it. Without a reason, the generic "offer not applicable" string is shown on a light red
     * snackbar. Nothing happens when contentIfNotHandled gives null.
     */
    private fun showOfferFailure(pair: Pair<Event<*>, *>) {
        pair.first.contentIfNotHandled?.let {
            val failureReason = InternalConfig.selectedOfferInfo?.failureReason
            InternalConfig.selectedOfferInfo = null
            ViewUtils.showSnackBar(
                failureReason ?: requireContext().getString(
                    R.string.payu_offer_not_applicable_on_this
                ), R.drawable.verification, requireActivity(),
                R.color.payu_color_FCE9E9
            )
        }
    }

    /**
     * The dialog opens only when contentIfNotHandled yields exactly true. Null or false shows
     * nothing.
     */
    private fun showOfferApplied(event: Event<*>) {
        if (event.contentIfNotHandled == true) {
            OfferAppliedDialog(requireContext()).showOfferDialog()
        }
    }

    /**
     * Disabling the pay button also hides the offer-applied label. Enabling it does not show the
     * label again; that is left to updateOfferAppliedView.
     */
    private fun updatePayButtonState(isPayEnabled: Boolean) {
        if (isPayEnabled) {
            ViewUtils.enableView(payButton)
        } else {
            ViewUtils.disableView(payButton)
            offerAppliedView?.visibility = View.GONE
        }
    }

    private fun setWalletName(name: String?){
        walletName?.text = name
    }

    private fun setFooterWalletName(name: String?){
        footerWalletName?.text = name
    }

    private fun setPhoneLabel(phoneNumberLabelText: String?) {
        phoneNumberLabel?.text = phoneNumberLabelText
    }

    private fun setVerifiedTextVisibility(isVisible: Boolean){
        verifiedText?.visibility = if(isVisible) View.VISIBLE else View.GONE
    }

    private fun setGpayMessageVisibility(isVisible: Boolean){
        gpayMessageLayout?.visibility = if(isVisible) View.VISIBLE else View.GONE
    }

    private fun setWalletFooterVisibility(isVisible: Boolean){
        walletFooter?.visibility = if(isVisible) View.VISIBLE else View.GONE
    }

    private fun setWalletImage(imageDetails: ImageDetails) {
        ImageViewUtils.setImage(walletImage, imageDetails)
    }

    /**
     * A null event content counts as false. The cast accepts only a Boolean or null.
     */
    private fun showChangeOffer(event: Event<*>){
        sharedViewModel?.showChangeOfferView(event.contentIfNotHandled as Boolean? ?: false, false)
    }

    private fun setPhoneInputType(phoneInputType: Int){
        phoneEditText?.inputType = phoneInputType
    }

    private fun setVerifiedText(verifiedTextValue: String?){
        verifiedText?.text = verifiedTextValue
    }

    /**
     * The argument is a color resource id, resolved against the current context. Callers must not
     * pass an ARGB value.
     */
    private fun setVerifiedTextColor(verifiedTextColor: Int){
        verifiedText?.setTextColor(ContextCompat.getColor(requireContext(), verifiedTextColor))
    }

    /**
     * All existing filters are replaced by a single length filter, so a value of 10 lets at most
     * 10 characters into the field.
     */
    private fun setPhoneLengthFilter(phoneLength: Int){
        phoneEditText?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(phoneLength))
    }

    private fun setConsentTextColor(textColor: Int){
        consentText?.setTextColor(ContextCompat.getColor(requireContext(), textColor))
    }

    private fun setVerifiedImageVisibility(isVisible: Boolean){
        verifiedImage?.visibility = if(isVisible) View.VISIBLE else View.GONE
    }

    private fun setPhoneText(s: String?){
        phoneEditText?.setText(s)
    }

    private fun setVerifyNumberVisibility(isVisible: Boolean){
        verifyNumberButton?.visibility = if(isVisible) View.VISIBLE else View.GONE
    }

    /**
     * The cursor is placed after the last character, so "98765" leaves the selection at 5.
     */
    private fun setPhoneNumber(phoneNumber: String) {
        phoneEditText?.setText(phoneNumber)
        phoneEditText?.setSelection(phoneNumber.length)
    }

    /**
     * When enabled, the verify text takes the configured primary color, with the library color
     * resource passed alongside it. When disabled, it uses a fixed grey resource.
     */
    private fun updateVerifyNumberState(isEnabled: Boolean) {
        if (isEnabled) {
            verifyNumberButton?.isEnabled = true
            ViewUtils.updateTextColor(
                requireContext(),
                verifyNumberButton,
                SdkUiInitializer.apiLayer?.config?.primaryColor,
                R.color.one_payu_colorPrimary
            )
        } else {
            verifyNumberButton?.isEnabled = false
            verifyNumberButton?.setTextColor(ContextCompat.getColor(requireContext(), R.color.payu_color_8f9dbd))
        }
    }

    /**
     * A null or empty text hides the consent view. A non-empty text shows it with that text.
     * setConsentVisibility also controls visibility, and whichever observer runs last decides.
     */
    private fun updateConsentText(consentTextVal: String?) {
        if (consentTextVal.isNullOrEmpty()) {
            consentText?.visibility = View.GONE
        } else {
            consentText?.visibility = View.VISIBLE
            consentText?.text = consentTextVal
        }
    }

    /**
     * The spinner is tinted only when the config has a non-empty primary color. Otherwise it keeps
     * its layout tint.
     */
    private fun updateVerifyProgress(isInProgress: Boolean) {
        if (isInProgress) {
            verifyProgressBar?.visibility = View.VISIBLE
            SdkUiInitializer.apiLayer?.config?.primaryColor?.let {
                if (!it.isNullOrEmpty()) {
                    ViewUtils.changeProgressBarColor(verifyProgressBar, it)
                }
            }
        } else {
            verifyProgressBar?.visibility = View.GONE
        }
    }

    /**
     * A null or empty title leaves the summary layout's current visibility unchanged. Only a
     * non-empty title shows it.
     */
    private fun updateSiSummary(summaryTitle: String?) {
        if (summaryTitle != null && summaryTitle.isNotEmpty()) {
            siSummaryTitleLayout?.visibility = View.VISIBLE
            siSummaryTitle?.text = summaryTitle
        }
    }

    private fun onHintRequested(shouldShow: Boolean) {
        if (shouldShow) requestPhoneHint()
    }

    /**
     * Any String value selects the configured primary color for the stroke, and the string's
     * content is not used. Every other value is cast to an Int color resource, so a null or any
     * non-Int non-String value fails that cast.
     */
    private fun updateStrokeColor(color: Any?) {
        if (color is String) {
            val primaryColor = SdkUiInitializer.apiLayer?.config?.primaryColor
            ViewUtils.updateStrokeColor(requireActivity(), phoneNumberLayout, primaryColor, R.color.one_payu_colorPrimary)
        } else {
            ViewUtils.updateStrokeColor(requireContext(), phoneNumberLayout, color as Int)
        }
    }

    /**
     * The label is visible only when the event is true, Utils.isOfferSelected is true, the
     * selected offer is valid or auto-applied, and a payment option has been selected. For
     * example, isValid false, isAutoApply true and an option selected shows it, while the same
     * offer with no option selected hides it.
     */
    private fun updateOfferAppliedView(isUpdate: Boolean){
        if (isUpdate) {
            if (Utils.isOfferSelected()) {
                val isValidOffer = InternalConfig.selectedOfferInfo?.isValid == true
                if ((isValidOffer || InternalConfig.selectedOfferInfo?.isAutoApply == true) &&
                    InternalConfig.isPaymentOptionSelected
                ) {
                    offerAppliedView?.visibility = View.VISIBLE
                } else {
                    offerAppliedView?.visibility = View.GONE
                }
            } else {
                offerAppliedView?.visibility = View.GONE
            }
        } else {
            offerAppliedView?.visibility = View.GONE
        }
    }

    /**
     * The offer summary is shown when isUpdate is true. It then either names one offer or counts
     * several, and may trigger offer validation for this wallet.
     */
    private fun updateOfferView(isUpdate: Boolean?) {
        if (isUpdate == true) {
            changeOfferLayout?.visibility = View.VISIBLE

            // The set counts distinct offer keys, not map entries. Entries keyed A and B with
            // offerKey k1 and an entry C with k2 give a count of 2, and entries whose offer or
            // offerKey is null are skipped.
            val offerKeys: MutableSet<String> = HashSet()
            InternalConfig.selectedOfferInfo?.let { selectedOffer ->
                selectedOffer.offerMap?.let { offer ->
                    for ((_, value) in offer) {
                        value?.offerKey?.let { offerKey ->
                            offerKeys.add(offerKey)
                        }
                    }
                }
            }

            val offerCount = offerKeys.size
            // With several distinct offers, the title uses the "offer applied" string with the
            // count, such as "2", and the per-offer discount line is hidden.
            if (offerCount > 1) {
                offerTitle?.text =
                    requireContext().getString(R.string.payu_offer_applied_text, offerCount.toString())
                offerDiscount?.visibility = View.GONE
            } else if (offerCount == 1) {
                // With one distinct key, the title and description come from the first map entry.
                // When several entries share that key, the first entry is the one shown.
                val key = InternalConfig.selectedOfferInfo?.offerMap?.keys?.firstOrNull()
                val offer = key?.let { InternalConfig.selectedOfferInfo?.offerMap?.get(it) }
                offerTitle?.text = offer?.title
                offerDiscount?.visibility = View.VISIBLE
                offerDiscount?.text = offer?.description
            } else {
                // A count of zero hides the whole layout. This happens with no selected offer, an
                // empty map, or only null keys.
                changeOfferLayout?.visibility = View.GONE
            }

            if (InternalConfig.selectedOfferInfo?.isSkuOffer == true) {
                offerDetails?.visibility = View.VISIBLE
            } else {
                offerDetails?.visibility = View.GONE
            }

            // The condition reduces to: an offer is selected, it is not auto-applied, it is not
            // yet validated, and a payment option is selected. Only then is this wallet's payment
            // option selected in the shared view model and the offer validated against the current
            // phone text.
            if (InternalConfig.selectedOfferInfo != null &&
                !(InternalConfig.selectedOfferInfo?.isAutoApply == true) &&
                !(InternalConfig.selectedOfferInfo
                    ?.isValidated == true || !InternalConfig.isPaymentOptionSelected)
            ) {
                sharedViewModel?.selectPaymentOption(walletViewModel?.paymentOption)
                walletViewModel?.validateOffer(phoneEditText?.text.toString())
            }
        } else {
            changeOfferLayout?.visibility = View.GONE
        }
    }

    private fun updateOffersList(isUpdate: Boolean){
        if (isUpdate) {
            // A new adapter over the filtered list is built on each true event, so the list always
            // shows the latest filter result.
            offersList?.adapter = HorizontalAdapter(walletViewModel!!.filteredSuggestionList) {
                walletViewModel?.onSuggestionClicked(it)
            }
            offersList?.visibility = View.VISIBLE
        } else {
            offersList?.visibility = View.GONE
        }
    }

    private fun showPaymentOptionError(error: Boolean){
        // The snackbar is skipped when the activity is null, destroyed or finishing, since both
        // comparisons with false fail for a null activity.
        if (activity?.isDestroyed == false && activity?.isFinishing == false) {
            ViewUtils.showSnackBar(
                getString(R.string.payu_payment_option_error_message),
                R.drawable.payu_emi,
                activity
            )
        }
    }

    /**
     * Only true has an effect. It sets the global isPaymentOptionSelected flag that
     * updateOfferAppliedView and updateOfferView read, and then validates the offer for the
     * current phone text. False neither clears the flag nor changes anything else.
     */
    private fun onPaymentOptionSelected(isSelected: Boolean){
        if (isSelected) {
            InternalConfig.isPaymentOptionSelected = true
            sharedViewModel?.selectPaymentOption(walletViewModel?.paymentOption)
            walletViewModel?.validateOffer(phoneEditText?.text.toString())
        }
    }

    private fun shakeVerifiedText(isShake: Boolean) {
        if (isShake) {
            ViewUtils.shakeAnimationInView(verifiedText)
        }
    }

    private fun setPhoneCursor(length: Int) {
        // Negative positions are ignored, so -1 leaves the cursor where it is.
        if (length >= 0) {
            phoneEditText?.setSelection(length)
        }
    }

    /**
     * True hides the keyboard using the phone field's window token. False asks to show it, which
     * onActivityResult triggers after a cancelled hint by setting hideKeyboard to false.
     */
    private fun updateKeyboardVisibility(hideKeyboard: Boolean) {
        if (hideKeyboard) {
            ViewUtils.hideSoftKeyboardFromToken(requireActivity(), phoneEditText)
        } else {
            ViewUtils.showSoftKeyboard(requireActivity())
        }
    }

    private fun setConsentVisibility(shouldShow: Boolean) {
        consentText?.visibility = if (shouldShow) View.VISIBLE else View.GONE
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // Only the phone field registers this listener. Any other id falls through with no effect.
        when (v?.id) {
            R.id.etPhone -> {
                walletViewModel?.onPhoneFocusChanged(hasFocus)
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvVerifyNumber -> {
                // Focus is moved to the phone layout before verifying, taking it away from the
                // edit field when that layout can hold focus.
                phoneNumberLayout?.requestFocus()

                // Without a connection, neither verification nor payment is sent.
                // showNoInternetMessage registers the network receiver and shows a snackbar
                // instead.
                if (ViewUtils.isInternetAvailable(requireContext())) {

                    // Dismiss old snack bar
                    ViewUtils.dismissSnackBar()
                    walletViewModel?.verifyPhoneNumber(phoneEditText?.text.toString())
                } else {
                    showNoInternetMessage()
                }
            }
            R.id.btnPay -> {
                if (ViewUtils.isInternetAvailable(requireContext())) {
                    ViewUtils.dismissSnackBar()
                    // The make-payment analytics event is logged only when the view model has a
                    // payment option and the activity is not finishing. It uses the "L3 " screen
                    // name and the "New VPA" label.
                    this.walletViewModel?.let { vm ->
                        vm.paymentOption?.let {
                            if (activity != null && !requireActivity().isFinishing) {
                                AnalyticsUtils.logMakePaymentEvent(
                                    requireActivity().applicationContext,
                                    it,
                                    "L3 " + it.paymentType,
                                    "New VPA"
                                )
                            }
                        }
                    }
                    // The payment request carries the current phone text and whether the save
                    // switch is checked. The tapped button is disabled right after, so further
                    // taps are ignored until it is enabled again.
                    walletViewModel?.makePayment(phoneEditText?.text.toString(), saveCardSwitch?.isChecked == true)
                    v?.isEnabled = false
                } else {
                    showNoInternetMessage()
                }
            }
            R.id.tvRemoveOfferButton -> {
                // The offer is removed only when MultipleClickHandler accepts this click.
                if (MultipleClickHandler.isSafeOnClickListener()) {
                    sharedViewModel?.showChangeOfferView(false)
                }
            }
            R.id.tvOfferDetails -> {
                sharedViewModel?.showOfferDetails(true)
            }
        }
    }

    private fun showNoInternetMessage() {
        // The network receiver is registered with the application context rather than the
        // activity.
        NetworkManager.registerReceiver(requireContext().applicationContext)
        ViewUtils.showSnackBar(
            requireContext().resources.getString(R.string.payu_no_internet_connection),
            R.drawable.payu_no_internet,
            requireActivity()
        )
    }

    /**
     * The picker opens only while isHintRequested is false. The flag is set to true after the
     * intent starts, and onActivityResult sets it back to false. If sending the intent throws, the
     * flag stays false, so a later request can try again.
     */
    private fun requestPhoneHint() {
        if (walletViewModel?.isHintRequested == false) {
            context?.let {
                // The hint request asks only for phone number identifiers, and the picker intent
                // comes from the Credentials client built with the forced save dialog option.
                val hintRequest: HintRequest = HintRequest.Builder()
                    .setPhoneNumberIdentifierSupported(true)
                    .build()
                val intent = Credentials.getClient(
                    it,
                    CredentialsOptions.Builder().forceEnableSaveDialog().build()
                )
                    .getHintPickerIntent(hintRequest)
                try {
                    startIntentSenderForResult(
                        intent.intentSender,
                        REQUEST_CODE_HINT, null, 0, 0, 0, null
                    )
                    walletViewModel?.isHintRequested = true
                } catch (e: IntentSender.SendIntentException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Any result for REQUEST_CODE_HINT clears isHintRequested. A result of OK with a credential
     * whose id is non-empty passes that id to onPhoneHintSelected. OK with an empty id does
     * nothing more, and a cancel or missing data marks the hint as not showing and sets
     * hideKeyboard to false.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_HINT) {
            walletViewModel?.isHintRequested = false
            if (resultCode == RESULT_OK && data != null) {
                val credential: Credential? = data.getParcelableExtra(Credential.EXTRA_KEY)
                if (credential != null && credential.id.isNotEmpty()) {
                    walletViewModel?.onPhoneHintSelected(credential.id)
                }
            } else walletViewModel?.apply {
                isHintShowing = false
                hideKeyboard.value = false
            }
        }
    }
}
