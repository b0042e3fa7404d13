/*
 * Connects the applied-offer views to an OfferViewModel and to a listener the screen supplies.
 * bindViews finds the views and sets the two tap handlers, and setup then observes showOfferView,
 * so bindViews must run first or the block is never filled. Each emission reads the selected offer
 * again from the global config.
 */
package com.payu.ui.view.fragments.handlers

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import com.payu.base.models.InternalConfig
import com.payu.ui.ViewIds
import com.payu.ui.viewmodel.OfferViewModel

/**
 * The applied-offer block of the EMI tenure screens: it shows the selected offer while the offer
 * view model asks for it, and passes the remove and details taps to the [listener].
 */
class OfferHandler(val listener: OfferActionListener) {

    /**
     * The screen implements this, and the two taps only call it; nothing in this class changes the
     * offer itself.
     */
    interface OfferActionListener {
        fun onOfferRemoved()
        fun onOfferSelectionRequested()
    }

    /**
     * Each view is null when the layout lacks its id, and every use is a safe call, so a missing
     * view is just skipped.
     */
    private var changeOfferLayout: ConstraintLayout? = null
    private var offerTitleText: TextView? = null
    private var offerDiscountText: TextView? = null
    private var offerDetailsText: TextView? = null
    private var removeOfferButton: TextView? = null

    fun bindViews(rootView: View) {
        changeOfferLayout = rootView.findViewById(ViewIds.changeOfferOption)
        offerTitleText = rootView.findViewById(ViewIds.tvOfferTitle)
        offerDiscountText = rootView.findViewById(ViewIds.tvOfferDisc)
        offerDetailsText = rootView.findViewById(ViewIds.tvOfferDetails)
        removeOfferButton = rootView.findViewById(ViewIds.tvRemoveOfferButton)
        removeOfferButton?.setOnClickListener { listener.onOfferRemoved() }
        offerDetailsText?.setOnClickListener { listener.onOfferSelectionRequested() }
    }

    fun setup(context: Context, viewModel: OfferViewModel) {
        // A context that is not a LifecycleOwner returns here, so the block never shows.
        val owner = context as? LifecycleOwner ?: return
        viewModel.showOfferView.observe(owner) { showOffer(it == true) }
    }

    /** Shows the first selected offer's title and description. */
    private fun showOffer(show: Boolean) {
        // A false or null emission, no selected offer, or an empty offer map all hide the block;
        // with several offers only the map's first value is shown.
        val offer = InternalConfig.selectedOfferInfo?.offerMap?.values?.firstOrNull()
        if (show && offer != null) {
            changeOfferLayout?.visibility = View.VISIBLE
            offerTitleText?.text = offer.title
            offerDiscountText?.text = offer.description
        } else {
            // Hiding leaves the old title and description in place until the next show overwrites
            // them.
            changeOfferLayout?.visibility = View.GONE
        }
    }
}
