/*
 * Lists saved modes followed by one fixed row for the other options, told apart by position. Each
 * mode row pays with its first option on tap and shows an offer label whose tap validates that
 * option and then switches the label text. The last row reports otherOptionClicked.
 */
package com.payu.ui.model.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.PaymentMode
import com.payu.ui.LayoutRes
import com.payu.ui.StringRes
import com.payu.ui.ViewIds
import com.payu.ui.model.listeners.ValidateOfferResultListener
import com.payu.ui.model.utils.Utils

/**
 * The quick-pay sheet's list: one row per saved mode (a tap pays with its first option, its label
 * checks the option's offer), then a last row that leads to the other payment options.
 */
class QuickPayAdapter(
    private val paymentModes: ArrayList<PaymentMode>,
    private val listener: OnQuickOptionAdapterListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * One extra row for the other options, so an empty list still shows that row alone.
     */
    override fun getItemCount(): Int = paymentModes.size + 1

    /**
     * Position equal to the list size is the last row, the one for the other options.
     */
    override fun getItemViewType(position: Int): Int = if (position < paymentModes.size) MODE_ROW else OTHER_ROW

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == MODE_ROW) {
            PaymentRowHolder.create(parent)
        } else {
            object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(LayoutRes.item_text_row, parent, false)
            ) {}
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PaymentRowHolder) {
            val mode = paymentModes[position]
            val option = mode.optionDetail?.firstOrNull()
            holder.bind(option?.bankName ?: mode.name, PaymentRowHolder.subTextOf(option), mode.type)
            holder.itemView.setOnClickListener {
                // The position is read at tap time; a mode with no options does nothing on tap.
                option?.let { listener.makePayment(it, holder.adapterPosition) }
            }
            // Options of a type with offers get a label that checks the offer and then says it applies
            holder.action.setText(StringRes.payu_offer_s)
            // The label text is reset on each bind, so a reused holder drops a previous row's
            // apply text; the label shows only when Utils.getCategoryForOffer gives a category for
            // the type name.
            holder.action.visibility = if (Utils.getCategoryForOffer(option?.paymentType?.name) == null) View.GONE else View.VISIBLE
            holder.action.setOnClickListener {
                option?.let {
                    listener.validate(it, object : ValidateOfferResultListener {
                        override fun onValidateOfferResponse(isValidated: Boolean) {
                            // Any response, validated or not, switches the label of the holder
                            // that was tapped.
                            holder.action.setText(StringRes.payu_offer_apply)
                        }
                    })
                }
            }
        } else {
            // findViewById also matches the view it is called on, so this works whether tvRowText
            // is the root or a child.
            holder.itemView.findViewById<TextView>(ViewIds.tvRowText).setText(StringRes.payu_adapter_other_options)
            holder.itemView.setOnClickListener { listener.otherOptionClicked() }
        }
    }

    private companion object {
        const val MODE_ROW = 0
        const val OTHER_ROW = 1
    }
}
