/*
 * Implements the checkout's API layer over a PaymentServer. The constructor reads the merchant's
 * modes and options once, and each later call asks the server and maps its JSON into the
 * checkout's models. Options built at start-up are also cached by type and code in
 * CheckoutProCache, top banks go to Utils.topBankList, and each EMI bank's eligibility step goes
 * to emiEligibility for updatePaymentState. Most per-option calls key the server by the bank code
 * held in otherParams. signInGlobalVault stores the vault token that getQuickOptions and
 * deleteSavedOption later read.
 */
package com.payu.checkoutpro

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import com.payu.assetprovider.task.ImageFetchTask
import com.payu.base.listeners.OnDeleteSavedOptionListener
import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.listeners.OnValidateOfferListener
import com.payu.base.models.BaseApiLayer
import com.payu.base.models.BnplOption
import com.payu.base.models.CardBinInfo
import com.payu.base.models.CardOption
import com.payu.base.models.CardScheme
import com.payu.base.models.CardType
import com.payu.base.models.CheckoutConfig
import com.payu.base.models.CheckoutToolbar
import com.payu.base.models.EMIOption
import com.payu.base.models.ErrorResponse
import com.payu.base.models.ImageDetails
import com.payu.base.models.ImageParam
import com.payu.base.models.InternalConfig
import com.payu.base.models.OfferInfo
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentParams
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.base.models.SelectedOfferInfo
import com.payu.base.models.SodexoCardOption
import com.payu.base.models.UPIOption
import com.payu.base.models.WalletOption
import com.payu.base.models.calculateEmi.CalculateEmiRequest
import com.payu.checkoutpro.RECoverter.VaultPaymentModeConverter
import com.payu.checkoutpro.handlers.NavigationHandler
import com.payu.checkoutpro.utils.CheckoutProCache
import com.payu.checkoutpro.utils.CheckoutProHelper
import com.payu.checkoutpro.utils.PaymentUtils
import com.payu.india.Model.PaymentResponse
import com.payu.india.Model.QuickPay.QuickPayOption
import com.payu.ui.model.utils.Utils
import com.payu.ui.view.fragments.EmiTenureFragment
import com.payu.ui.view.fragments.WalletFragment
import org.json.JSONObject
import paymentserver.PaymentServer

/**
 * The API layer over the payment server: it turns the server's answers into the checkout's
 * models, and its payments' results go to the result listener.
 */
