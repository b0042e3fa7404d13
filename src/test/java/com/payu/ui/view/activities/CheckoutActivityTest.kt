/*
 * Drives the checkout under Robolectric: one test opens each payment mode row and presses back,
 * and the companion object holds helpers that other test classes reuse. openCheckout starts the
 * checkout from a host activity, passes the quick pay sheet if one shows, and builds the
 * CheckoutActivity that the host started. After each tap or back press, idle runs what the main
 * looper has queued, so the fragment checks see the finished transaction.
 */
package com.payu.ui.view.activities

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.norbelor.renatus.MainActivity
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentParams
import com.payu.base.models.PaymentType
import com.payu.checkoutpro.CheckoutPro
import com.payu.checkoutpro.CheckoutResultListener
import com.payu.ui.ViewIds
import com.payu.ui.model.utils.MultipleClickHandler
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.view.fragments.AddCardFragment
import com.payu.ui.view.fragments.CheckoutPaymentOptionsFragment
import com.payu.ui.view.fragments.NetBankingFragment
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CheckoutActivityTest {

    @Test
    fun eachPaymentModeOpensItsScreenAndBackReturns() {
        installUpiApp()
        val checkout = openCheckout(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        val expected = listOf(
            PaymentType.NB to listOf("HDFC Bank", "ICICI Bank", "State Bank of India", "Axis Bank", "Karnataka Bank"),
            PaymentType.UPI to listOf("UPI ID", "UPI apps"),
            PaymentType.WALLET to listOf("City Wallet", "Metro Wallet"),
            PaymentType.EMI to listOf("HDFC Bank", "ICICI Bank", "Debit card EMI", "Cardless EMI"),
            PaymentType.BNPL to listOf("LaterPay")
        )
        // Row 0 is cards and opens AddCardFragment. Rows 1 to 5 follow the order of expected, so i
        // + 1 lines each mode up with its row.
        tapRow(checkout, 0)
        assertTrue(shownFragment(checkout) is AddCardFragment)
        checkout.onBackPressed()
        idle()
        assertTrue(shownFragment(checkout) is CheckoutPaymentOptionsFragment)

        expected.forEachIndexed { i, (type, banks) ->
            tapRow(checkout, i + 1)
            // Every other mode opens a NetBankingFragment tagged with the mode's name, and its
            // arguments carry the type and the banks it lists.
            val fragment = checkout.supportFragmentManager.findFragmentByTag(type.name) as NetBankingFragment
            assertSame(fragment, shownFragment(checkout))
            assertEquals(type, fragment.requireArguments().get("paymentType"))
            assertEquals(banks, fragment.requireArguments().getParcelableArrayList<PaymentOption>("allBanksList")!!.map { it.bankName })
            checkout.onBackPressed()
            idle()
            assertTrue(shownFragment(checkout) is CheckoutPaymentOptionsFragment)
        }
    }

    companion object {
        /**
         * Runs every task queued on the main looper so far, so only the tasks a step has already
         * posted.
         */
        fun idle() = shadowOf(Looper.getMainLooper()).idle()

        fun installUpiApp() {
            val upiApp = ResolveInfo().apply {
                activityInfo = ActivityInfo().apply { packageName = "com.example.upiapp"; name = "PayActivity"; applicationInfo = ApplicationInfo() }
            }
            shadowOf(RuntimeEnvironment.getApplication().packageManager)
                .addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay")), upiApp)
        }

        /** Starts the checkout on the host as the Flutter side does. */
        fun start(host: Activity, listener: CheckoutResultListener? = null) {
            forgetLastTap()
            val params = PaymentParams().apply { amount = "1000.00"; phone = "9876543210" }
            CheckoutPro.open(host, params, listener ?: object : CheckoutResultListener {
                override fun onPaymentResult(isSuccess: Boolean, response: String) {}
            })
            idle()
        }

        /** The double-tap guard remembers the last tap of an earlier test, whose clock ran further. */
        fun forgetLastTap() {
            // The field is static, hence the null receiver; resetting it means the first tap of a
            // new test is not taken as a double tap.
            MultipleClickHandler::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.set(null, null)
        }

        /** The rows of the quick pay sheet on the host, if it shows one. */
        fun quickPayRows(host: Activity): RecyclerView? = (host as FragmentActivity).supportFragmentManager.fragments
            .filterIsInstance<RoundedCornerBottomSheet>().lastOrNull()?.view?.findViewById(ViewIds.rv_main)

        /** Lets background threads finish what they hand to the main thread. */
        fun waitFor(done: () -> Boolean) = repeat(100) { if (!done()) Thread.sleep(20).also { idle() } }

        /**
         * Starts the checkout and shows its screen; a signed-in user gets there through the quick pay
         * sheet's last row, 'Other options'.
         */
        fun openCheckout(host: Activity, listener: CheckoutResultListener? = null): CheckoutActivity {
            start(host, listener)
            // With no sheet, meaning no signed-in user, the checkout is already being started.
            // With a sheet, its last row is tapped.
            quickPayRows(host)?.run { getChildAt(childCount - 1).performClick() }
            // nextStartedActivity is the intent the host started, so the CheckoutActivity is built
            // with the same extras the SDK put in it.
            val checkout = Robolectric.buildActivity(CheckoutActivity::class.java, shadowOf(host).nextStartedActivity)
                .setup().get()
            idle()
            return checkout
        }

        private fun otherOptions(checkout: Activity) = checkout.findViewById<RecyclerView>(ViewIds.rv_other_options)

        /** The first text of each row of the checkout's payment mode list. */
        fun rowTexts(checkout: Activity): List<String> {
            val list = otherOptions(checkout)
            // Each row's label is its first non-empty text in depth-first order; a row with no
            // text would make first() throw.
            return (0 until list.childCount).map { texts(list.getChildAt(it)).first() }
        }

        /**
         * Empty strings are dropped only when a group gathers its children's texts, so a TextView
         * on its own with empty text still gives a list holding one empty string.
         */
        fun texts(view: View): List<String> = when (view) {
            is TextView -> listOf(view.text.toString())
            is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }.filter { it.isNotEmpty() }
            else -> emptyList()
        }

        fun tapRow(checkout: CheckoutActivity, position: Int) {
            // getChildAt counts laid-out child views, so the position must be a row that is
            // currently laid out.
            otherOptions(checkout).getChildAt(position).performClick()
            idle()
        }

        fun shownFragment(checkout: CheckoutActivity) =
            checkout.supportFragmentManager.findFragmentById(ViewIds.checkoutFragmentContainer)

        /** A loopback server that answers a path ending in .svg with a 4x4 SVG and any other with a 7x3 PNG, set as the image URL base of the next checkout. */
        fun serveImages(): HttpServer {
            // Encodes a 7x3 bitmap as PNG bytes once; every request that is not for an SVG gets
            // this same body.
            val png = ByteArrayOutputStream().also { Bitmap.createBitmap(7, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
            val svg = """<svg xmlns="http://www.w3.org/2000/svg" width="4" height="4"><rect width="4" height="4"/></svg>""".toByteArray()
            // Port 0 lets the system pick a free port, which is read back through
            // images.address.port.
            val images = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            images.createContext("/") { ex ->
                val body = if (ex.requestURI.path.endsWith(".svg")) svg else png
                // The exact body length is sent before the body, and closing the stream ends the
                // response.
                ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) }
            }
            images.start()
            // The base URL ends in a slash, so names appended to it form paths under this server.
            CheckoutPro.imageBaseUrl = "http://127.0.0.1:${images.address.port}/"
            return images
        }
    }
}
