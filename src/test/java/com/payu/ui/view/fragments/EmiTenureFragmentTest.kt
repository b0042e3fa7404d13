/*
 * Walks the EMI screen's groups and banks into the tenure screen and checks which fields each
 * tenure screen asks for, how it validates them and what it pays. Each test builds its checkout
 * lazily over a fresh host, with a listener that keeps the last response in answer. Because the
 * tenure screen arrives through the navigation thread, openTenures polls until the shown fragment
 * changes. pickTenure goes through the newest bottom sheet. fields encodes which inputs a screen
 * has as a string of digits.
 */
package com.payu.ui.view.fragments

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norbelor.renatus.MainActivity
import com.payu.checkoutpro.CheckoutResultListener
import com.payu.ui.ViewIds
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.view.activities.CheckoutActivityTest.Companion.forgetLastTap
import com.payu.ui.view.activities.CheckoutActivityTest.Companion.idle
import com.payu.ui.view.activities.CheckoutActivityTest.Companion.openCheckout
import com.payu.ui.view.activities.CheckoutActivityTest.Companion.shownFragment
import com.payu.ui.view.activities.CheckoutActivityTest.Companion.tapRow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EmiTenureFragmentTest {
    /**
     * Holds the last response string from the listener and stays null until a payment is reported.
     */
    private var answer: String? = null
    /**
     * Built on first use within each test, so each test starts from its own checkout.
     */
    private val checkout by lazy {
        openCheckout(Robolectric.buildActivity(MainActivity::class.java).setup().get(), object : CheckoutResultListener {
            override fun onPaymentResult(isSuccess: Boolean, response: String) {
                answer = response
            }
        })
    }

    /** Opens the tenure screen that [navigate] leads to; the screen comes through the navigation thread. */
    private fun openTenures(navigate: () -> Unit): View {
        val before = shownFragment(checkout)
        navigate()
        // Polls up to 50 times, 20 ms apart (about a second in all), until the shown fragment
        // changes; if it never changes, the cast below fails.
        repeat(50) { if (shownFragment(checkout) === before) Thread.sleep(20).also { idle() } }
        return (shownFragment(checkout) as EmiTenureFragment).requireView()
    }

    /**
     * Clicks the child at row in the list under nbRecyclerView, which on the EMI screen is a group
     * or a bank.
     */
    private fun tapBank(row: Int) = checkout.findViewById<RecyclerView>(ViewIds.nbRecyclerView).getChildAt(row).performClick().also { idle() }

    /** The EMI list's bank at [row] opens its tenures on the eligibility the server asks of it. */
    private fun openBank(row: Int) = openTenures { tapBank(row) }

    private fun back() = checkout.onBackPressed().also { idle() }

    /**
     * Opens the tenure sheet from the screen's installment row, then clicks the tenure at row in
     * the newest sheet.
     */
    private fun pickTenure(screen: View, row: Int) {
        screen.findViewById<View>(ViewIds.rlEmiInstallment).performClick()
        idle()
        val sheet = checkout.supportFragmentManager.fragments.filterIsInstance<RoundedCornerBottomSheet>().last()
        sheet.requireView().findViewById<RecyclerView>(ViewIds.rvEmiTenures).getChildAt(row).performClick()
        idle()
    }

    private fun type(screen: View, id: Int, text: String) = screen.findViewById<EditText>(id).run {
        requestFocus()
        text.forEach { append(it.toString()) }
        idle()
    }

    private fun text(screen: View, id: Int) = screen.findViewById<TextView>(id).text.toString()

    private fun shown(screen: View, id: Int) = screen.findViewById<View>(id).visibility == View.VISIBLE

    /** Which of the card number, expiry, CVV, mobile and PAN fields the screen has. */
    private fun fields(screen: View) = listOf(ViewIds.et_add_card, ViewIds.etExpiry, ViewIds.etCvv, ViewIds.etMobileNumber, ViewIds.etPanNumber)
        .joinToString("") { if (screen.findViewById<View>(it) != null) "1" else "0" }

    @Test
    fun eachEmiBankOpensItsEligibilityFormWhichValidatesAndPaysMobileAndPan() {
        // Row 4 of checkout is EMI.
        tapRow(checkout, 4)
        var screen = openBank(0)
        assertEquals("11100", fields(screen))
        // Expiry 0120 shows its error straight away, while the two-digit CVV shows its error only
        // after focus moves to expiry.
        type(screen, ViewIds.etExpiry, "0120")
        type(screen, ViewIds.etCvv, "12")
        assertEquals("Enter a valid expiry date", text(screen, ViewIds.tvErrorExpiry))
        assertTrue(shown(screen, ViewIds.tvErrorExpiry))
        screen.findViewById<View>(ViewIds.etExpiry).requestFocus()
        assertTrue(shown(screen, ViewIds.tvErrorCvv))

        back()
        // The second bank of the first group also asks for a mobile number.
        assertEquals("11110", fields(openBank(1)))
        // The debit card and cardless groups list their banks first.
        back()
        tapBank(2)
        assertEquals("10010", fields(openBank(0)))
        back()
        assertEquals("10000", fields(openBank(1)))
        back()
        back()
        // The bank in group 3 asks only for mobile and PAN, with the mobile prefilled; ABCDE12345
        // fails the PAN check and keeps Pay off, while ABCDE1234F passes.
        tapBank(3)
        screen = openBank(0)
        assertEquals("00011", fields(screen))
        assertEquals("9876543210", text(screen, ViewIds.etMobileNumber))
        pickTenure(screen, 0)
        type(screen, ViewIds.etPanNumber, "ABCDE12345")
        assertEquals("Enter a valid PAN", text(screen, ViewIds.tvErrorPan))
        assertFalse(screen.findViewById<View>(ViewIds.btnPay).isEnabled)
        screen.findViewById<EditText>(ViewIds.etPanNumber).setText("ABCDE1234F")
        assertFalse(shown(screen, ViewIds.tvErrorPan))
        assertTrue(screen.findViewById<View>(ViewIds.btnPay).isEnabled)
        // Clears the record of the last tap so this Pay click is not dropped as too soon after an
        // earlier one.
        forgetLastTap()
        screen.findViewById<View>(ViewIds.btnPay).performClick()
        assertTrue(answer!!.run { contains("\"bankCode\":\"EMIFP3\"") && contains("\"phone\":\"9876543210\"") && contains("\"pan\":\"ABCDE1234F\"") })
    }

    @Test
    fun aTenureShowsItsEmiAndPayingThroughTheNudgeSubmitsIt() {
        tapRow(checkout, 4)
        // With a vault token the card can be saved, so a pay with the switch off asks through the nudge.
        Utils.storeGlobalVaultUserToken(RuntimeEnvironment.getApplication(), "vault-9876543210", "9876543210")
        // A screen whose view is made again (detached and attached) opens the tenure sheet once
        openBank(0)
        val tenures = shownFragment(checkout)!!
        // Detaching and attaching the fragment rebuilds its view; picking a tenure must still
        // close its sheet, leaving no bottom sheet behind.
        checkout.supportFragmentManager.run { beginTransaction().detach(tenures).commitNow(); beginTransaction().attach(tenures).commitNow() }
        var screen = tenures.requireView()
        pickTenure(screen, 2)
        assertTrue(checkout.supportFragmentManager.fragments.none { it is RoundedCornerBottomSheet })
        assertEquals("9 months", text(screen, ViewIds.tvSelectInstallment))
        // 118.17 × 9 = 1063.53, of which 63.53 is interest over 1000; checkout's Pay adds a
        // further 20, giving 1083.53.
        assertEquals("₹118.17 a month, ₹1063.53 in all", text(screen, ViewIds.tvTotalAmountDisplay))
        assertEquals("Interest ₹63.53", text(screen, ViewIds.tvEmiInterest))
        assertEquals(true to false, shown(screen, ViewIds.tvEmiInterest) to shown(screen, ViewIds.tvNoCostEmi))
        assertEquals("Pay ₹1083.53", checkout.findViewById<TextView>(ViewIds.btnCheckoutPay).text.toString())

        type(screen, ViewIds.et_add_card, "4012888888881881")
        type(screen, ViewIds.etExpiry, "1240")
        type(screen, ViewIds.etCvv, "123")
        forgetLastTap()
        // With the switch off, Pay goes through the nudge, whose Pay now submits this bank's code,
        // the card and saveCard true.
        screen.findViewById<View>(ViewIds.btnPay).performClick()
        idle()
        checkout.supportFragmentManager.fragments.filterIsInstance<RoundedCornerBottomSheet>().last().requireView()
            .findViewById<View>(ViewIds.btnSaveCardNudgePayNow).performClick()
        idle()
        assertTrue(answer!!.run { contains("\"bankCode\":\"EMI9\"") && contains("\"cardNumber\":\"4012888888881881\"") && contains("\"saveCard\":true") })

        checkout.onBackPressed()
        idle()
        screen = openBank(1)
        pickTenure(screen, 0)
        // The first tenure of bank 1 totals exactly 1000, so the interest line hides and the
        // no-cost label shows.
        assertEquals("₹333.33 a month, ₹1000.00 in all", text(screen, ViewIds.tvTotalAmountDisplay))
        assertEquals(false to true, shown(screen, ViewIds.tvEmiInterest) to shown(screen, ViewIds.tvNoCostEmi))
    }
}
