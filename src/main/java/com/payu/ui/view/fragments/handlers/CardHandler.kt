package com.payu.ui.view.fragments.handlers

import android.content.Context
import android.view.View
import android.widget.EditText
import com.payu.ui.SdkUiInitializer
import com.payu.ui.ViewIds
import com.payu.ui.view.CardTextWatcher
import com.payu.ui.view.fragments.CardFieldListener
import com.payu.ui.viewmodel.CardDetailsViewModel

/**
 * The mobile-number field of the EMI eligibility screens, filled with the payment's phone; its
 * text goes to the view model. A layout without the field leaves this inert.
 */
class CardHandler(val viewModel: CardDetailsViewModel) : CardFieldListener {

    private var mobileNumberEditText: EditText? = null
    private var mobileNumberWatcher: CardTextWatcher? = null

    fun bindViews(rootView: View) {
        mobileNumberEditText = rootView.findViewById(ViewIds.etMobileNumber)
        mobileNumberEditText?.let {
            // Each call to bindViews adds another watcher to the field.
            mobileNumberWatcher = CardTextWatcher(it, 6, '\u0000', this)
            it.addTextChangedListener(mobileNumberWatcher)
        }
    }

    fun setup(context: Context) {
        // A null phone leaves the field empty.
        mobileNumberEditText?.setText(SdkUiInitializer.apiLayer?.getPayUPaymentParams()?.phone)
    }

    override fun onFieldTextChanged(text: String?, id: Int?) {
        // The text may be null.
        viewModel.onMobileNumberChanged(text)
    }
}
