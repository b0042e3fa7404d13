package com.payu.ui.model.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.CardOption
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.UPIOption
import com.payu.ui.DrawableIds
import com.payu.ui.LayoutRes
import com.payu.ui.ViewIds

/**
 * The row the payment adapters share (item_payment_mode and its horizontal variant): an icon, a
 * title, an optional sub text and an optional action label.
 */
class PaymentRowHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * All four ids must be in the inflated layout. A missing one fails when the holder is created.
     */
    val icon: ImageView = view.findViewById(ViewIds.ivPaymentIcon)
    val title: TextView = view.findViewById(ViewIds.tvPaymentTitle)
    val subText: TextView = view.findViewById(ViewIds.tvPaymentSubText)
    val action: TextView = view.findViewById(ViewIds.tvPaymentAction)

    /**
     * Always sets the type's placeholder icon. A caller with its own icon sets it after bind.
     */
    fun bind(titleText: String?, subTextText: String?, type: PaymentType?) {
        title.text = titleText
        subText.text = subTextText
        subText.visibility = if (subTextText.isNullOrEmpty()) View.GONE else View.VISIBLE
        icon.setImageResource(iconFor(type))
    }

    companion object {
        fun create(parent: ViewGroup, layout: Int = LayoutRes.item_payment_mode): PaymentRowHolder =
            PaymentRowHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))

        /** Placeholder icon for a payment type. */
        fun iconFor(type: PaymentType?): Int = when (type) {
            PaymentType.CARD, PaymentType.SODEXO -> DrawableIds.payu_cards_placeholder
            PaymentType.UPI, PaymentType.UPI_INTENT -> DrawableIds.payu_upi
            PaymentType.WALLET, PaymentType.CLOSED_LOOP_WALLET -> DrawableIds.payu_wallet
            PaymentType.EMI, PaymentType.BNPL -> DrawableIds.payu_emi
            else -> DrawableIds.payu_netbanking
        }

        /** Second line of an option: card number, VPA, sub text or phone, the first one present. */
        fun subTextOf(option: PaymentOption?): String? {
            val own = when (option) {
                is CardOption -> option.cardNumber
                is UPIOption -> option.vpa
                else -> null
            }
            // Card and UPI options use their own field first. For example, a card with no number
            // falls back to subText, then phone. A null option gives null.
            return own ?: option?.subText ?: option?.phoneNumber
        }
    }
}
