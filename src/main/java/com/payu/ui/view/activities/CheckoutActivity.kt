package com.payu.ui.view.activities

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.payu.checkoutpro.listeners.FragmentListener
import com.payu.checkoutpro.utils.CheckoutProHelper
import com.payu.ui.LayoutRes
import com.payu.ui.SdkUiInitializer
import com.payu.ui.StringRes
import com.payu.ui.ViewIds
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.view.fragments.CheckoutPaymentOptionsFragment
import com.payu.ui.viewmodel.OfferViewModel

/**
 * Hosts the checkout: the payment options screen, the screens and sheets the view model and the
 * navigation handler deliver, and the pay button.
 */
class CheckoutActivity : AppCompatActivity(), FragmentListener<Fragment?> {
    private lateinit var viewModel: OfferViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.activity_checkout)
        // Screens handed to the checkout helper arrive in onFragment and are shown in the same way
        // as the view model's screens.
        CheckoutProHelper.fragmentListener = this
        viewModel = ViewModelProvider(this).get(OfferViewModel::class.java)
        val payButton = findViewById<Button>(ViewIds.btnCheckoutPay)
        payButton.setOnClickListener { viewModel.pay() }
        // This is the amount from the payment params. It shows until the view model reports an
        // amount of its own.
        payButton.text = getString(StringRes.payu_pay_amount, Utils.formatAmount(SdkUiInitializer.apiLayer?.payUPaymentParams?.amount))
        viewModel.payButtonAmount.observe(this) { amount ->
            payButton.isEnabled = amount != null
            payButton.text = getString(StringRes.payu_pay_amount, Utils.formatAmount(amount?.toString() ?: SdkUiInitializer.apiLayer?.payUPaymentParams?.amount))
            // The shown screen's own pay button shows the amount worked out on it
            if (amount != null) shownPayButton()?.text = payButton.text
        }
        // A screen with its own pay button hides this one
        supportFragmentManager.addOnBackStackChangedListener {
            // This runs after every push and pop, because Back can uncover a screen that has no
            // pay button of its own.
            payButton.visibility = if (shownPayButton() != null) View.GONE else View.VISIBLE
        }
        viewModel.fragmentToLoad.observe(this) { event ->
            event.getContentIfNotHandled()?.let { (fragment, tag) -> show(fragment, tag) }
        }
        viewModel.showBottomSheet.observe(this) { (layoutId, listener) ->
            val sheetListener = if (layoutId == LayoutRes.global_vault_logout_bottomsheet) viewModel.globalVaultLogoutListener() else listener
            RoundedCornerBottomSheet.newInstance(layoutId, sheetListener).show(supportFragmentManager, null)
        }
        // A delete on the saved options screen: the saved options are fetched again
        viewModel.cacheSavedCards.observe(this) { viewModel.quickOptions.value = SdkUiInitializer.apiLayer?.getQuickOptions() }
        // After recreation the fragment manager restores the container. Adding here again would
        // put a second options screen on top.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(ViewIds.checkoutFragmentContainer, CheckoutPaymentOptionsFragment()).commit()
        }
    }

    override fun onFragment(fragment: Fragment?) {
        fragment?.let { show(it, null) }
    }

    /** A pick is paid only from the screen it was made on: Back drops it. */
    override fun onBackPressed() {
        // The pick is dropped before the pop, so the uncovered screen never sees it.
        viewModel.dropSelectedOption()
        super.onBackPressed()
    }

    private fun shownPayButton() =
        supportFragmentManager.findFragmentById(ViewIds.checkoutFragmentContainer)?.view?.findViewById<Button>(ViewIds.btnPay)

    private fun show(fragment: Fragment, tag: String?) {
        // A new screen starts with no pick, just as Back leaves none.
        viewModel.dropSelectedOption()
        supportFragmentManager.beginTransaction().replace(ViewIds.checkoutFragmentContainer, fragment, tag)
            .addToBackStack(tag).commit()
    }
}
