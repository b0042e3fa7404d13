package com.payu.ui

import com.payu.base.models.BaseApiLayer

/**
 * Holds the API layer that the checkout's screens use; the start of the checkout sets it.
 */
object SdkUiInitializer {
    @JvmField
    var apiLayer: BaseApiLayer? = null

    fun getApiLayer(): BaseApiLayer? = apiLayer
}
