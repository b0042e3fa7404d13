package com.payu.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.payu.base.listeners.OnValidateOfferListener
import com.payu.ui.model.models.FragmentModel
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import java.util.Stack

/**
 * The quick-pay sheet's events. It is also the listener of the offer check the sheet starts.
 */
class QuickPayViewModel : ViewModel(), OnValidateOfferListener {

    val showOfferEvent = MutableLiveData<Event<Boolean>>()
    val loadingEvent = MutableLiveData<Event<Boolean>>()
    val fragmentEvent = MutableLiveData<FragmentModel>()
    val removeFragmentEvent = MutableLiveData<Boolean>()
    val otherOptionEvent = MutableLiveData<Event<Boolean>>()

    /** A sheet's layout, and the listener the sheet is made with (none: the quick-pay sheet's own). */
    val sheetEvent = MutableLiveData<Pair<Int, RoundedCornerBottomSheet.OnBottomSheetListener?>>()
    val closePrimaryEvent = MutableLiveData<Boolean>()
    val closeSecondaryEvent = MutableLiveData<Boolean>()
    val refreshAdapterEvent = MutableLiveData<Boolean>()
    val popFragmentEvent = MutableLiveData<Boolean>()

    /** Back pops the fragment on top of the stack, or closes the sheet when none is open. */
    fun handleBack(stack: Stack<FragmentModel>) {
        if (stack.isNotEmpty()) popFragmentEvent.value = true else closePrimaryEvent.value = true
    }

    /** "Yes" on the secondary sheet confirms going back. */
    fun handleYes(stack: Stack<FragmentModel>) {
        closeSecondaryEvent.value = true
        handleBack(stack)
    }

    override fun onValidateOfferResponse(isValidated: Boolean) {
        loadingEvent.postValue(Event(false))
        showOfferEvent.postValue(Event(isValidated))
    }
}
