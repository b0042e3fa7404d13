/*
 * Exercises the checkout payment options screen from a plain host activity. It covers the saved
 * quick options with View all and manage, unlocking them with a vault token and logging out,
 * validated offers and their removal, the closed-loop wallet's amount rule, and which pick the
 * checkout Pay button pays. openSignedIn stores the token before checkout opens, so the screen
 * starts signed in, and an optional list collects every reported response. Helpers read rows by
 * the first text of each child and idle after each click.
 */
package com.payu.ui.view.fragments

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norbelor.renatus.MainActivity
import com.payu.base.models.InternalConfig
import com.payu.checkoutpro.CheckoutResultListener
import com.payu.ui.ViewIds
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.view.activities.CheckoutActivity
import com.payu.ui.view.activities.CheckoutActivityTest.Companion.idle
import com.payu.ui.view.activities.CheckoutActivityTest.Companion.openCheckout
import com.payu.ui.view.activities.CheckoutActivityTest.Companion.rowTexts
import com.payu.ui.view.activities.CheckoutActivityTest.Companion.shownFragment
import com.payu.ui.view.activities.CheckoutActivityTest.Companion.tapRow
import com.payu.ui.view.activities.CheckoutActivityTest.Companion.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CheckoutPaymentOptionsFragmentTest {
    /**
     * JUnit makes a new instance for each test method, so each test opens checkout over its own
     * host.
     */
    private val host = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun savedOptionsShowTwoThenAllAndManageListsThem() {
        val checkout = openSignedIn()
        val viewAll = checkout.findViewById<TextView>(ViewIds.tvViewAll)
        // Signed in, only two saved options show until View all shows five; the manage screen then
        // lists the same names less the first.
        assertEquals(2, quickRows(checkout).size)
        assertEquals("View all", viewAll.text)
        click(checkout, ViewIds.tvViewAll)
        assertEquals(5, quickRows(checkout).size)
        assertEquals("View less", viewAll.text)
        val listed = quickRows(checkout)
        click(checkout, ViewIds.ivManageOption)
        val saved = (shownFragment(checkout) as SavedOptionsFragment).requireView().findViewById<RecyclerView>(ViewIds.rcvSavedOptions)
        // The closed-loop wallet is not a saved option to manage
        assertEquals(listed.drop(1), (0 until saved.childCount).map { texts(saved.getChildAt(it)).first() })
    }

    @Test
    fun unlockSignsInWithTheParamsPhoneAndLogoutForgetsIt() {
        val checkout = openCheckout(host)
        // Without a stored token, the first recommended row offers the unlock; tapping it stores
        // the vault token and the phone, after which two saved options and the phone setting show.
        val unlock = checkout.findViewById<RecyclerView>(ViewIds.rvrecommendedoptions).getChildAt(0)
        assertEquals(listOf("Unlock saved options", "View your saved cards and UPI IDs"), texts(unlock))
        unlock.performClick()
        idle()
        assertEquals(Pair("vault-9876543210", "9876543210"), Utils.getGlobalVaultStoredUserToken(host))
        assertEquals(2, quickRows(checkout).size)
        assertEquals(View.VISIBLE, checkout.findViewById<View>(ViewIds.tvUnlockSavedOptionsResult).visibility)
        assertEquals("9876543210", checkout.findViewById<TextView>(ViewIds.tvGlobalVaultPhoneNumber).text)
        assertTrue(checkout.findViewById<View>(ViewIds.phonesettinglayout).isShown)
        // Tapping the shown phone opens a sheet whose logout sets both stored values back to null
        // and hides the whole quick options block.
        click(checkout, ViewIds.tvGlobalVaultPhoneNumber)
        val sheet = checkout.supportFragmentManager.fragments.last() as RoundedCornerBottomSheet
        sheet.requireView().findViewById<View>(ViewIds.btnGvLogout).performClick()
        idle()
        assertEquals(Pair(null, null), Utils.getGlobalVaultStoredUserToken(host))
        assertEquals(View.GONE, checkout.findViewById<View>(ViewIds.rlQuickOptionLayout).visibility)
    }

    @Test
    fun aValidatedOfferShowsItsDiscountAndRemoveClearsIt() {
        val checkout = openSignedIn()
        // Quick row 1 has the card offer: 50 off 1000 gives 950 in the dialog and on Pay; removing
        // it clears the selected offer, restores 1000 and hides the change-offer row.
        tapQuickRow(checkout, 1)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("You save ₹50.00", dialog.findViewById<TextView>(ViewIds.tvBestOfferDiscount).text)
        assertEquals("₹950.00", dialog.findViewById<TextView>(ViewIds.tvDiscountedAmt).text)
        assertEquals("50 off on cards", checkout.findViewById<TextView>(ViewIds.tvOfferTitle).text)
        val pay = checkout.findViewById<Button>(ViewIds.btnCheckoutPay)
        assertEquals("Pay ₹950.00", pay.text.toString())
        click(checkout, ViewIds.tvRemoveOfferButton)
        assertNull(InternalConfig.selectedOfferInfo)
        assertEquals("Pay ₹1000.00", pay.text.toString())
        assertEquals(View.GONE, checkout.findViewById<View>(ViewIds.changeOfferOption).visibility)
        // Six payment rows are still listed after the offer is removed.
        assertEquals(6, rowTexts(checkout).size)
        click(checkout, ViewIds.tvViewAll)
        // Row 3 of the expanded list has no offer, and this is reported in a snackbar.
        tapQuickRow(checkout, 3)
        val snackbar = checkout.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        assertEquals("No offer on this payment option", snackbar.text)
    }

    @Test
    fun closedLoopWalletPaysAnAmountOfAtLeastTheOrder() {
        val responses = ArrayList<String>()
        val checkout = openSignedIn(responses)
        // Row 0 is the closed-loop wallet: its sheet shows a balance of 1500 and starts at the
        // order amount of 1000, and an amount of 999, below the order, sends nothing.
        tapQuickRow(checkout, 0)
        val options = shownFragment(checkout) as CheckoutPaymentOptionsFragment
        val sheet = options.childFragmentManager.findFragmentByTag("bottomSheetFragment")!!.requireView()
        assertEquals("1500.00", sheet.findViewById<TextView>(ViewIds.tvClwBalance).text)
        assertEquals("1000.00", sheet.findViewById<EditText>(ViewIds.etClwAmount).text.toString())
        sheet.findViewById<EditText>(ViewIds.etClwAmount).setText("999")
        sheet.findViewById<View>(ViewIds.btnClwPay).performClick()
        assertEquals(0, responses.size)
        // Pay taps within half a second of the last one (of any test) are dropped
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // An amount of 1200 goes through and is reported as loadAmount 1200.0 with paymentType
        // CLOSED_LOOP_WALLET.
        sheet.findViewById<EditText>(ViewIds.etClwAmount).setText("1200")
        sheet.findViewById<View>(ViewIds.btnClwPay).performClick()
        assertTrue(responses.single().contains("\"paymentType\":\"CLOSED_LOOP_WALLET\",\"loadAmount\":\"1200.0\""))
    }

    @Test
    fun aSavedOptionIsPaidFromTheCheckoutButtonAndAnEarlierPickIsNot() {
        val responses = ArrayList<String>()
        val checkout = openSignedIn(responses)
        val pay = checkout.findViewById<Button>(ViewIds.btnCheckoutPay)
        // Picking a bank in net banking enables Pay, but going back drops the pick: Pay is off at
        // the full 1000 and a click on it sends nothing.
        tapRow(checkout, 1)
        checkout.findViewById<RecyclerView>(ViewIds.nbRecyclerView).getChildAt(1).performClick()
        assertTrue(pay.isEnabled)
        checkout.onBackPressed()
        idle()
        assertEquals(false to "Pay ₹1000.00", pay.isEnabled to pay.text.toString())
        pay.performClick()
        assertEquals(0, responses.size)
        // The card screen has its own pay button
        tapRow(checkout, 0)
        assertEquals(View.GONE, pay.visibility)
        checkout.onBackPressed()
        idle()
        assertEquals(View.VISIBLE, pay.visibility)
        // The saved ICICI Bank net banking, with its offer of 10% off
        click(checkout, ViewIds.tvViewAll)
        // 1000 less 100 gives 900, and Pay submits the saved bank's code as the only response.
        tapQuickRow(checkout, 2)
        assertEquals(true to "Pay ₹900.00", pay.isEnabled to pay.text.toString())
        pay.performClick()
        assertTrue(responses.single().contains("\"bankCode\":\"ICIB\""))
    }

    /**
     * Stores the vault token before opening so checkout starts signed in; responses, when given,
     * collects every result string.
     */
    private fun openSignedIn(responses: MutableList<String>? = null): CheckoutActivity {
        Utils.storeGlobalVaultUserToken(host, "vault-9876543210", "9876543210")
        return openCheckout(host, object : CheckoutResultListener {
            override fun onPaymentResult(isSuccess: Boolean, response: String) {
                responses?.add(response)
            }
        })
    }

    /**
     * Returns the first text of each child of the quick options list, in order.
     */
    private fun quickRows(checkout: CheckoutActivity): List<String> {
        val list = checkout.findViewById<RecyclerView>(ViewIds.rv_quick_options)
        return (0 until list.childCount).map { texts(list.getChildAt(it)).first() }
    }

    private fun tapQuickRow(checkout: CheckoutActivity, position: Int) {
        checkout.findViewById<RecyclerView>(ViewIds.rv_quick_options).getChildAt(position).performClick()
        idle()
    }

    private fun click(checkout: CheckoutActivity, id: Int) {
        checkout.findViewById<View>(id).performClick()
        idle()
    }
}
