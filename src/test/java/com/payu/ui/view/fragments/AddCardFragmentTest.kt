/*
 * Drives the add-card screen inside checkout. Each test opens checkout over a fresh host and taps
 * the card row, then types into the card, expiry, CVV and name fields one character at a time. The
 * tests check how each field is formatted and limited, when Pay turns on, the card offer once the
 * BIN is known, and the save-card nudge. They also cover the EMI tenure path and the single
 * analytics event for a payment. The card-offer state these flows set lives in InternalConfig, so
 * it is cleared after each test.
 */
package com.payu.ui.view.fragments

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norbelor.renatus.MainActivity
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentState
import com.payu.checkoutpro.CheckoutPro
import com.payu.checkoutpro.CheckoutResultListener
import com.payu.ui.SdkUiInitializer
import com.payu.ui.ViewIds
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.view.activities.CheckoutActivity
import com.payu.ui.view.activities.CheckoutActivityTest.Companion.idle
import com.payu.ui.view.activities.CheckoutActivityTest.Companion.openCheckout
import com.payu.ui.view.activities.CheckoutActivityTest.Companion.serveImages
import com.payu.ui.view.activities.CheckoutActivityTest.Companion.shownFragment
import com.payu.ui.view.activities.CheckoutActivityTest.Companion.tapRow
import com.payu.ui.view.activities.CheckoutActivityTest.Companion.waitFor
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AddCardFragmentTest {
    /**
     * Both fields are set by openAddCard, which every test calls first.
     */
    private lateinit var checkout: CheckoutActivity
    private lateinit var card: AddCardFragment

    /**
     * Opens checkout over a fresh host and taps row 0, which shows the add-card screen; the
     * listener, when given, receives the payment result.
     */
    private fun openAddCard(listener: CheckoutResultListener? = null) {
        checkout = openCheckout(Robolectric.buildActivity(MainActivity::class.java).setup().get(), listener)
        tapRow(checkout, 0)
        card = shownFragment(checkout) as AddCardFragment
    }

    /**
     * Appends one character per call so the field's text handling runs per keystroke; this is how
     * extra input, such as a seventeenth digit, gets cut off.
     */
    private fun type(field: EditText?, text: String) {
        field!!.requestFocus()
        text.forEach { field.append(it.toString()) }
        idle()
    }

    private fun text(field: EditText?) = field!!.text.toString()

    /**
     * Advances the main looper by a second before clicking, because pay taps within half a second
     * of the last one are dropped.
     */
    private fun tap(view: View?) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        view!!.performClick()
        idle()
    }

    /**
     * Fills in a card number with expiry 12/40 and CVV 123; the name on the card is left to the
     * caller.
     */
    private fun fill(number: String) {
        type(card.cardNumberEditText, number)
        type(card.expiryEditText, "1240")
        type(card.cvvEditText, "123")
    }

    /**
     * Returns the newest bottom sheet's view, which is where the nudge and tenure sheets appear
     * when they open.
     */
    private fun sheet() = checkout.supportFragmentManager.fragments.filterIsInstance<RoundedCornerBottomSheet>().last().requireView()

    /** A card's number validates the card offers, which the other screens' tests don't expect. */
    @After
    fun clearOffer() {
        InternalConfig.selectedOfferInfo = null
    }

    @Test
    fun cardEntryIsFormattedCheckedAndEnablesPay() {
        // The finally block clears the image base URL and stops the served icons whether or not
        // the icon check passes, so later tests do not reach them.
        val icons = serveImages()
        try {
            openAddCard()
            // Seventeen digits are typed and sixteen are kept, in groups of four; the issuer icon
            // is recognised by its served bitmap being 7 pixels wide.
            type(card.cardNumberEditText, "41111111111111119")
            assertEquals("4111 1111 1111 1111", text(card.cardNumberEditText))
            waitFor { (card.issuerImage!!.drawable as BitmapDrawable).bitmap.width == 7 }
            assertEquals(7, (card.issuerImage!!.drawable as BitmapDrawable).bitmap.width)
        } finally {
            CheckoutPro.imageBaseUrl = null
            icons.stop(0)
        }
        // Typing 1 then 3 leaves the field empty, while 0120 becomes 01/20, which shows the expiry
        // error and keeps Pay off even with a CVV filled in.
        type(card.expiryEditText, "13")
        assertEquals("", text(card.expiryEditText))
        type(card.expiryEditText, "0120")
        assertEquals("01/20", text(card.expiryEditText))
        // This card keeps only three CVV digits.
        type(card.cvvEditText, "1234")
        assertEquals("123", text(card.cvvEditText))
        assertEquals(View.VISIBLE, card.expiryErrorText!!.visibility)
        assertFalse(card.payButton!!.isEnabled)
        // Clearing the expiry and typing a valid one is what turns Pay on.
        card.expiryEditText!!.setText("")
        type(card.expiryEditText, "1240")
        assertTrue(card.payButton!!.isEnabled)

        card.cardNumberEditText!!.setText("")
        // This number keeps 15 of its 16 digits, grouped 4-6-5, and its CVV takes four digits: Pay
        // stays off at 123, turns on when 4 is added, and the 5 is dropped.
        type(card.cardNumberEditText, "3782822463100059")
        assertEquals("3782 822463 10005", text(card.cardNumberEditText))
        assertFalse(card.payButton!!.isEnabled)
        type(card.cvvEditText, "45")
        assertEquals("1234", text(card.cvvEditText))
        assertTrue(card.payButton!!.isEnabled)
        // Moving focus away from a two-digit CVV shows its error.
        card.cvvEditText!!.setText("12")
        card.expiryEditText!!.requestFocus()
        assertEquals(View.VISIBLE, card.cvvErrorText!!.visibility)

        card.cardNumberEditText!!.setText("")
        // This number shows the name-on-card field; the CVV becomes 123 (12 plus the typed 3), yet
        // Pay waits until a name is entered.
        type(card.cardNumberEditText, "6375130000000009")
        type(card.cvvEditText, "3")
        assertEquals(View.VISIBLE, card.nameOnCardLayout!!.visibility)
        assertFalse(card.payButton!!.isEnabled)
        type(card.nameOnCardEditText, "Asha Rao")
        assertTrue(card.payButton!!.isEnabled)
    }

    @Test
    fun payingWithACardOffersToSaveItAndReportsTheAnswer() {
        // A stored vault token makes Pay ask through the save-card nudge instead of paying at
        // once.
        Utils.storeGlobalVaultUserToken(RuntimeEnvironment.getApplication(), "vault-9876543210", "9876543210")
        var answer: String? = null
        openAddCard(object : CheckoutResultListener {
            override fun onPaymentResult(isSuccess: Boolean, response: String) { answer = "$isSuccess $response" }
        })
        fill("4111111111111111")
        val keyboard = shadowOf(checkout.getSystemService(InputMethodManager::class.java))
        // The keyboard opened by typing is closed by Pay; the listener hears nothing until the
        // nudge's Pay now, and then reports false with the full card number and saveCard true.
        assertTrue(keyboard.isSoftInputVisible)
        tap(card.payButton)
        assertFalse(keyboard.isSoftInputVisible)
        assertNull(answer)
        sheet().findViewById<View>(ViewIds.btnSaveCardNudgePayNow).performClick()
        idle()
        assertTrue(answer!!.run { startsWith("false ") && contains("\"cardNumber\":\"4111111111111111\"") && contains("\"saveCard\":true") })
    }

    @Test
    fun emiOnACardPicksATenureAndGoesToTenureEligibilityWithTheCard() {
        Utils.storeGlobalVaultUserToken(RuntimeEnvironment.getApplication(), "vault-9876543210", "9876543210")
        var answer: String? = null
        openAddCard(object : CheckoutResultListener {
            override fun onPaymentResult(isSuccess: Boolean, response: String) { answer = response }
        })
        // This number shows the EMI switch, and turning it on disables Pay until a tenure is
        // picked.
        fill("4012888888881881")
        assertEquals(View.VISIBLE, card.emiSwitchGroup!!.visibility)
        tap(card.emiSwitch)
        assertFalse(card.payButton!!.isEnabled)
        tap(card.emiInstallmentLayout)
        val tenures = sheet().findViewById<RecyclerView>(ViewIds.rvEmiTenures)
        assertEquals(3, tenures.childCount)
        // The third of the three tenure rows is the 9-month tenure.
        tenures.getChildAt(2).performClick()
        idle()
        assertEquals("9 months", card.selectInstallmentText!!.text.toString())
        // The card offer's 50 off, and the tenure's charge of 20
        assertEquals("Pay ₹970.00", card.payButton!!.text.toString())
        tap(card.payButton)
        sheet().findViewById<View>(ViewIds.btnSaveCardNudgePayNow).performClick()
        // After the nudge, the card moves to the tenure screen in state CardTenureEligibility,
        // prefilled with the card, the typed 1240 shown as 12/40, the CVV and the tenure, and with
        // the save-card switch row gone.
        waitFor { shownFragment(checkout) is EmiTenureFragment }
        val tenure = shownFragment(checkout) as EmiTenureFragment
        assertEquals(PaymentState.CardTenureEligibility, tenure.requireArguments().get("paymentState"))
        val screen = tenure.requireView()
        assertEquals(listOf("4012 8888 8888 1881", "12/40", "123", "9 months"),
            listOf(ViewIds.et_add_card, ViewIds.etExpiry, ViewIds.etCvv, ViewIds.tvSelectInstallment).map { screen.findViewById<TextView>(it).text.toString() })
        assertEquals(View.GONE, screen.findViewById<View>(ViewIds.rlSwitchSaveCard).visibility)
        tap(screen.findViewById(ViewIds.btnPay))
        assertTrue(answer!!.run { contains("\"cardNumber\":\"4012888888881881\"") && contains("\"saveCard\":true") })
    }

    @Test
    fun aCardsOfferIsValidatedOnceItsBinIsKnown() {
        openAddCard()
        // Six digits are enough to validate the offer: 1000 less 50 gives Pay ₹950.00.
        type(card.cardNumberEditText, "401288")
        assertEquals("50 off on cards", card.offerTitleText!!.text.toString())
        assertEquals("Pay ₹950.00", card.payButton!!.text.toString())
        // An order under the offer's minimum
        SdkUiInitializer.apiLayer!!.payUPaymentParams.amount = "300.00"
        card.cardNumberEditText!!.setText("")
        type(card.cardNumberEditText, "411111")
        assertEquals("The offer needs an order of at least 500.0", card.offerText!!.text.toString())
        assertEquals(View.GONE, card.changeOfferLayout!!.visibility)
        assertEquals("Pay ₹300.00", card.payButton!!.text.toString())
    }

    /** A Sodexo payment is logged as that, once. */
    @Test
    fun aSodexoPaymentIsLoggedOnce() {
        openAddCard()
        fill("6375130000000009")
        type(card.nameOnCardEditText, "Asha Rao")
        tap(card.payButton)
        // Counts every CheckoutAnalytics log line that starts with Make payment, so a second event
        // for the same tap fails the test.
        assertEquals(1, ShadowLog.getLogsForTag("CheckoutAnalytics").count { it.msg.startsWith("Make payment") })
    }
}
