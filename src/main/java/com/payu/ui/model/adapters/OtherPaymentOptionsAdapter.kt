/*
 * Shows each payment mode in the shared payment row and passes the tapped mode to
 * listener.otherOptionSelected. The list is read at every bind and has no setter here, so changes
 * to it need the owner to notify the adapter.
 */
package com.payu.ui.model.adapters

import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.PaymentMode
import com.payu.ui.model.listeners.BottomSheetValidateApiListener
import com.payu.ui.model.listeners.OfferApplyListener
import com.payu.ui.model.listeners.OnOtherPaymentOptionsAdapterListener

/** The checkout's other payment modes: one row per mode; a tap opens the mode. */
class OtherPaymentOptionsAdapter(
    private val listener: OnOtherPaymentOptionsAdapterListener,
    private val offerApplyListener: OfferApplyListener,
    private val paymentModes: ArrayList<PaymentMode>,
    private val fragmentManager: FragmentManager,
    private val validateApiListener: BottomSheetValidateApiListener
) : RecyclerView.Adapter<PaymentRowHolder>() {

    override fun getItemCount(): Int = paymentModes.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentRowHolder = PaymentRowHolder.create(parent)

    override fun onBindViewHolder(holder: PaymentRowHolder, position: Int) {
        val mode = paymentModes[position]
        // A nameless mode falls back to its type's enum name, e.g. a WALLET mode reads "WALLET";
        // the type also picks the placeholder icon.
        holder.bind(mode.name ?: mode.type?.name, mode.l1OptionSubText, mode.type)
        holder.itemView.setOnClickListener { listener.otherOptionSelected(mode) }
    }
}
