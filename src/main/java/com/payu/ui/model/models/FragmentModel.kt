package com.payu.ui.model.models

import androidx.fragment.app.Fragment

/**
 * A fragment on the quick-pay back stack, with its tag and what a back press on it does.
 */
class FragmentModel(
    val fragment: Fragment,
    val tag: String? = null,
    var handleBackPress: (() -> Unit)? = null
)
