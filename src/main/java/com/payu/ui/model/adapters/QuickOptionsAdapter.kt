/*
 * Shows each saved mode by its first option and reports a tap twice: the mode to onItemClick, then
 * that option to validate with no result listener. setQuickOptionList swaps the list and redraws
 * every row.
 */
package com.payu.ui.model.adapters

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.ui.model.listeners.ValidateOfferResultListener

/** The checkout's saved (quick) options: one row per mode; a tap selects the mode and validates its offer. */
class QuickOptionsAdapter(
    private var list: ArrayList<PaymentMode>,
    private val listener: OnQuickOptionAdapterListener
) : RecyclerView.Adapter<PaymentRowHolder>() {

    /**
     * Separate from the package-level listener of the same name; its validate accepts a null
     * result listener.
     */
    interface OnQuickOptionAdapterListener {
        fun onItemClick(paymentMode: PaymentMode)
        fun validate(paymentOption: PaymentOption, listener: ValidateOfferResultListener?)
        fun showOfferView(show: Boolean)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setQuickOptionList(list: ArrayList<PaymentMode>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentRowHolder = PaymentRowHolder.create(parent)

    override fun onBindViewHolder(holder: PaymentRowHolder, position: Int) {
        val mode = list[position]
        val option = mode.optionDetail?.firstOrNull()
        // The title is the option's bank name, else the mode's name; a mode with no options shows
        // that name and no second line.
        holder.bind(option?.bankName ?: mode.name, PaymentRowHolder.subTextOf(option), mode.type)
        holder.itemView.setOnClickListener {
            // onItemClick runs on every tap, even when validate is skipped for a mode with no
            // option.
            listener.onItemClick(mode)
            option?.let { listener.validate(it, null) }
        }
    }
}
