package com.payu.ui.view.fragments.handlers

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.payu.ui.ViewIds
import com.payu.ui.viewmodel.CardDetailsViewModel

/**
 * The consent line of the EMI eligibility screens (mobile and PAN checks), shown while the view
 * model asks for it.
 */
class PanHandler(val viewModel: CardDetailsViewModel) {

    private var consentText: TextView? = null

    fun bindViews(rootView: View) {
        consentText = rootView.findViewById(ViewIds.tv_consent_text)
    }

    fun setup(context: Context) {
        (context as? LifecycleOwner)?.let { owner ->
            viewModel.showConsentText.observe(owner) {
                // Only true shows the line. Null or false hides it.
                consentText?.visibility = if (it == true) View.VISIBLE else View.GONE
            }
        }
    }
}
