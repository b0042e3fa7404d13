/*
 * Starts MainActivity under Robolectric and checks that it reaches RESUMED. It then opens the
 * checkout through CheckoutActivityTest's helpers and checks the payment mode rows the checkout
 * lists. The println lines record the state and the rows in the test output.
 */
package com.norbelor.renatus

import androidx.lifecycle.Lifecycle
import com.payu.ui.view.activities.CheckoutActivityTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The app's start: the README's start command runs this class. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startOpensTheCheckoutListingTheServersPaymentModes() {
        val host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        println("MainActivity is ${host.lifecycle.currentState}")
        assertEquals(Lifecycle.State.RESUMED, host.lifecycle.currentState)

        val modes = CheckoutActivityTest.rowTexts(CheckoutActivityTest.openCheckout(host))
        println("The checkout lists: ${modes.joinToString(" | ")}")
        // The first text of each row must match these six labels exactly and in this order.
        assertEquals(listOf("Cards (Credit/Debit)", "Net Banking", "UPI", "Wallets", "EMI", "Pay Later"), modes)
    }
}
