package com.payu.ui.viewmodel

import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.payu.base.listeners.OnValidateOfferListener
import com.payu.checkoutpro.listeners.FragmentListener
import com.payu.ui.LayoutRes
import com.payu.ui.model.models.FragmentModel
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import java.util.Stack

/**
 * The quick-pay sheet's events. It is also the listener of the offer check the sheet starts, and,
 * while the sheet is open, the one the API layer hands a payment state's screen to.
 */
class QuickPayViewModel : ViewModel(), OnValidateOfferListener, FragmentListener<Fragment?> {

    /**
     * Values wrapped in Event are posted as Event objects; the other fields carry the bare value.
     */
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

    /** Back with a screen open over the activity asks whether to leave it; with none it closes the sheet. */
    fun handleBack(stack: Stack<FragmentModel>) {
        // The null listener makes the go-back sheet with the quick-pay sheet's own listener, so
        // its "Yes" comes back to handleYes.
        if (stack.isNotEmpty()) sheetEvent.value = Pair(LayoutRes.quick_pay_go_back_sheet, null) else closePrimaryEvent.value = true
    }

    /** "Yes" on the secondary sheet leaves the screen on top of the stack. */
    fun handleYes(stack: Stack<FragmentModel>) {
        // The secondary sheet closes even when no screen is stacked, and then nothing is popped.
        closeSecondaryEvent.value = true
        if (stack.isNotEmpty()) popFragmentEvent.value = true
    }

    override fun onValidateOfferResponse(isValidated: Boolean) {
        // postValue, as the offer answer may arrive off the main thread; loading is cleared
        // whether or not the offer held.
        loadingEvent.postValue(Event(false))
        showOfferEvent.postValue(Event(isValidated))
    }

    override fun onFragment(fragment: Fragment?) {
        // A null fragment shows nothing. setValue needs the main thread, where the navigation
        // handler delivers.
        fragment?.let { fragmentEvent.value = FragmentModel(it) }
    }
}
