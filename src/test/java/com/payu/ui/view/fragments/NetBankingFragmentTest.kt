/*
 * Drives the checkout's bank, UPI and EMI lists through Robolectric and checks what each list
 * shows and what a payment reports. Each test lazily opens its own checkout on a freshly set-up
 * MainActivity. The listener stores the last payment response in a field that the assertions read.
 * Rows are found by the first text of each attached RecyclerView child, and each tap is followed
 * by idle so that posted UI work runs before the next check. The selected offer is held on
 * InternalConfig and persists across tests, so it is cleared after each one.
 */
package com.payu.ui.view.fragments

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norbelor.renatus.MainActivity
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SelectedOfferInfo
import com.payu.checkoutpro.CheckoutResultListener
import com.payu.ui.SdkUiInitializer
import com.payu.ui.ViewIds
import com.payu.ui.view.activities.CheckoutActivityTest.Companion.idle
import com.payu.ui.view.activities.CheckoutActivityTest.Companion.installUpiApp
import com.payu.ui.view.activities.CheckoutActivityTest.Companion.openCheckout
import com.payu.ui.view.activities.CheckoutActivityTest.Companion.shownFragment
import com.payu.ui.view.activities.CheckoutActivityTest.Companion.tapRow
import com.payu.ui.view.activities.CheckoutActivityTest.Companion.texts
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NetBankingFragmentTest {
    /**
     * Null until the listener fires; the pay assertions dereference it with !!, so they fail if no
     * result was reported.
     */
    private var response: String? = null
    /**
     * JUnit makes a new instance for each test, so this lazy value opens one checkout per test, on
     * first access.
     */
    private val checkout by lazy {
        openCheckout(Robolectric.buildActivity(MainActivity::class.java).setup().get(), object : CheckoutResultListener {
            override fun onPaymentResult(isSuccess: Boolean, response: String) {
                this@NetBankingFragmentTest.response = response
            }
        })
    }

    private fun rowViews(): List<View> = checkout.findViewById<RecyclerView>(ViewIds.nbRecyclerView).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun rows() = rowViews().map { texts(it).firstOrNull().orEmpty() }

    private fun tap(text: String) {
        // Throws if no attached row's first text matches exactly; idle then runs the work the
        // click posted.
        rowViews().first { texts(it).firstOrNull() == text }.performClick()
        idle()
    }

    @After
    fun clearOffer() {
        InternalConfig.selectedOfferInfo = null
    }

    @Test
    fun netBankingListsSearchesSelectsPaysAndShowsDownBank() {
        tapRow(checkout, 1)
        // The fourth row is the search box, and its first text is whatever has been typed; the
        // banks listed above it are not filtered, as the later search shows.
        assertEquals(listOf("HDFC Bank", "ICICI Bank", "State Bank of India", "", "Axis Bank", "Karnataka Bank"), rows())
        tap("Axis Bank")
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<View>(ViewIds.ivBankDownClose).performClick()
        idle()
        assertFalse(sheet.isShowing)

        checkout.findViewById<EditText>(ViewIds.search_src_text).setText("karna")
        idle()
        // After typing, the three banks above the search row are unchanged and only the rows below
        // it are filtered, so Axis Bank drops out.
        assertEquals(listOf("HDFC Bank", "ICICI Bank", "State Bank of India", "karna", "Karnataka Bank"), rows())
        // With a 100 instant discount set before selecting, the pay label reads ₹900.00, so the
        // order amount here is 900 + 100 = 1000.
        InternalConfig.selectedOfferInfo = SelectedOfferInfo(totalInstantDiscount = 100.0)
        tap("Karnataka Bank")
        val pay = checkout.findViewById<Button>(ViewIds.btnCheckoutPay)
        assertEquals(true to "Pay ₹900.00", pay.isEnabled to pay.text.toString())
        // A second tap on the selected bank deselects it and disables Pay; the third tap selects
        // it again before paying.
        tap("Karnataka Bank")
        assertFalse(pay.isEnabled)
        tap("Karnataka Bank")
        pay.performClick()
        assertTrue(response!!.contains("\"bankCode\":\"KRKB\""))
    }

    @Test
    fun upiListsAppsAndOpensUpiCollect() {
        // With no UPI app installed, row 2 goes straight to the WalletFragment, and back returns
        // to the options list.
        tapRow(checkout, 2)
        assertTrue(shownFragment(checkout) is WalletFragment)
        checkout.onBackPressed()
        idle()
        assertTrue(shownFragment(checkout) is CheckoutPaymentOptionsFragment)

        installUpiApp()
        tapRow(checkout, 2)
        assertEquals(listOf("Pay by UPI ID", "PayActivity"), rows())
        tap("Pay by UPI ID")
        assertEquals("Pay by UPI ID", checkout.findViewById<TextView>(ViewIds.tvPhoneNumberLabel).text.toString())
        checkout.onBackPressed()
        idle()
        checkout.onBackPressed()
        idle()

        // The API layer makes every UPI option a UPIOption; a plain one stands for a collect option it can't use
        val upi = SdkUiInitializer.apiLayer!!.getPaymentModes().first { it.type == PaymentType.UPI }.optionDetail!!
        // Only otherParams carries over, and the list is changed in place, so the next choice of
        // Pay by UPI ID picks this option and gets the snackbar.
        upi[0] = PaymentOption().apply { otherParams = upi[0].otherParams }
        tapRow(checkout, 2)
        tap("Pay by UPI ID")
        assertEquals("Please try another payment option",
            checkout.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
    }

    @Test
    fun upiAppPaysThroughTheChosenApp() {
        installUpiApp()
        tapRow(checkout, 2)
        tap("PayActivity")
        checkout.findViewById<Button>(ViewIds.btnCheckoutPay).performClick()
        val app = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_VIEW, "upi://pay?am=1000.00", "com.example.upiapp"), listOf(app.action, app.dataString, app.`package`))
        assertEquals("com.example.upiapp", JSONObject(response!!).getJSONObject("request").getString("packageName"))
    }

    @Test
    fun emiListsBanksOpensTenuresAndSubLists() {
        tapRow(checkout, 4)
        assertEquals(listOf("HDFC Bank", "ICICI Bank", "Debit card EMI", "Cardless EMI"), rows())
        tap("Debit card EMI")
        assertEquals(listOf("Kotak Bank", "State Bank of India"), rows())
        tap("Kotak Bank")
        // The tenure screen appears only after work that a single idle does not finish, so this
        // waits up to 50 rounds of a 20 ms sleep plus idle, about one second.
        repeat(50) { if (shownFragment(checkout) !is EmiTenureFragment) Thread.sleep(20).also { idle() } }
        val tenures = shownFragment(checkout) as EmiTenureFragment
        assertEquals("Kotak Bank", tenures.requireArguments().getParcelableArrayList<PaymentOption>("emiList")!![0].bankName)
    }
}
