/*
 * Exercises the wallet and UPI id entry screen through Robolectric. One test covers the UPI entry
 * with its image, input limits, verification and paying. Another compares a listed wallet, which
 * pays after its phone step, with a saved wallet, which pays with its stored phone. A third covers
 * the phone-number hint asked for when the empty field gains focus. Each test opens its own
 * checkout on a fresh MainActivity, and listeners collect payment responses into a list.
 * Verification and payment results are read straight after a click, while snackbars, fragment
 * changes and image loads are waited for with idle, polling where needed.
 */
package com.payu.ui.view.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.auth.api.credentials.Credential
import com.norbelor.renatus.MainActivity
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.checkoutpro.CheckoutPro
import com.payu.checkoutpro.CheckoutResultListener
import com.payu.checkoutpro.utils.CheckoutProCache
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.view.activities.CheckoutActivityTest.Companion.idle
import com.payu.ui.view.activities.CheckoutActivityTest.Companion.openCheckout
import com.payu.ui.view.activities.CheckoutActivityTest.Companion.serveImages
import com.payu.ui.view.activities.CheckoutActivityTest.Companion.shownFragment
import com.payu.ui.view.activities.CheckoutActivityTest.Companion.tapRow
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WalletFragmentTest {

    @Test
    fun upiIdEntryShowsVerifiesPaysAndWarnsOffline() {
        val images = serveImages()
        // Collects every payment response so the test can assert that exactly one arrived.
        val answers = ArrayList<String>()
        val checkout = openCheckout(Robolectric.buildActivity(MainActivity::class.java).setup().get(), object : CheckoutResultListener {
            override fun onPaymentResult(isSuccess: Boolean, response: String) { answers.add(response) }
        })
        CheckoutPro.imageBaseUrl = null
        tapRow(checkout, 2) // with no UPI app on the device, the UPI list opens the UPI id entry at once
        assertTrue(shownFragment(checkout) is WalletFragment)
        val image = checkout.findViewById<ImageView>(R.id.ivWallet)
        val width = { (image.drawable as? BitmapDrawable)?.bitmap?.width }
        // The wallet image loads asynchronously: this runs up to 100 rounds of a 20 ms sleep plus
        // idle until the image is a bitmap 7 pixels wide, then stops the image source.
        repeat(100) { if (width() != 7) { Thread.sleep(20); idle() } }
        images.stop(0)
        assertEquals(7, width())
        val text = { id: Int -> checkout.findViewById<TextView>(id) }
        assertEquals(listOf("UPI ID", "Pay by UPI ID"), listOf(R.id.tvWalletName, R.id.tvPhoneNumberLabel).map { text(it).text.toString() })

        val field = checkout.findViewById<EditText>(R.id.etPhone)
        val pay = text(R.id.btnPay)
        field.setText("a".repeat(60))
        // The field keeps at most 50 characters, and 50 letters with no @ leave Pay disabled.
        assertEquals(50, field.length())
        assertFalse(pay.isEnabled)
        field.setText("user@nohandle")
        // Any name@handle shape enables Pay before verification.
        assertTrue(pay.isEnabled)
        text(R.id.tvVerifyNumber).performClick()
        // Verification is answered during the click, with no idle; by the server's rule a handle
        // missing from its upiHandles list fails, and the failure text is animated.
        assertEquals("Could not verify, please check it", text(R.id.tvVerifiedText).text.toString())
        assertNotNull(text(R.id.tvVerifiedText).animation)
        field.setText("user@bank")
        text(R.id.tvVerifyNumber).performClick()
        assertEquals("Verified", text(R.id.tvVerifiedText).text.toString())
        assertEquals(View.VISIBLE, checkout.findViewById<View>(R.id.ivVerified).visibility)
        pay.performClick()
        // single() fails unless exactly one response came, and its request carries the verified
        // id.
        assertEquals("user@bank", JSONObject(answers.single()).getJSONObject("request").getString("vpa"))
        field.setText("ravi_22@ybl")
        // Editing the id clears the earlier verification, hiding both the text and the icon.
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.tvVerifiedText, R.id.ivVerified).map { checkout.findViewById<View>(it).visibility })

        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, verify shows the offline snackbar, which needs idle before it
        // can be read.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        text(R.id.tvVerifyNumber).performClick()
        idle()
        assertEquals("No internet connection", text(com.google.android.material.R.id.snackbar_text).text.toString())
    }

    @Test
    fun aListedWalletPaysFromItsPhoneStepASavedOneWithItsPhone() {
        val answers = ArrayList<JSONObject>()
        val host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The stored vault token makes the server return this user's saved options, including the
        // City Wallet.
        Utils.storeGlobalVaultUserToken(host, "vault-9876543210", "9876543210")
        val checkout = openCheckout(host, object : CheckoutResultListener {
            override fun onPaymentResult(isSuccess: Boolean, response: String) { answers.add(JSONObject(response).getJSONObject("request")) }
        })
        val pay = checkout.findViewById<View>(R.id.btnCheckoutPay)
        val viewAll = { checkout.findViewById<View>(R.id.tvViewAll).performClick(); idle() }
        viewAll()
        checkout.findViewById<RecyclerView>(R.id.rv_quick_options).getChildAt(3).performClick() // the saved City Wallet
        pay.performClick()
        // The saved wallet pays at once with its stored phone, skipping the phone step.
        assertEquals("CITYW" to "9876543210", answers.single().run { getString("bankCode") to getString("phone") })

        viewAll() // View less: the mode list fits again
        tapRow(checkout, 3)
        checkout.findViewById<RecyclerView>(R.id.nbRecyclerView).getChildAt(1).performClick() // Metro Wallet
        pay.performClick()
        idle()
        // A listed wallet instead opens the phone step after Pay, once idle has run.
        assertTrue(shownFragment(checkout) is WalletFragment)
        assertEquals("Metro Wallet", checkout.findViewById<TextView>(R.id.tvWalletName).text.toString())
        checkout.findViewById<EditText>(R.id.etPhone).setText("9123456780")
        checkout.findViewById<View>(R.id.tvVerifyNumber).performClick()
        // The server verifies a 10-digit phone only when its data lists that phone for this wallet
        // code.
        assertEquals("Verified", checkout.findViewById<TextView>(R.id.tvVerifiedText).text.toString())
        checkout.findViewById<View>(R.id.btnPay).performClick()
        // The phone-step payment carries the wallet code, the typed phone and saveWallet set to
        // true.
        assertEquals(listOf("METROW", "9123456780", true), answers.last().run { listOf(getString("bankCode"), getString("phone"), getBoolean("saveWallet")) })
    }

    @Test
    fun focusingTheEmptyPhoneAsksTheHintOnceAndAPickFillsIt() {
        val checkout = openCheckout(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        val wallet = CheckoutProCache.paymentOptions[PaymentType.WALLET]!!["CITYW"] as PaymentOption
        // Moving the CITYW wallet into MobileEligibility through the API layer brings up the phone
        // step; the fragment is polled for up to about two seconds.
        SdkUiInitializer.apiLayer!!.updatePaymentState(
            PaymentModel(wallet, PaymentFlowState().apply { paymentState = PaymentState.MobileEligibility }),
            ViewUtils.getToolbar(checkout, 0.0)
        )
        repeat(100) { if (shownFragment(checkout) !is WalletFragment) { Thread.sleep(20); idle() } }
        val field = checkout.findViewById<EditText>(R.id.etPhone)
        val refocus = { field.clearFocus(); field.requestFocus(); idle() }
        // A hint request must already exist, made when the fragment opened; refocusing while that
        // request is unanswered must not issue another.
        val hint = shadowOf(checkout).lastIntentSenderRequest
        refocus()
        assertSame(hint, shadowOf(checkout).lastIntentSenderRequest)
        // Cancelling leaves the field empty and lets the next focus ask again with a new request.
        shadowOf(checkout).callOnActivityResult(hint.requestCode, Activity.RESULT_CANCELED, null)
        idle()
        assertEquals("", field.text.toString())
        refocus()
        val again = shadowOf(checkout).lastIntentSenderRequest
        assertNotSame(hint, again)
        val picked = Intent().putExtra(Credential.EXTRA_KEY, Credential.Builder("9876543210").build())
        // The picked credential's id is written into the field.
        shadowOf(checkout).callOnActivityResult(again.requestCode, Activity.RESULT_OK, picked)
        idle()
        assertEquals("9876543210", field.text.toString())
    }
}
