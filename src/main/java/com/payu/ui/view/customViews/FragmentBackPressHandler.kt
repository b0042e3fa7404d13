package com.payu.ui.view.customViews

import com.payu.ui.model.models.FragmentModel

/**
 * The back press of a fragment that the quick-pay sheet put over the activity: it pops that fragment.
 */
class FragmentBackPressHandler(private val fragmentModel: FragmentModel) : () -> Unit {

    override fun invoke() {
        val fragment = fragmentModel.fragment
        // parentFragmentManager throws once the fragment is detached, so a call that comes late
        // does nothing.
        if (fragment.isAdded) fragment.parentFragmentManager.popBackStack()
    }
}
