/*
 * Builds a rounded bottom sheet that shows the bank-down layout and closes when its close icon is
 * tapped. BankDownSheetListener creates the sheet, sets itself as the sheet's listener and wraps
 * the sheet, the fragment manager and the tag in a BankDownSheet. When the sheet inflates its
 * view, the listener wires the close button to dismiss the sheet.
 */
package com.payu.ui.view.customViews

import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentManager
import com.payu.ui.LayoutRes
import com.payu.ui.ViewIds
import com.payu.ui.model.widgets.RoundedCornerBottomSheet

class BankDownSheet(
    val fragmentManager: FragmentManager,
    val tag: String,
    val sheet: RoundedCornerBottomSheet
) {
    class BankDownSheetListener(
        private val fragmentManager: FragmentManager,
        private val tag: String
    ) : RoundedCornerBottomSheet.OnBottomSheetListener {

        private var closeButton: ImageView? = null

        /**
         * The sheet is created but not shown here; fragmentManager and tag are only stored next to
         * it.
         */
        fun buildSheet(): BankDownSheet {
            val sheet = RoundedCornerBottomSheet.newInstance(LayoutRes.bank_down_bottom_sheet)
            sheet.listener = this
            return BankDownSheet(fragmentManager, tag, sheet)
        }

        override fun getInflatedView(view: View, sheet: RoundedCornerBottomSheet) {
            // The layout must contain ivBankDownClose, because the non-null assertion below throws
            // otherwise.
            closeButton = view.findViewById(ViewIds.ivBankDownClose)
            closeButton!!.setOnClickListener {
                onCloseClicked(sheet, it)
            }
        }

        private fun onCloseClicked(sheet: RoundedCornerBottomSheet, view: View) {
            sheet.dismiss()
        }

        override fun bottomSheetAttach() {
            // Intentionally blank
        }

        override fun bottomSheetDetach() {
            // Intentionally blank
        }

        override fun handleBottomSheetClose() {
            // Intentionally blank
        }

    }

}
