package com.payu.ui.view.fragments.handlers

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.payu.ui.view.CardTextWatcher
import com.payu.ui.view.fragments.CardFieldListener
import com.payu.ui.viewmodel.CardDetailsViewModel

/**
 * The PAN field of the EMI eligibility screen: its text goes to the view model, whose PAN error is
 * shown under it. The screen fills the view fields and the watcher.
 */
class PanInputHandler(val viewModel: CardDetailsViewModel?) : CardFieldListener {

    var panNumberEditText: EditText? = null
    var panNumberInput: View? = null
    var panNumberLabel: TextView? = null
    var panTextWatcher: CardTextWatcher? = null
    var panErrorView: TextView? = null

    fun setup(context: Context) {
        // Without a lifecycle owner, PAN errors are never shown.
        val owner = context as? LifecycleOwner ?: return
        viewModel?.panError?.observe(owner) { error ->
            panErrorView?.text = error
            // A null error hides the view. Any string, even an empty one, shows it.
            panErrorView?.visibility = if (error == null) View.GONE else View.VISIBLE
        }
    }

    override fun onFieldTextChanged(text: String?, id: Int?) {
        // With no view model, the text is dropped.
        viewModel?.onPanChanged(text)
    }
}
