/*
 * Binds each string of a fixed list to a chip and calls back with that string on tap; the list has
 * no setter, so edits to it show only after the owner notifies the adapter.
 */
package com.payu.ui.model.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.payu.ui.LayoutRes

/** Horizontal suggestion chips; a tap hands the chip's text to onClick. */
class HorizontalAdapter(
    private val items: ArrayList<String>,
    private val onClick: (String) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(LayoutRes.item_horizontal_chip, parent, false)
        ) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The chip layout's root must be a TextView, since the bind casts itemView to one.
        val item = items[position]
        (holder.itemView as TextView).text = item
        holder.itemView.setOnClickListener { onClick(item) }
    }
}
