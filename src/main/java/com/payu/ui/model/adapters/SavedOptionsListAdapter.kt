/*
 * Lists saved payment modes in the default row layout, each with a delete action that reports the
 * row's position and saved option to the SavedOptionsListener.
 */
package com.payu.ui.model.adapters

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.ui.StringRes

/** The saved options with a delete control on each row. */
class SavedOptionsListAdapter(
    private val list: ArrayList<PaymentMode>,
    private val listener: SavedOptionsListener
) : RecyclerView.Adapter<PaymentRowHolder>() {

    interface SavedOptionsListener {
        fun onDeleteClicked(position: Int, selectedOption: PaymentOption)
    }

    override fun getItemCount(): Int = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentRowHolder = PaymentRowHolder.create(parent)

    override fun onBindViewHolder(holder: PaymentRowHolder, position: Int) {
        val mode = list[position]
        val option = mode.optionDetail?.firstOrNull()
        // Here the option's bank name wins over the mode name, the reverse of the recommended
        // list.
        holder.bind(option?.bankName ?: mode.name, PaymentRowHolder.subTextOf(option), mode.type)
        holder.action.setText(StringRes.payu_adapter_delete)
        // Without option details there is nothing to delete, so the action is hidden.
        holder.action.visibility = if (option == null) View.GONE else View.VISIBLE
        holder.action.setOnClickListener {
            // The position is read when tapped, not when bound, so it reflects rows that moved
            // since binding.
            option?.let { listener.onDeleteClicked(holder.adapterPosition, it) }
        }
    }
}
