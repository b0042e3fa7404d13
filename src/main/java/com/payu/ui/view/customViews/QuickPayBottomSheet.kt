package com.payu.ui.view.customViews

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.checkoutpro.utils.CheckoutProHelper
import com.payu.ui.ColorRes
import com.payu.ui.LayoutRes
import com.payu.ui.SdkUiInitializer
import com.payu.ui.ViewIds
import com.payu.ui.model.adapters.OnQuickOptionAdapterListener
import com.payu.ui.model.adapters.QuickPayAdapter
import com.payu.ui.model.listeners.ValidateOfferResultListener
import com.payu.ui.model.models.FragmentModel
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.view.activities.CheckoutActivity
import com.payu.ui.viewmodel.Event
import com.payu.ui.viewmodel.QuickPayViewModel
import java.util.Stack

/**
 * QuickPayBottomSheet : This class is used to show the quick payment options available for the current transaction.
 * */
class QuickPayBottomSheet(
    private val activity: FragmentActivity,
    private val paymentModes: ArrayList<PaymentMode>
) : RoundedCornerBottomSheet.OnBottomSheetListener, OnQuickOptionAdapterListener, ValidateOfferResultListener {

    // view model for quick pay bottom sheet
    private var viewModel: QuickPayViewModel? = null

    // call back for validate offer details api
    private var offerListener: ValidateOfferResultListener? = null

    // bottom sheet to show quick payment options
    private var primarySheet: RoundedCornerBottomSheet? = null

    // secondary bottom sheet with yes/no options
    private var secondarySheet: RoundedCornerBottomSheet? = null

    // current fragment that is being set on back stack
    private var currentFragment: Fragment? = null

    // true once the secondary bottom sheet has been requested instead of the quick pay list
    private var showingOffer: Boolean = false

    // adapter for the recycler view
    private var adapter: QuickPayAdapter? = null

    // tag for the quick pay bottom sheet based on time instance
    private val tag = QuickPayBottomSheet::class.java.simpleName + System.currentTimeMillis()

    // stack to hold back stack for the application
    private val fragmentStack: Stack<FragmentModel> = Stack()

    /**
     * This method will observe all the required live data objects of quick pay bottom sheet.
     */
    fun observeViewModel() {
        viewModel?.showOfferEvent?.observe(activity) { event ->
            if (event.contentIfNotHandled == true) {
                offerListener?.onValidateOfferResponse(true)
                OfferAppliedDialog(activity).showOfferDialog()
            }
        }

        viewModel?.loadingEvent?.observe(activity) { event ->
            if (event.contentIfNotHandled == true) {
                ViewUtils.showProgressDialog(activity)
            } else {
                ViewUtils.hideProgressDialog()
            }
        }

        viewModel?.fragmentEvent?.observe(activity) { fragmentModel ->
            currentFragment = fragmentModel.fragment
            val transaction = activity.supportFragmentManager.beginTransaction()
            // Each model gets its own back handler before it is pushed, so fragmentStack and the
            // fragment back stack stay matched.
            fragmentModel.handleBackPress = FragmentBackPressHandler(fragmentModel)
            fragmentStack.add(fragmentModel)
            // The fragment is placed over the whole activity content, not inside the sheet.
            transaction.add(android.R.id.content, fragmentModel.fragment, fragmentModel.tag)
                .addToBackStack(null)
                .commit()
            // Pending transactions run now so the fragment is present before any later event
            // touches it.
            activity.supportFragmentManager.executePendingTransactions()
        }

        viewModel?.removeFragmentEvent?.observe(activity) {
            currentFragment?.let {
                activity.supportFragmentManager.beginTransaction().remove(it).commit()
            }
            // This also runs when currentFragment is null, so any queued transaction is flushed
            // anyway.
            activity.supportFragmentManager.executePendingTransactions()
            currentFragment = null
        }

        viewModel?.otherOptionEvent?.observe(activity) {
            primarySheet?.dismiss()
            // The chosen offer is cleared before full checkout starts, so it does not carry over;
            // 102 is the request code for its result.
            InternalConfig.selectedOfferInfo = null
            val intent = Intent(activity, CheckoutActivity::class.java)
            activity.startActivityForResult(intent, 102)
        }

        viewModel?.sheetEvent?.observe(activity) { pair ->
            showingOffer = true
            // A second value in the pair is passed to newInstance; otherwise only the first is
            // used.
            secondarySheet = pair.second?.let {
                RoundedCornerBottomSheet.newInstance(
                    pair.first,
                    it
                )
            } ?: RoundedCornerBottomSheet.newInstance(pair.first)
            secondarySheet?.listener = this
            secondarySheet?.show(activity.supportFragmentManager, "bottomSheetFragment")
        }

        viewModel?.closePrimaryEvent?.observe(activity) { primarySheet?.dismiss() }

        viewModel?.closeSecondaryEvent?.observe(activity) { secondarySheet?.dismiss() }

        viewModel?.refreshAdapterEvent?.observe(activity) { adapter?.notifyDataSetChanged() }

        viewModel?.popFragmentEvent?.observe(activity) {
            if (it) {
                // The fragment back stack and fragmentStack are popped together; the empty check
                // keeps a lone back-stack pop from throwing.
                activity.supportFragmentManager.popBackStackImmediate()
                if (fragmentStack.isNotEmpty()) {
                    fragmentStack.pop()
                }
                currentFragment = null
            }
        }
    }

    override fun bottomSheetAttach() {
    }

    override fun bottomSheetDetach() {

    }

    /**
     * This method will attach the respective view on top of bottom sheet. It can be the quick pay options or the secondary yes/no sheet.
     */
    override fun getInflatedView(view: View, sheet: RoundedCornerBottomSheet) {
        // secondary sheet: set up its buttons
        if (showingOffer) {
            // Both sheets share this listener, so showingOffer chooses the setup; once it is true,
            // this path is taken on every later inflation.
            setupOfferButtons(view)
        } else {
            // inflate quick pay bottom sheet
            val recyclerView = view.findViewById<RecyclerView>(ViewIds.rv_main)
            val btnClose = view.findViewById<ImageView>(ViewIds.ivClose)
            // Outside taps cannot close the sheet; back key and close button go through handleBack
            // with the fragment stack.
            sheet.isCancelable = false
            sheet.dialog?.setOnKeyListener { _, keyCode, keyEvent ->
                if (keyCode == KeyEvent.KEYCODE_BACK
                    && keyEvent.action == KeyEvent.ACTION_DOWN) {
                    viewModel?.handleBack(fragmentStack)
                }
                // Returning false lets the dialog go on with its own back handling after
                // handleBack runs.
                return@setOnKeyListener false
            }
            adapter = QuickPayAdapter(paymentModes, this)
            recyclerView.adapter = adapter
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
            btnClose.setOnClickListener {
                viewModel?.handleBack(fragmentStack)
            }

        }
    }

    override fun handleBottomSheetClose() {
    }

    /**
     * This method handles the payment option click and payment will be initiated for the particular payment options.
     */
    override fun makePayment(paymentOption: PaymentOption, position: Int) {
        AnalyticsUtils.logProceedToPayFromQuickPay(activity, position, paymentOption.paymentType.toString(), paymentOption.bankName)
        // The payment is marked and sent only when a view model exists; the sheet is dismissed
        // either way.
        viewModel?.let {
            paymentOption.quickPayTxn = true
            SdkUiInitializer.apiLayer?.updatePaymentState(
                Utils.getPaymentModel(paymentOption, null),
                ViewUtils.getToolbar(activity, paymentOption.additionalCharge)
            )
        }
        primarySheet?.dismiss()
    }

    /**
     * Handles the other option click.
     */
    override fun otherOptionClicked() {
        AnalyticsUtils.logOtherFromQuickPay(activity)
        viewModel?.otherOptionEvent?.value = Event(true)
    }

    /**
     * Method to view offers.
     */
    override fun showOfferView(validate: Boolean) {
        viewModel?.showOfferEvent?.value = Event(true)
    }

    /*****
     * This method will validate whether passed payment option is eligible for offer or not.
     */
    override fun validate(paymentOption: PaymentOption, listener: ValidateOfferResultListener) {
        offerListener = listener
        // The bank code comes from otherParams, and the unchecked cast gives null when the type
        // differs.
        val bankCode =
            Utils.getValueFromPaymentOption("bankCode", paymentOption.otherParams as? HashMap<String, Any?>).toString()
        val category = Utils.getCategoryForOffer(paymentOption.paymentType?.name)
        viewModel?.let {
            when (category) {
                // With no offer category there is no request and no loading indicator, and
                // offerListener is never called.
                null -> return
                else -> {
                    // The loading indicator is shown before the call; the view model gets the
                    // result as the callback.
                    it.loadingEvent.value = Event(true)
                    SdkUiInitializer.apiLayer?.validateOfferDetails(category,
                        null,
                        bankCode,
                        null,
                        it)
                }
            }
        }
    }

    override fun onValidateOfferResponse(isValidated: Boolean) {
    }

    /**
     * UI setup is performed for the secondary yes/no bottom sheet.
     * */
    fun setupOfferButtons(view: View?) {
        val btnNo = view?.findViewById<Button>(ViewIds.btnNo)
        ViewUtils.updateBackgroundColor(
            activity,
            btnNo,
            SdkUiInitializer.apiLayer?.config?.primaryColor,
            ColorRes.one_payu_colorPrimary
        )
        ViewUtils.updateButtonTextColor(
            btnNo,
            SdkUiInitializer.apiLayer?.config?.baseTextColor
        )
        btnNo?.setOnClickListener {
            // "No" only closes the secondary sheet, while "Yes" goes to handleYes with the
            // fragment stack.
            viewModel?.closeSecondaryEvent?.value = true
        }
        view?.findViewById<TextView>(ViewIds.tvYes)?.setOnClickListener {
            viewModel?.handleYes(fragmentStack)
        }
    }

    /**
     * Shows the quick payment options over the activity; while the sheet is open, the screens the API
     * layer opens are put over the activity too.
     */
    fun show() {
        viewModel = ViewModelProvider(activity)[tag, QuickPayViewModel::class.java]
        CheckoutProHelper.fragmentListener = viewModel
        observeViewModel()
        primarySheet = RoundedCornerBottomSheet.newInstance(LayoutRes.quick_pay_bottom_sheet, this)
        primarySheet?.show(activity.supportFragmentManager, tag)
    }
}
