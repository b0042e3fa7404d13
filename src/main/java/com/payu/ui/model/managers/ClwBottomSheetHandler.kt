package com.payu.ui.model.managers

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.payu.ui.ColorRes
import com.payu.ui.SdkUiInitializer
import com.payu.ui.ViewIds
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet

/**
 * Binds the load-and-pay sheet of a closed-loop wallet card: shows the card's name and balance and
 * takes the amount to load, at least minAmount. Pay hands the amount to amountListener and closes
 * the sheet; a smaller or unreadable amount shakes the field instead.
 */
class ClwBottomSheetHandler(
    private val context: Context?,
    private val amountListener: (Double) -> Unit,
    private val bankName: String?,
    private val balance: String,
    private val minAmount: String
) : RoundedCornerBottomSheet.OnBottomSheetListener {

    override fun getInflatedView(view: View, sheet: RoundedCornerBottomSheet) {
        view.findViewById<TextView>(ViewIds.tvClwName)?.text = bankName
        view.findViewById<TextView>(ViewIds.tvClwBalance)?.text = Utils.formatAmount(balance)
        val amountField = view.findViewById<EditText>(ViewIds.etClwAmount)
        // Prefilled with the minimum, so Pay on an untouched field passes. For example, "100"
        // shows as "100.00" and parses back to 100.0.
        amountField?.setText(Utils.formatAmount(minAmount))
        val payButton = view.findViewById<Button>(ViewIds.btnClwPay)
        context?.let {
            ViewUtils.updateBackgroundColor(
                it, payButton, SdkUiInitializer.apiLayer?.config?.primaryColor, ColorRes.one_payu_colorPrimary
            )
        }
        ViewUtils.updateButtonTextColor(payButton, SdkUiInitializer.apiLayer?.config?.baseTextColor)
        payButton?.setOnClickListener {
            val amount = amountField?.text?.toString()?.toDoubleOrNull()
            // An empty or non-numeric field shakes. An unreadable minAmount lowers the floor to 0,
            // so then only negative amounts shake.
            if (amount == null || amount < (minAmount.toDoubleOrNull() ?: 0.0)) {
                ViewUtils.shakeAnimationInView(amountField)
            } else {
                amountListener(amount)
                // Dismissed only after the listener has the amount.
                sheet.dismiss()
            }
        }
    }

    /**
     * Nothing to do on attach, detach or close; the interface requires these.
     */
    override fun bottomSheetAttach() {
    }

    override fun bottomSheetDetach() {
    }

    override fun handleBottomSheetClose() {
    }
}
