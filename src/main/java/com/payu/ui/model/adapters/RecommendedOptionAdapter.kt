/*
 * Binds each recommended payment mode to a row from the shared row holder and forwards a tap on
 * the row to the listener given to setOnItemClickListener.
 */
package com.payu.ui.model.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.PaymentMode
import com.payu.ui.LayoutRes

/** The horizontal list of recommended modes; a tap goes to the listener set here. */
class RecommendedOptionAdapter(private val list: ArrayList<PaymentMode>) : RecyclerView.Adapter<PaymentRowHolder>() {

    private var onItemClick: ((PaymentMode) -> Unit)? = null

    fun setOnItemClickListener(listener: (PaymentMode) -> Unit) {
        onItemClick = listener
    }

    override fun getItemCount(): Int = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentRowHolder =
        PaymentRowHolder.create(parent, LayoutRes.item_recommended_option)

    override fun onBindViewHolder(holder: PaymentRowHolder, position: Int) {
        val mode = list[position]
        val option = mode.optionDetail?.firstOrNull()
        // The title prefers the mode's own name over the first option's bank name, and the sub
        // text prefers the mode's sub text over one built from that option; a mode without option
        // details can only use its own values.
        holder.bind(mode.name ?: option?.bankName, mode.l1OptionSubText ?: PaymentRowHolder.subTextOf(option), mode.type)
        // The listener field is read at tap time, so one set after binding still gets the tap, and
        // with none set the tap is ignored.
        holder.itemView.setOnClickListener { onItemClick?.invoke(mode) }
    }
}
