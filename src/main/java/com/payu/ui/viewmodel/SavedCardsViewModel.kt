package com.payu.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.base.listeners.OnDeleteSavedOptionListener
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentType

/**
 * The user's saved options, and the delete of one of them. Params: "PayUSavedCards".
 */
class SavedCardsViewModel(application: Application, params: Map<String, Any?>) : AndroidViewModel(application),
    OnDeleteSavedOptionListener {

    /**
     * Only the list type is checked, not its elements; a missing or non-list entry gives an empty
     * list.
     */
    @Suppress("UNCHECKED_CAST")
    private val savedCards = params["PayUSavedCards"] as? ArrayList<PaymentMode> ?: ArrayList()

    /** The row of the listed options whose delete the user confirms. */
    var deleteCardPosition: Int = -1

    val savedCardsLiveData = MutableLiveData<ArrayList<PaymentMode>>()
    val deletePaymentLiveData = MutableLiveData<Boolean>()
    val errorResponseLiveData = MutableLiveData<ErrorResponse>()
    val progressData = MutableLiveData<Event<Boolean>>()

    init {
        // Set at construction, so the first observer gets the list at once.
        savedCardsLiveData.value = savedCards
    }

    /**
     * A position of -1 or past the listed rows removes nothing, yet the list is still posted and
     * the delete reported done.
     */
    override fun onDeleteSuccess() {
        // The position counts the listed rows, which leave out SODEXO and closed-loop wallet modes.
        savedCards.filter { it.type != PaymentType.SODEXO && it.type != PaymentType.CLOSED_LOOP_WALLET }
            .getOrNull(deleteCardPosition)?.let { savedCards.remove(it) }
        savedCardsLiveData.postValue(savedCards)
        deletePaymentLiveData.postValue(true)
        progressData.postValue(Event(false))
    }

    /**
     * The list stays as it was; progress is cleared on both outcomes.
     */
    override fun onDeleteError(errorResponse: ErrorResponse) {
        errorResponseLiveData.postValue(errorResponse)
        progressData.postValue(Event(false))
    }
}
