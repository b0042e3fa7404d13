/*
 * Shows payment options as radio rows and reports the tapped one with details drawn from it. The
 * list and one marked index live here; setList and setSelectedPosition each replace their value
 * and redraw every row. A tap goes through setSelectedPosition before onSelect is called.
 */
package com.payu.ui.model.adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.EMIOption
import com.payu.base.models.PaymentOption
import com.payu.ui.LayoutRes
import com.payu.ui.ViewIds

/**
 * The EMI tenures of a sheet. A tap marks the row and calls onSelect with the EMI option, its card
 * number and its bank code (null when the option does not carry them).
 */
class EmiTenuresAdapter(
    private var list: ArrayList<PaymentOption>?,
    private val onSelect: (EMIOption?, String?, String?) -> Unit
) : RecyclerView.Adapter<EmiTenuresAdapter.TenureHolder>() {

    /**
     * -1 means no mark; setList leaves it alone, so a new list keeps the mark on the same index.
     */
    private var selectedPosition = -1

    class TenureHolder(view: View) : RecyclerView.ViewHolder(view) {
        val radio: RadioButton = view.findViewById(ViewIds.rbEmiTenure)
        val title: TextView = view.findViewById(ViewIds.tvEmiTenureTitle)
        val subText: TextView = view.findViewById(ViewIds.tvEmiTenureSubText)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setList(list: ArrayList<PaymentOption>?) {
        this.list = list
        notifyDataSetChanged()
    }

    /** Marks the row at position; -1 clears the mark. */
    @SuppressLint("NotifyDataSetChanged")
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = list?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TenureHolder =
        TenureHolder(LayoutInflater.from(parent.context).inflate(LayoutRes.item_emi_tenure, parent, false))

    override fun onBindViewHolder(holder: TenureHolder, position: Int) {
        val option = list?.get(position) ?: return
        // With a bank name, the title is the name and the second line the sub text; without one
        // the sub text moves up and the second line hides.
        holder.title.text = option.bankName ?: option.subText
        holder.subText.text = if (option.bankName != null) option.subText else null
        holder.subText.visibility = if (holder.subText.text.isNullOrEmpty()) View.GONE else View.VISIBLE
        holder.radio.isChecked = position == selectedPosition
        holder.itemView.setOnClickListener {
            // adapterPosition is read at tap time, as the bound position can be stale once rows
            // move.
            setSelectedPosition(holder.adapterPosition)
            val emiOption = option as? EMIOption
            // The key matches the map PaymentUtils.createOtherParams builds; a non-map or a
            // non-string value gives null.
            val bankCode = (option.otherParams as? Map<*, *>)?.get("bankCode") as? String
            onSelect(emiOption, emiOption?.cardNumber, bankCode)
        }
    }
}
