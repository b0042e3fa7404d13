package com.payu.checkoutpro

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.payu.base.models.CheckoutConfig
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentParams
import com.payu.checkoutpro.parser.utils.CustomNoteParser
import com.payu.checkoutpro.utils.CheckoutProHelper
import com.payu.ui.SdkUiInitializer
import com.payu.ui.view.activities.CheckoutActivity
import com.payu.ui.view.customViews.QuickPayBottomSheet
import paymentserver.PaymentServer

/**
 * The start of the checkout, as the host app calls it.
 */
object CheckoutPro {
    /** Where payment option images are fetched from; none: the screens show their placeholders. */
    var imageBaseUrl: String? = null

    /**
     * Opens the checkout for the payment params on the host activity. The merchant's notes come as
     * the additional param "customNotes": a list of maps with "custom_note" and
     * "custom_note_category". With quick pay on and saved options present, the quick pay sheet is
     * shown on the host first.
     */
    fun open(activity: Activity, params: PaymentParams, listener: CheckoutResultListener) {
        // The config starts empty. Only the custom notes are set, and only when "customNotes"
        // casts to a list.
        val config = CheckoutConfig()
        // The cast checks only for an ArrayList, not its element types. A value of any other type
        // leaves the notes unset and does not fail.
        @Suppress("UNCHECKED_CAST")
        (params.additionalParams?.get("customNotes") as? ArrayList<HashMap<String, Any>>)?.let {
            config.customNoteDetails = CustomNoteParser.INSTANCE.parseCustomNotes(it)
        }
        val apiLayer = CheckoutApiLayer(activity.applicationContext, params, config, PaymentServer.load(), listener, imageBaseUrl)
        // Both holders get the same layer before any screen starts, because the screens read it
        // from these holders.
        SdkUiInitializer.apiLayer = apiLayer
        CheckoutProHelper.apiLayer = apiLayer
        val quickOptions = apiLayer.getQuickOptions()
        // The sheet is on for a user with saved options; the wallet screen then offers to save one
        InternalConfig.isQuickPayBottomSheetEnabled = InternalConfig.isQuickPayEnabled && quickOptions.isNotEmpty()
        // A host that is not a FragmentActivity gets the full checkout, even though the sheet flag
        // stays set.
        if (InternalConfig.isQuickPayBottomSheetEnabled && activity is FragmentActivity) {
            QuickPayBottomSheet(activity, quickOptions).show()
        } else {
            activity.startActivity(Intent(activity, CheckoutActivity::class.java))
        }
    }
}
