package com.payu.ui.viewmodel

import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.base.listeners.OnValidateOfferListener
import com.payu.base.models.OfferInfo
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.base.models.UPIOption
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.Utils

/**
 * The list screen of a payment mode (banks, UPI apps, EMI banks) or of the merchant's offers.
 * Params: "offersList" and "isSkuOffer" for an offer list; otherwise "paymentState", "paymentType"
 * and "allBanksList".
 */
class NetBankingViewModel(application: Application, params: Map<String, Any?>) : AndroidViewModel(application),
    OnValidateOfferListener {

    /**
     * A missing param, or one of another type, gives null.
     */
    private val paymentState = params["paymentState"] as? PaymentState
    private val paymentType = params["paymentType"] as? PaymentType
    @Suppress("UNCHECKED_CAST")
    private val allBanks = params["allBanksList"] as? ArrayList<PaymentOption>
    @Suppress("UNCHECKED_CAST")
    private val offers = params["offersList"] as? ArrayList<OfferInfo>
    /**
     * A missing or non-Boolean flag means a plain offer list.
     */
    private val isSkuOffer = params["isSkuOffer"] as? Boolean ?: false

    val resetBankSelection = MutableLiveData<Boolean>()
    val allBanksText = MutableLiveData<String?>()
    val showUpiCollectSection = MutableLiveData<Boolean>()
    val showTezOmniView = MutableLiveData<Boolean>()
    val showOfferViewInUpiCollect = MutableLiveData<Boolean>()
    val showCurrencySection = MutableLiveData<Boolean>()
    val bankList = MutableLiveData<ArrayList<PaymentOption>?>()
    val offerList = MutableLiveData<ArrayList<OfferInfo>?>()
    val skuOfferList = MutableLiveData<ArrayList<OfferInfo>?>()
    val hideSearchView = MutableLiveData<Boolean>()
    val hideSearchSection = MutableLiveData<Boolean>()
    val summaryText = MutableLiveData<String?>()
    val displayTopBanks = MutableLiveData<Boolean>()
    val showChangeOfferEvent = MutableLiveData<Event<Boolean>>()
    val offerValidatedEvent = MutableLiveData<Event<Boolean>>()
    val removeOffers = MutableLiveData<Boolean>()
    val offerErrorEvent = MutableLiveData<Pair<Event<Boolean>, String?>>()
    val showProgressDialog = MutableLiveData<Boolean>()
    val progressEvent = MutableLiveData<Event<Boolean>>()

    /** A screen opened for a payment state is the step after a mode's own list. */
    val isL3Screen: Boolean = paymentState != null

    var isClearFocusItemSelected: Boolean = false
    var isBankItemSelected: Boolean = false
    var selectedPaymentOption: PaymentOption? = null
    /**
     * For EMI this is the same list object as allBanks, not a copy.
     */
    var mTempList: ArrayList<PaymentOption>? = if (paymentType == PaymentType.EMI) allBanks else null

    init {
        if (offers != null) {
            // An offer list fills exactly one of the two offer lists, never both.
            if (isSkuOffer) skuOfferList.value = offers else offerList.value = offers
        }
        allBanks?.let { banks ->
            // A section is only emitted when shown: a false currency flag would remove the UPI one.
            if (paymentType == PaymentType.UPI) {
                // This is set before the sections are shown. It is empty when no option has the
                // bank code "INTENT".
                Utils.upiIntentList = installedUpiApps(banks)
                if (Utils.isPaymentOptionAvailable(banks, "UPI")) showUpiCollectSection.value = true
                showTezOmniView.value = Utils.isPaymentOptionAvailable(banks, "TEZOMNI")
            }
            if (paymentType == PaymentType.NB) {
                // The screen lists net banking banks from Utils: the top ones apart, the others here.
                Utils.otherBanksList = ArrayList(banks.filter { it !in Utils.topBankList })
            }
            displayTopBanks.value = paymentType == PaymentType.NB
            bankList.value = banks
        }
        // Search is shown only on the net banking screen, and only when it has at least one bank.
        val hideSearch = paymentType != PaymentType.NB || allBanks.isNullOrEmpty()
        hideSearchView.value = hideSearch
        hideSearchSection.value = hideSearch
    }

    /** The UPI apps on the device, when the merchant takes UPI intent payments. */
    private fun installedUpiApps(banks: ArrayList<PaymentOption>): ArrayList<PaymentOption> {
        // Only the first option with bank code "INTENT" counts. Without one, installed UPI apps
        // are not listed.
        val intentOption = banks.firstOrNull { Utils.getValueFromPaymentOption("bankCode", it.otherParams as? HashMap<*, *>) == "INTENT" }
            ?: return arrayListOf()
        val packageManager = getApplication<Application>().packageManager
        val apps = packageManager.queryIntentActivities(Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay")), PackageManager.MATCH_DEFAULT_ONLY)
        return ArrayList(apps.map { app ->
            UPIOption().apply {
                bankName = app.loadLabel(packageManager).toString()
                appName = bankName
                category = "INTENT"
                setPackageName(app.activityInfo.packageName)
                paymentType = PaymentType.UPI_INTENT
                // Every app shares the same otherParams map of the intent option.
                otherParams = intentOption.otherParams
            }
        })
    }

    /** Draws the options of the screen again. */
    fun refreshPaymentOptions(type: PaymentType) {
        // EMI shows mTempList, or allBanks when mTempList is null.
        bankList.value = if (type == PaymentType.EMI) mTempList ?: allBanks else allBanks
    }

    /** Asks the screen to drop its offer views; enqueue posts instead of setting at once. */
    fun removeOffer(enqueue: Boolean) {
        // postValue works from any thread but is delivered later. The value setter must run on the
        // main thread and notifies at once.
        if (enqueue) removeOffers.postValue(true) else removeOffers.value = true
    }

    fun resetOffers() {
        offerList.value = null
        skuOfferList.value = null
    }

    /** Checks the offers on the selected option with the API layer; the answer comes to onValidateOfferResponse. */
    fun validateOffer() {
        // With no selected option or no offer category, nothing is sent and no progress is shown.
        val option = selectedPaymentOption ?: return
        val category = Utils.getCategoryForOffer(option.paymentType?.name) ?: return
        val bankCode = Utils.getValueFromPaymentOption("bankCode", option.otherParams as? HashMap<*, *>)?.toString()
        // Progress starts before the call. The response ends it with a post, so the answer may
        // arrive on any thread.
        progressEvent.value = Event(true)
        SdkUiInitializer.apiLayer?.validateOfferDetails(category, null, bankCode, null, this)
    }

    override fun onValidateOfferResponse(isValidated: Boolean) {
        progressEvent.postValue(Event(false))
        if (isValidated) {
            offerValidatedEvent.postValue(Event(true))
        } else {
            // No reason is given with a failed check.
            offerErrorEvent.postValue(Pair(Event(true), null))
        }
    }

    /** The EMI options that stay listed; every one for now. */
    fun filterEmiOptions(list: ArrayList<PaymentOption>): ArrayList<PaymentOption>? = list

    fun updateEmiOptions(type: PaymentType) {
        if (type == PaymentType.EMI) bankList.value = mTempList
    }
}