class CheckoutApiLayer(
    private val context: Context,
    payUPaymentParams: PaymentParams,
    config: CheckoutConfig,
    private val server: PaymentServer,
    private val resultListener: CheckoutResultListener,
    private val imageBaseUrl: String?
) : BaseApiLayer(payUPaymentParams, config) {

    /**
     * Filled once in init and returned as the same list by getPaymentModes, so every caller shares
     * it.
     */
    private val paymentModes = ArrayList<PaymentMode>()

    /** The eligibility each EMI bank (an option with tenures) asks for, by its code: the card's unless the server says. */
    private val emiEligibility = HashMap<String, PaymentState>()

    init {
        // Both stores are process-wide, so they are cleared before parsing to keep out options
        // from an earlier layer.
        CheckoutProCache.paymentOptions.clear()
        Utils.topBankList.clear()
        // Each mode needs type, name and pg; getString throws when any of them is missing.
        val modes = server.paymentOptions()
        for (i in 0 until modes.length()) {
            val mode = modes.getJSONObject(i)
            // valueOf throws on a type name the enum lacks, which fails the whole construction.
            val type = PaymentType.valueOf(mode.getString("type"))
            val options = mode.optJSONArray("options")
            val paymentMode = PaymentMode()
            paymentMode.type = type
            paymentMode.name = mode.getString("name")
            // With no options array the range is 0 until 0, so the mode gets an empty list and
            // options!! is never reached.
            paymentMode.optionDetail = ArrayList((0 until (options?.length() ?: 0)).map {
                toPaymentOption(type, mode.getString("pg"), options!!.getJSONObject(it))
            })
            paymentModes.add(paymentMode)
        }
        val merchant = server.merchant()
        // A missing flag reads as false.
        InternalConfig.isQuickPayEnabled = merchant.optBoolean("quickPayEnabled")
        // A fresh PaymentResponse replaces any earlier one and carries only the secondary-mode
        // flag.
        CheckoutProHelper.paymentResponse = PaymentResponse().apply { isSecondaryModeEnabled = merchant.optBoolean("secondaryModeEnabled") }
    }

    /**
     * Builds one option and recurses into its tenures or banks, so every nested option is also
     * cached, can be marked top, and records its eligibility.
     */
    private fun toPaymentOption(type: PaymentType, pg: String, json: JSONObject): PaymentOption {
        val option = when (type) {
            PaymentType.UPI -> UPIOption()
            PaymentType.WALLET -> WalletOption()
            PaymentType.BNPL -> BnplOption()
            // An EMI entry is a bank option exactly when it carries a tenures array.
            PaymentType.EMI -> EMIOption().apply { isBankOption = json.has("tenures") }
            else -> PaymentOption()
        }
        // code and name are required; getString throws if either is missing.
        val code = json.getString("code")
        option.bankName = json.getString("name")
        option.bankDown = json.optBoolean("down")
        option.paymentType = type
        // The mode's pg and this code become the gateway params that bankCode() later reads back.
        option.otherParams = PaymentUtils.createOtherParams(pg, code)
        // Missing charges default to 0.0, so options built here never carry null charges.
        option.additionalCharge = json.optDouble("additionalCharge", 0.0)
        option.gst = json.optDouble("gst", 0.0)
        // This runs at every nesting level, so a tenure or a grouped bank can be a top bank too.
        if (json.optBoolean("top")) Utils.topBankList.add(option)
        // A missing eligibility falls back to CardTenureEligibility; a name the enum lacks throws.
        if (json.has("tenures")) emiEligibility[code] = PaymentState.valueOf(json.optString("eligibility", PaymentState.CardTenureEligibility.name))
        // A bank's tenures, or the banks of a group of EMI options
        (json.optJSONArray("tenures") ?: json.optJSONArray("banks"))?.let { tenures ->
            option.optionList = ArrayList((0 until tenures.length()).map { toPaymentOption(type, pg, tenures.getJSONObject(it)) })
        }
        // Keyed by code within the type, so a later option with the same code replaces the earlier
        // one in the cache, though both stay in their lists.
        CheckoutProCache.paymentOptions.getOrPut(type) { HashMap() }[code] = option
        return option
    }

    /**
     * Returns the list built in init, not a copy.
     */
    override fun getPaymentModes(): ArrayList<PaymentMode> = paymentModes

    /**
     * Asks the server for the saved options and the closed-loop wallet under the stored vault
     * token, turns each entry into a QuickPayOption, and lets the vault converter group them into
     * modes.
     */
    override fun getQuickOptions(): ArrayList<PaymentMode> {
        val token = Utils.getGlobalVaultStoredUserToken(context).first
        val saved = server.savedOptions(token)
        val wallet = server.closedLoopWallet(token)
        // Null when the server returns no wallet; getString throws if a returned wallet has no
        // name.
        CheckoutProHelper.secondaryValue = wallet?.getString("name")
        val quickPayOptions = (0 until saved.length()).map { i ->
            val json = saved.getJSONObject(i)
            QuickPayOption().apply {
                setPaymentType(json.getString("paymentType"))
                setPaymentCode(json.getString("paymentCode"))
                setDisplayName(json.optString("displayName", null))
                setTitle(json.optString("title", null))
                setSubTitle(json.optString("subTitle", null))
                // A missing card type defaults to cc; up defaults to true further below.
                setCardType(json.optString("cardType", "cc"))
                setToken(json.optString("token", null))
                setTokenTxn(json.optBoolean("tokenTxn"))
                setUp(json.optBoolean("up", true))
                setBankDown(json.optBoolean("bankDown"))
                // Every saved option takes the payment's phone, not any phone from the server.
                setPhoneNumber(payUPaymentParams.phone)
                // order is required; a saved entry without it throws.
                setOrder(json.getString("order"))
            }
        }
        val modes = VaultPaymentModeConverter.toPaymentModes(context, quickPayOptions)
        // Each closed-loop mode's first option must be a SodexoCardOption; its balance is null
        // when there is no wallet.
        modes.filter { it.type == PaymentType.CLOSED_LOOP_WALLET }.forEach { (it.optionDetail[0] as SodexoCardOption).balance = wallet?.getString("balance") }
        return modes
    }

    /**
     * With no payment state the option is paid at once; otherwise the screen of the state (for an
     * EMI bank, the eligibility the server asks of it) is built by the navigation handler and handed
     * to CheckoutActivity.
     */
    override fun updatePaymentState(paymentModel: PaymentModel, toolbar: CheckoutToolbar) {
        // An EMI option's stored eligibility wins over the model's state. For example, a bank
        // stored with MobilePanTenureEligibility opens the tenure screen even when the model has
        // no state. Options whose code has no entry fall back to the model's state.
        val state = (paymentModel.paymentOption as? EMIOption)?.let { emiEligibility[bankCode(it)] } ?: paymentModel.paymentFlowState?.paymentState
        // No step means pay now; a model without an option then does nothing.
        if (state == null) {
            paymentModel.paymentOption?.let { makePayment(it) }
            return
        }
        NavigationHandler(CheckoutProHelper.fragmentListener).navigateTo {
            val arguments = Bundle()
            val fragment: Fragment = when (state) {
                // These three states get the whole model; every other state gets the option as a
                // one-item list plus the state.
                PaymentState.VpaAndMobileEligibility, PaymentState.VPAEligibility, PaymentState.MobileEligibility -> {
                    arguments.putParcelable("paymentModel", paymentModel)
                    WalletFragment()
                }

                else -> {
                    arguments.putParcelableArrayList("emiList", arrayListOf(paymentModel.paymentOption))
                    arguments.putSerializable("paymentState", state)
                    EmiTenureFragment()
                }
            }
            fragment.arguments = arguments
            fragment
        }
    }

    /** A UPI app's payment also opens the app (its package) on a upi://pay intent for the amount. */
    override fun makePayment(paymentOption: PaymentOption) {
        val upiApp = (paymentOption as? UPIOption)?.packageName
        // Starts from a copy of the gateway params when they are a map, else from an empty object.
        // org.json's put with a null value drops the key, so a non-Sodexo payment carries no
        // loadAmount.
        val request = JSONObject(paymentOption.otherParams as? Map<*, *> ?: emptyMap<String, Any>())
            .put("amount", payUPaymentParams.amount)
            .put("paymentType", paymentOption.paymentType?.name)
            .putOpt("phone", paymentOption.phoneNumber).putOpt("vpa", (paymentOption as? UPIOption)?.vpa).putOpt("packageName", upiApp)
            .put("loadAmount", (paymentOption as? SodexoCardOption)?.loadAmount)
            .put("saveWallet", paymentOption.shouldSaveWallet)
        (paymentOption as? CardOption)?.cardNumber?.let {
            // Card fields are added only when cardNumber is set.
            request.put("cardNumber", it).put("expiryMonth", paymentOption.expiryMonth).put("expiryYear", paymentOption.expiryYear)
                .put("cvv", paymentOption.cvv).put("nameOnCard", paymentOption.nameOnCard).put("saveCard", paymentOption.shouldSaveCard)
        }
        upiApp?.let {
            val uri = Uri.parse("upi://pay").buildUpon().appendQueryParameter("am", payUPaymentParams.amount).build()
            // NEW_TASK is needed to start an activity from a context that may not be an Activity.
            context.startActivity(Intent(Intent.ACTION_VIEW, uri).setPackage(it).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
        // The app is opened before this call. Only a status of exactly success counts as a
        // success, and the listener gets the whole answer as text.
        val answer = server.pay(request)
        resultListener.onPaymentResult(answer.getString("status") == "success", answer.toString())
    }

    /**
     * Validates the offers of the option's category for the order amount on the server; the best offer
     * that applies, or the reason none does, becomes the selected offer info.
     */
    override fun validateOfferDetails(
        category: String?, cardBin: String?, bankCode: String?, vpa: String?, listener: OnValidateOfferListener?
    ) {
        // An amount that is null or not numeric is validated as 0.0; for example, "abc" sends 0.0.
        val answer = server.validateOffer(category, payUPaymentParams.amount?.toDoubleOrNull() ?: 0.0)
        val offer = answer.optJSONObject("offer")
        // Replaces any earlier selection, even when validation fails; with no offer the map and
        // discount are null and isValid is false.
        InternalConfig.selectedOfferInfo = SelectedOfferInfo(
            offerMap = offer?.let { hashMapOf(it.getString("offerKey") to OfferInfo(it.getString("offerKey"), it.getString("title"), it.optString("description"))) },
            totalInstantDiscount = offer?.getDouble("discount"),
            isValid = offer != null,
            isValidated = true,
            failureReason = answer.optString("reason", null)
        )
        // Called after the shared state is set, so the listener can read it.
        listener?.onValidateOfferResponse(offer != null)
    }

    /**
     * Fetches the option's image from the image URL base, named by the server from its bank code
     * and format; with no base or no image the listener gets empty details.
     */
    override fun getImageForPaymentOption(imageParam: ImageParam, listener: OnFetchImageListener) {
        // The image is named by the option's bank code; an option without one gets empty details.
        val key = imageParam.paymentOption?.let { bankCode(it) }
        if (imageBaseUrl == null || key == null) {
            // Here the listener is called at once on the caller's thread, unlike on the fetched
            // path below.
            listener.onImageGenerated(ImageDetails())
            return
        }
        // server.imageName runs on the caller's thread before the fetch begins.
        val task = ImageFetchTask().execute(imageBaseUrl + server.imageName(key))
        // task.get blocks, so the wait runs on a new thread, and the result is posted to the main
        // looper for the listener.
        Thread {
            val image = task.get()?.pictureDrawable
            Handler(Looper.getMainLooper()).post {
                // A Bitmap is wrapped in a BitmapDrawable; a null result or any other value that
                // is not a Drawable gives empty details.
                listener.onImageGenerated(ImageDetails(if (image is Bitmap) BitmapDrawable(context.resources, image) else image as? Drawable))
            }
        }.start()
    }

    /** Deletes the saved option (a card by its token, any other by its bank code) from the stored token's user on the server. */
    override fun deleteSavedOption(paymentOption: PaymentOption, listener: OnDeleteSavedOptionListener) {
        // A saved card with a token is removed by that token; any other option, or a card without
        // a token, is removed by its bank code.
        val id = (paymentOption as? SavedCardOption)?.cardToken ?: bankCode(paymentOption)
        val error = server.deleteSavedOption(Utils.getGlobalVaultStoredUserToken(context).first, id)
        // A null answer counts as success; any text becomes the error's message.
        if (error == null) listener.onDeleteSuccess() else listener.onDeleteError(ErrorResponse(error))
    }

    /**
     * A null answer gives null. Type and scheme names must match the enums exactly, and the
     * category is left null.
     */
    override fun getCardBinInfo(cardNumber: String): CardBinInfo? = server.binInfo(cardNumber)?.let {
        CardBinInfo(CardType.valueOf(it.getString("cardType")), CardScheme.valueOf(it.getString("scheme")), null, it.optString("bank", null))
    }

    /**
     * Keyed by the option's bank code, which is null when the params hold none.
     */
    override fun verifyPhoneOrVpa(paymentOption: PaymentOption, phoneOrVpa: String): Boolean =
        server.verify(bankCode(paymentOption), phoneOrVpa)

    override fun calculateEmi(request: CalculateEmiRequest) {
        // Only EMIOption entries count; any other entries in the list are ignored.
        val tenures = request.emiOptions.filterIsInstance<EMIOption>()
        // Codes are sent in the list's order, null ones included.
        val answer = server.calculateEmi(request.baseAmount, tenures.map { bankCode(it) })
        // Each tenure is filled in place from the answer's object under its code; a tenure with no
        // code or no answer keeps its earlier values.
        tenures.forEach { tenure ->
            answer.optJSONObject(bankCode(tenure) ?: return@forEach)?.let {
                // emi and interest are both required once a tenure's object is present.
                tenure.emiValue = it.getDouble("emi")
                tenure.interestCharged = it.getDouble("interest")
            }
        }
    }

    /**
     * Passes the gateway params only when they are a Map; any answer that is not a String becomes
     * null.
     */
    private fun bankCode(option: PaymentOption) = Utils.getValueFromPaymentOption("bankCode", option.otherParams as? Map<*, *>) as? String

    /** The server's sign-in takes the payment params' phone (no OTP here); the token and phone are stored. */
    override fun signInGlobalVault(): Boolean {
        // A null token means the sign-in was refused, and nothing is stored.
        val token = server.signIn(payUPaymentParams.phone) ?: return false
        // The token stored here is the one getQuickOptions and deleteSavedOption read.
        Utils.storeGlobalVaultUserToken(context, token, payUPaymentParams.phone)
        return true
    }
}
