/*
 * Checks the saved-options sheet that a plain host activity shows once a vault user token is
 * stored. The test covers the rows it lists, an offer checked from a row, a payment-state screen
 * that the API layer opens over the host with its Back confirmation, and paying from a row. One
 * host activity serves every step, so sheets() and overHost() read the host's fragment manager
 * again each time to see what is open at that moment.
 */
package com.payu.ui.view.customViews

import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.norbelor.renatus.MainActivity
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentState
import com.payu.checkoutpro.CheckoutResultListener
import com.payu.ui.SdkUiInitializer
import com.payu.ui.ViewIds
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.view.activities.CheckoutActivity
import com.payu.ui.view.activities.CheckoutActivityTest.Companion.idle
import com.payu.ui.view.activities.CheckoutActivityTest.Companion.openCheckout
import com.payu.ui.view.activities.CheckoutActivityTest.Companion.quickPayRows
import com.payu.ui.view.activities.CheckoutActivityTest.Companion.start
import com.payu.ui.view.activities.CheckoutActivityTest.Companion.texts
import com.payu.ui.view.activities.CheckoutActivityTest.Companion.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class QuickPayBottomSheetTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own host and no sheet
     * carries over between tests.
     */
    private val host = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun sheets() = host.supportFragmentManager.fragments.filterIsInstance<RoundedCornerBottomSheet>()

    private fun overHost() = host.supportFragmentManager.findFragmentById(android.R.id.content)

    private fun tap(view: View) {
        view.performClick()
        idle()
    }

    @Test
    fun savedOptionsShowOnTheHostToPayCheckOffersOrGoOnAndBackWalksTheSheetsScreens() {
        var answer: String? = null
        Utils.storeGlobalVaultUserToken(host, "vault-9876543210", "9876543210")
        val listener = object : CheckoutResultListener {
            override fun onPaymentResult(isSuccess: Boolean, response: String) { answer = response }
        }
        start(host, listener)
        var rows = quickPayRows(host)!!
        // Each row is named by the first of its texts, and there are six of them; the row at index
        // 1 carries the offer action used next.
        assertEquals(listOf("Meal Wallet", "HDFC Bank", "ICICI Bank", "City Wallet", "UPI", "Other payment options"),
            (0 until rows.childCount).map { texts(rows.getChildAt(it)).first() })
        val offer = rows.getChildAt(1).findViewById<TextView>(ViewIds.tvPaymentAction)
        tap(offer)
        // The offer saves 50 on this order, as shown in the latest dialog, and the row's action
        // label changes once the offer is applied.
        assertEquals("You save ₹50.00", ShadowDialog.getLatestDialog().findViewById<TextView>(ViewIds.tvBestOfferDiscount).text)
        assertEquals("Offer applied", offer.text)

        // A payment state's screen that the API layer opens goes over the host; Back asks, then leaves it
        val wallet = SdkUiInitializer.apiLayer!!.paymentModes[3].optionDetail[0]
        SdkUiInitializer.apiLayer!!.updatePaymentState(Utils.getPaymentModel(wallet, PaymentFlowState().apply { paymentState = PaymentState.MobileEligibility }),
            ViewUtils.getToolbar(host, null))
        waitFor { overHost() != null }
        // Back goes to the single sheet's dialog, which opens a confirm sheet; its Yes removes the
        // screen over the host but leaves the quick pay sheet, which only its close button
        // removes.
        sheets().single().dialog!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        idle()
        tap(sheets().last().requireView().findViewById(ViewIds.tvYes))
        assertNull(overHost())
        assertEquals(1, sheets().size)
        tap(sheets().single().requireView().findViewById(ViewIds.ivClose))
        assertTrue(sheets().isEmpty())

        // Opening full checkout leaves no sheet; after starting again, the row at index 2 pays at
        // once with the bank's code, and no sheet is left open.
        assertEquals(CheckoutActivity::class.java, openCheckout(host).javaClass)
        assertTrue(sheets().isEmpty())
        start(host, listener)
        rows = quickPayRows(host)!!
        tap(rows.getChildAt(2))
        assertTrue(answer!!.contains("\"bankCode\":\"ICIB\""))
        assertTrue(sheets().isEmpty())
    }
}
