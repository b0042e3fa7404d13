package com.payu.ui.view.fragments.handlers

import android.content.Context
import android.view.View
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import com.payu.ui.ColorRes
import com.payu.ui.SdkUiInitializer
import com.payu.ui.ViewIds
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.view.CardTextWatcher
import com.payu.ui.view.fragments.CardFieldListener
import com.payu.ui.viewmodel.CardDetailsViewModel

/**
 * The card-number field of the EMI tenure screens: its text and focus go to the view model, and
 * its border follows the focus. A layout without the field leaves this inert.
 */
class CardTenureHandler(val viewModel: CardDetailsViewModel) :
    CardFieldListener,
    View.OnFocusChangeListener {

    private var cardNumberEditText: EditText? = null
    private var cardNumberLayout: ConstraintLayout? = null
    private var cardNumberWatcher: CardTextWatcher? = null

    /** With [cardNumberOnly] the card number is the form's only field, so it takes the focus. */
    fun bindViews(rootView: View, cardNumberOnly: Boolean = false) {
        cardNumberEditText = rootView.findViewById(ViewIds.et_add_card)
        cardNumberLayout = rootView.findViewById(ViewIds.rlCardNumber)
        cardNumberEditText?.let {
            // Each call to bindViews adds another watcher to the field.
            cardNumberWatcher = CardTextWatcher(it, 5, ' ', this)
            it.addTextChangedListener(cardNumberWatcher)
            // The border does not change here. Focus goes to the view model and comes back through
            // cardNumberFocused.
            it.onFocusChangeListener = this
            // Focus is requested after the listener is set, so the first focus reaches the view
            // model.
            if (cardNumberOnly) it.requestFocus()
        }
    }

    fun setup(context: Context) {
        (context as? LifecycleOwner)?.let { owner ->
            viewModel.cardNumberFocused.observe(owner) { showFocused(context, it) }
        }
    }

    private fun showFocused(context: Context, focused: Boolean) {
        if (focused) {
            // The configured primary colour is used, or the resource colour when none is
            // configured.
            ViewUtils.updateStrokeColor(
                context,
                cardNumberLayout,
                SdkUiInitializer.apiLayer?.getConfig()?.getPrimaryColor(),
                ColorRes.one_payu_colorPrimary
            )
        } else {
            ViewUtils.updateStrokeColor(context, cardNumberLayout)
        }
    }

    override fun onFieldTextChanged(text: String?, id: Int?) {
        viewModel.onCardNumberChanged(text)
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        viewModel.onCardNumberFocusChanged(hasFocus)
    }
}
