/*
 * Turns checkout events into Logcat debug lines under one tag. Each public method names its event
 * and packs its values into a map, which the private log function prints after the event name.
 */
package com.payu.ui.model.utils

import android.content.Context
import android.util.Log
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType

/**
 * The checkout's analytics events. They are written to Logcat only; nothing is sent anywhere.
 */
object AnalyticsUtils {

    private const val TAG = "CheckoutAnalytics"

    private fun log(event: String, data: Map<String, Any?> = emptyMap()) {
        // An empty map prints the event alone; otherwise the map's text follows, e.g. "Save card
        // {screen=cart}".
        Log.d(TAG, if (data.isEmpty()) event else "$event $data")
    }

    fun logProceedToPayFromQuickPay(context: Context?, position: Int, paymentType: String?, bankName: String?) {
        log("Quick pay proceed to pay", mapOf("position" to position, "type" to paymentType, "bank" to bankName))
    }

    fun logOtherFromQuickPay(context: Context?) {
        log("Quick pay other options")
    }

    fun logL2ClickEvents(context: Context?, paymentType: PaymentType?, cta: String?) {
        log("L2 click", mapOf("type" to paymentType, "cta" to cta))
    }

    fun logGvDataShown(
        context: Context?,
        event: String,
        gvOptionCount: Int,
        hasGvToken: Boolean,
        gvUnlockSuppressed: Boolean,
        savedCardsCount: Int
    ) {
        // The printed key order follows this mapOf, not the parameter order.
        log(
            event, mapOf(
                "gvOptionCount" to gvOptionCount, "hasGvToken" to hasGvToken,
                "gvUnlockSuppressed" to gvUnlockSuppressed, "savedCardsCount" to savedCardsCount
            )
        )
    }

    fun logGVDataForKibana(
        context: Context?,
        event: String,
        gvOptionCount: Int,
        savedCardsCount: Int,
        gvUnlockSuppressed: Boolean,
        hasGvToken: Boolean
    ) {
        // Its parameters come in a different order from logGvDataShown's, so they are passed back
        // in that function's order; swapping the two Boolean arguments would still compile and log
        // the wrong values.
        logGvDataShown(context, event, gvOptionCount, hasGvToken, gvUnlockSuppressed, savedCardsCount)
    }

    fun logCheckoutScreenLoadedEvent(context: Context?, screenLoadTime: Long?) {
        log("Checkout screen loaded", mapOf("screenLoadTime" to screenLoadTime))
    }

    fun logData(context: Context?, event: String, data: Map<String?, Any?>) {
        // Keys are turned into strings for log, so a null key prints as "null".
        log(event, data.mapKeys { it.key.toString() })
    }

    fun logCheckoutL1CTAClickEvent(context: Context?, cta: String, section: String) {
        log("L1 CTA click", mapOf("cta" to cta, "section" to section))
    }

    fun logNFCImpression(context: Context?, event: String) {
        log(event)
    }

    fun logSaveCard(context: Context?, screen: String) {
        log("Save card", mapOf("screen" to screen))
    }

    fun logMakePaymentEvent(
        context: Context?,
        paymentOption: PaymentOption?,
        screen: String? = null,
        mode: String? = null
    ) {
        // A null option still logs the event, with null type and bank.
        log(
            "Make payment", mapOf(
                "type" to paymentOption?.paymentType, "bank" to paymentOption?.bankName,
                "screen" to screen, "mode" to mode
            )
        )
    }
}
