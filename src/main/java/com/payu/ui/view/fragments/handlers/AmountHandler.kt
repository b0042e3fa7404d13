package com.payu.ui.view.fragments.handlers

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.payu.base.models.EMIOption
import com.payu.ui.ColorRes
import com.payu.ui.LayoutRes
import com.payu.ui.SdkUiInitializer
import com.payu.ui.StringRes
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.viewmodel.CardDetailsViewModel

/**
 * The installment row of the EMI tenure screen: a tap opens the tenure sheet, focus colours its
 * border, and the chosen tenure is shown in it with its EMI, interest or no-cost label. The screen
 * fills the view fields.
 */
class AmountHandler(private val activity: FragmentActivity) :
    View.OnClickListener,
    View.OnFocusChangeListener {

    var totalAmountView: TextView? = null
    var emiTenuresLayout: ConstraintLayout? = null
    var emiInstallmentLayout: ConstraintLayout? = null
    var emiInterestView: TextView? = null
    var selectInstallmentView: TextView? = null
    var selectEmiInstallmentView: TextView? = null
    var noCostEmiView: TextView? = null
    var emiCashBackView: TextView? = null
    var viewModel: CardDetailsViewModel? = null

    fun setup(viewModel: CardDetailsViewModel, context: Context) {
        // The observers follow the activity's lifecycle. Calling setup a second time adds a second
        // set of observers.
        viewModel.selectedEmiOption.observe(activity) { showSelectedTenure(context, it) }
        viewModel.emiAmountText.observe(activity) { totalAmountView?.text = it }
        viewModel.emiInterestText.observe(activity) { emiInterestView?.text = it }
        viewModel.showEmiInterest.observe(activity) { emiInterestView?.visibility = if (it) View.VISIBLE else View.GONE }
        viewModel.showNoCostEmi.observe(activity) { noCostEmiView?.visibility = if (it) View.VISIBLE else View.GONE }
    }

    /** Shows the tenure as its row in the sheet names it, or the prompt when none is chosen. */
    private fun showSelectedTenure(context: Context, option: EMIOption?) {
        selectInstallmentView?.text =
            option?.let { it.bankName ?: it.subText } ?: context.getText(StringRes.payu_select_installment)
    }

    /** The row takes the focus from the text fields before the sheet opens. */
    override fun onClick(v: View?) {
        // In touch mode requestFocus fails on a view that is not focusable in touch mode. Turning
        // that off again keeps later taps as clicks instead of focus grabs.
        emiInstallmentLayout?.isFocusableInTouchMode = true
        emiInstallmentLayout?.requestFocus()
        emiInstallmentLayout?.isFocusableInTouchMode = false
        // With no view model set, the tap only moves focus and opens no sheet.
        viewModel?.bottomSheetLayout?.value = LayoutRes.layout_emi_tenure
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            // The configured primary colour is used, or the resource colour when none is
            // configured.
            ViewUtils.updateStrokeColor(
                activity,
                emiInstallmentLayout,
                SdkUiInitializer.apiLayer?.getConfig()?.getPrimaryColor(),
                ColorRes.one_payu_colorPrimary
            )
        } else {
            // With no colour given, the border goes back to its default stroke.
            ViewUtils.updateStrokeColor(activity, emiInstallmentLayout)
        }
    }
}
