/*
 * Callback for deleting a saved option: success, or an error response.
 */
package com.payu.base.listeners

import com.payu.base.models.ErrorResponse

interface OnDeleteSavedOptionListener {
    fun onDeleteSuccess()

    fun onDeleteError(errorResponse: ErrorResponse)
}
