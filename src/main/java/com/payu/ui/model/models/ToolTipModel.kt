package com.payu.ui.model.models

/**
 * What a tooltip shows: a text (expiry) or an image (CVV).
 */
data class ToolTipModel(
    val text: String? = null,
    val imageRes: Int? = null
)
