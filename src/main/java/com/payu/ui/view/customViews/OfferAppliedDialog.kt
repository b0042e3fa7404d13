/*
 * Builds and shows a dialog that summarises the offer held in InternalConfig.selectedOfferInfo.
 * showOfferDialog sizes the window, sets the heading text, then fills the price views in one of
 * three ways depending on which discount totals are non-zero: instant plus cashback, cashback
 * only, or the instant-only/zero case. It then checks the user's earlier offer choice against the
 * selected offer's offerMap; if the choice is not there, it clears that shared InternalConfig
 * field and shows a better-offer message. The dialog closes from the close icon or after a delayed
 * post.
 */
package com.payu.ui.view.customViews

import android.app.Dialog
import android.content.Context
import android.graphics.Paint
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.payu.base.models.InternalConfig
import com.payu.ui.DrawableIds
import com.payu.ui.FontIds
import com.payu.ui.LayoutRes
import com.payu.ui.SdkUiInitializer
import com.payu.ui.StringRes
import com.payu.ui.ViewIds
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils

class OfferAppliedDialog(@JvmField val context: Context) {

    fun showOfferDialog() {
        val offerInfo = InternalConfig.selectedOfferInfo
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(LayoutRes.offer_applied_layout)

        // Only the width is forced: for example, a 1080 px wide screen gives 1026 px. The height
        // is read back from the window's current attributes, so it stays as it was, and setLayout
        // is skipped when there is no window.
        val dialogWidth = (context.resources.displayMetrics.widthPixels * 0.95).toInt()
        val dialogHeight = dialog.window?.attributes?.height
        if (dialogHeight != null) {
            dialog.window?.setLayout(dialogWidth, dialogHeight)
        }
        dialog.window?.setBackgroundDrawable(ViewUtils.getDrawable(context, DrawableIds.payu_rounded_corner_white_inset))

        val tvOfferText = dialog.findViewById<TextView>(ViewIds.tvBestOffer)
        val tvPayableNow = dialog.findViewById<TextView>(ViewIds.tvPayableNow)
        val tvDiscountedPrice = dialog.findViewById<TextView>(ViewIds.tvDiscountedAmt)
        val tvPayableAmount = dialog.findViewById<TextView>(ViewIds.tvPayableAmount)
        val tvOfferDiscount = dialog.findViewById<TextView>(ViewIds.tvBestOfferDiscount)
        val tvOfferDiscountWithCashback = dialog.findViewById<TextView>(ViewIds.tvBestOfferDiscountWithCashBack)
        val ivClose = dialog.findViewById<ImageView>(ViewIds.ivCloseIcon)
        val tvBestOfferOffered = dialog.findViewById<TextView>(ViewIds.tvtOfferNotApplied)


        // A SKU offer with exactly one offerMap entry, or any offer that is not auto-applied, gets
        // the apply heading; other offers keep the layout's default text. A null offerInfo skips
        // this block.
        offerInfo?.let {
            when {
                it.isSkuOffer && it.offerMap?.size == 1 -> {
                    tvOfferText.text = context.getString(StringRes.payu_offer_apply)
                }

                !it.isAutoApply -> {
                    tvOfferText.text = context.getString(StringRes.payu_offer_apply)
                }
            }
        }
        // Missing totals count as 0.0, so a null offerInfo reaches the final else branch and shows
        // no discount against the full amount.
        val cashbackDiscount = offerInfo?.totalCashbackDiscount ?: 0.00
        val instantDiscount = offerInfo?.totalInstantDiscount ?: 0.00
        // Both totals are compared exactly with 0.0. Only the instant discount is subtracted from
        // the payable amount: with amount 500, instant 50 and cashback 20, the view shows 500
        // struck through and 450.
        if (cashbackDiscount != 0.0 && instantDiscount != 0.0) {
            tvOfferDiscountWithCashback.text = context.getString(
                StringRes.payu_cashback_with_instant_text,
                Utils.getFormattedAmountValue(offerInfo?.totalInstantDiscount),
                Utils.getFormattedAmountValue(offerInfo?.totalCashbackDiscount)
            )
            tvPayableAmount.text = context.getString(
                StringRes.payu_amount_text,
                Utils.getFormattedAmountValue(SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDouble())
            )
            tvDiscountedPrice.text = context.getString(
                StringRes.payu_amount_text,
                Utils.getFormattedAmountValue(SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDouble()?.minus(
                    InternalConfig.selectedOfferInfo?.totalInstantDiscount ?: 0.00))
            )
            // Strike through the original amount
            tvPayableAmount.paintFlags = tvPayableAmount.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            tvOfferDiscountWithCashback.visibility = View.VISIBLE
            tvDiscountedPrice.visibility = View.VISIBLE
            tvPayableAmount.visibility = View.VISIBLE
        } else if (cashbackDiscount != 0.0) {
            tvPayableNow.text = context.getString(StringRes.payu_cashback_received)
            try {
                val typeface = ResourcesCompat.getFont(context, FontIds.roboto_medium)
                tvPayableAmount.typeface  = typeface
            } catch (ex: Exception) {
                val message = ex.message
                Log.d("OfferAppliedDialog", "Exception $message")
            }
            tvPayableAmount.visibility = View.VISIBLE
            tvPayableAmount.text = context.getString(
                StringRes.payu_amount_text,
                Utils.getFormattedAmountValue(offerInfo?.totalCashbackDiscount)
            )
            tvOfferDiscount.visibility = View.VISIBLE
            tvOfferDiscount.text = context.getString(
                StringRes.payu_offer_discount_text,
                Utils.getFormattedAmountValue(offerInfo?.totalCashbackDiscount)
            )
        } else {
            // This branch also covers instant-only offers and the case where both totals are zero,
            // which shows a zero discount and the unchanged amount.
            tvOfferDiscount.visibility = View.VISIBLE
            tvDiscountedPrice.visibility = View.VISIBLE
            tvPayableAmount.visibility = View.VISIBLE
            tvOfferDiscount.text = context.getString(
                StringRes.payu_offer_discount_text,
                Utils.getFormattedAmountValue(offerInfo?.totalInstantDiscount)
            )
            tvPayableAmount.paintFlags = tvPayableAmount.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            tvPayableAmount.text = context.getString(
                StringRes.payu_amount_text,
                Utils.getFormattedAmountValue(SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDouble())
            )
            tvDiscountedPrice.text = context.getString(
                StringRes.payu_amount_text,
                Utils.getFormattedAmountValue(SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDouble()?.minus(
                    InternalConfig.selectedOfferInfo?.totalInstantDiscount ?: 0.00))
            )
        }

        val userSelectedOffer = InternalConfig.userSelectedOfferInfo
        // SKU offers are keyed by the offer key followed by the SKU id
        val userSelectedOfferKey =
            if (userSelectedOffer != null && userSelectedOffer.isSkuOffer) {
                // For example, offerKey "A" with skuId "7" gives the key "A7".
                userSelectedOffer.offerKey + userSelectedOffer.sku?.skuId
            } else {
                userSelectedOffer?.offerKey
            }
        // This check runs after the heading was set above, so when the user's chosen offer is
        // missing from offerMap, the better-offer text replaces that heading. Clearing
        // userSelectedOfferInfo means the next call skips this check.
        if (InternalConfig.userSelectedOfferInfo != null) {
            val userOfferIsPresent = offerInfo?.offerMap?.get(userSelectedOfferKey)
            if (userOfferIsPresent == null) {
                InternalConfig.userSelectedOfferInfo = null
                tvBestOfferOffered.visibility = View.VISIBLE
                tvOfferText.text = context.getText(StringRes.payu_better_offer_found)
            }
        }
        // The dialog is shown before the close listener and timer are attached, so its views are
        // already in the window when the delayed dismissal is posted.
        dialog.show()
        ivClose.setOnClickListener {
            dialog.dismiss()
        }
        // Dismiss automatically after 15 seconds
        tvOfferText.postDelayed({
            // The timer is posted on the TextView, so it starts once that view is attached.
            dialog.dismiss()
        }, 15000)
    }

}
