package com.payu.ui.model.utils

import android.content.Context
import com.payu.base.models.CustomNote
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import java.util.Locale

/**
 * Plain helpers of the checkout screens.
 */
object Utils {

    private const val GLOBAL_VAULT_PREFS = "payu_global_vault"
    private const val KEY_TOKEN = "token"
    private const val KEY_PHONE = "phone"

    /** Top net banking banks, shown in their own section. */
    var topBankList: ArrayList<PaymentOption> = ArrayList()

    /** The net banking banks that are not top banks. */
    var otherBanksList: ArrayList<PaymentOption> = ArrayList()

    /** UPI apps that can take an intent payment. */
    var upiIntentList: ArrayList<PaymentOption> = ArrayList()

    /**
     * Empty strings are rejected. isDigit also accepts non-ASCII digits, not only 0-9.
     */
    fun isValidNumberFormat(value: String): Boolean = value.isNotEmpty() && value.all { it.isDigit() }

    /** Two decimals, e.g. 1234.5 -> "1234.50"; null gives "0.00". */
    fun getFormattedAmountValue(amount: Double?): String = String.format(Locale.US, "%.2f", amount ?: 0.0)

    /** Formats an amount string; "null" or anything that is not a number gives "0.00". */
    fun formatAmount(amount: String?): String = getFormattedAmountValue(amount?.toDoubleOrNull())

    fun getPaymentModel(paymentOption: PaymentOption, paymentFlowState: PaymentFlowState?): PaymentModel =
        PaymentModel(paymentOption, paymentFlowState)

    /** Reads a gateway param, e.g. "pg" or "bankCode", from an option's otherParams. */
    fun getValueFromPaymentOption(key: String, otherParams: Map<*, *>?): Any? = otherParams?.get(key)

    /**
     * The offer category of a payment type name or of an option's "pg" code (e.g. "cc",
     * "cashcard"); null when offers don't apply to it.
     */
    fun getCategoryForOffer(paymentType: String?): String? =
        when (paymentType?.uppercase(Locale.US)) {
            "CARD", "CC" -> "CARD"
            "NB" -> "NB"
            "UPI", "UPI_INTENT" -> "UPI"
            "WALLET", "CASHCARD" -> "WALLET"
            "EMI" -> "EMI"
            else -> null
        }

    /** The stored global vault user: first the token, second the phone number. */
    fun getGlobalVaultStoredUserToken(context: Context): Pair<String?, String?> {
        val prefs = context.getSharedPreferences(GLOBAL_VAULT_PREFS, Context.MODE_PRIVATE)
        return Pair(prefs.getString(KEY_TOKEN, null), prefs.getString(KEY_PHONE, null))
    }

    fun storeGlobalVaultUserToken(context: Context, token: String?, phone: String?) {
        // A null token or phone removes that key rather than storing null. apply writes to disk in
        // the background.
        context.getSharedPreferences(GLOBAL_VAULT_PREFS, Context.MODE_PRIVATE).edit()
            .putString(KEY_TOKEN, token)
            .putString(KEY_PHONE, phone)
            .apply()
    }

    fun clearGlobalVaultUserToken(context: Context) {
        // Wipes every key in this prefs file, both the token and the phone.
        context.getSharedPreferences(GLOBAL_VAULT_PREFS, Context.MODE_PRIVATE).edit().clear().apply()
    }

    /** The UPI collect option of a list: the one whose bank code is "UPI" or "TEZOMNI". */
    fun getUpiCollectPaymentOption(list: ArrayList<PaymentOption>?): PaymentOption? =
        list?.firstOrNull { isBankCode(it, "UPI") } ?: list?.firstOrNull { isBankCode(it, "TEZOMNI") }

    fun isPaymentOptionAvailable(list: ArrayList<PaymentOption>, code: String): Boolean =
        list.any { isBankCode(it, code) }

    /**
     * An exact, case-sensitive match on the string form. A missing bankCode, or otherParams that
     * isn't a map, never matches.
     */
    private fun isBankCode(option: PaymentOption, code: String): Boolean =
        getValueFromPaymentOption("bankCode", option.otherParams as? Map<*, *>)?.toString() == code

    /** No payment type here is an e-NACH (mandate) one. */
    fun isEnachPayment(paymentType: PaymentType?): Boolean = false

    fun isSdkAvailable(className: String): Boolean =
        try {
            // A successful lookup also runs the class's static initialisation.
            Class.forName(className)
            true
        } catch (e: ClassNotFoundException) {
            // Only a missing class counts as unavailable.
            false
        }

    /** The first note shown for the payment type, if any. */
    fun getCustomeNoteDetails(paymentType: PaymentType, customNotes: ArrayList<CustomNote>?): String? =
        customNotes?.firstOrNull { it.customNoteCategory.contains(paymentType) }?.customNote

    /** Letters, spaces and dots, and not blank. */
    fun isValidNameOnCard(name: String?): Boolean =
        !name.isNullOrBlank() && name.all { it.isLetter() || it == ' ' || it == '.' }

    /**
     * False for a null or empty list, and false when every mode is Sodexo or a closed-loop wallet.
     */
    fun isListHasItemsWithoutSodexoAndClw(paymentModes: ArrayList<PaymentMode>?): Boolean =
        paymentModes?.any { it.type != PaymentType.SODEXO && it.type != PaymentType.CLOSED_LOOP_WALLET } == true

    /**
     * Goes by the enum constant's name, so only names getCategoryForOffer knows, e.g. "CARD" or
     * "EMI", have offers.
     */
    fun isOfferAvailableInPaymentType(paymentType: PaymentType): Boolean = getCategoryForOffer(paymentType.name) != null

    /** Standing-instruction payments are not part of this checkout. */
    fun isSiTxn(): Boolean = false

    /**
     * Global state: true while any offer is selected, whichever screen chose it.
     */
    fun isOfferSelected(): Boolean = InternalConfig.selectedOfferInfo != null
}
