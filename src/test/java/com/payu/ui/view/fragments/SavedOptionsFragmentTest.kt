/*
 * Checks the saved-options screen: which saved options it lists, the delete confirmation sheet
 * with its card icon, and deletion when offline, when it succeeds and when the stored vault token
 * is unknown. The host activity gets the vault token before the checkout opens, and the saved
 * options are then opened from the manage icon. Rows are read by the first text of each attached
 * child, and each click is followed by idle so that posted work runs.
 */
package com.payu.ui.view.fragments

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norbelor.renatus.MainActivity
import com.payu.checkoutpro.CheckoutPro
import com.payu.ui.ViewIds
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.view.activities.CheckoutActivityTest.Companion.idle
import com.payu.ui.view.activities.CheckoutActivityTest.Companion.openCheckout
import com.payu.ui.view.activities.CheckoutActivityTest.Companion.serveImages
import com.payu.ui.view.activities.CheckoutActivityTest.Companion.shownFragment
import com.payu.ui.view.activities.CheckoutActivityTest.Companion.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SavedOptionsFragmentTest {
    private val host = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun savedOptionsAreListedAndDeleteAsksThenRemovesOne() {
        Utils.storeGlobalVaultUserToken(host, "vault-9876543210", "9876543210")
        val images = serveImages()
        val checkout = openCheckout(host)
        CheckoutPro.imageBaseUrl = null
        checkout.findViewById<View>(ViewIds.ivManageOption).performClick()
        idle()
        val list = shownFragment(checkout)!!.requireView().findViewById<RecyclerView>(ViewIds.rcvSavedOptions)
        val rows = { (0 until list.childCount).map { texts(list.getChildAt(it)).first() } }
        // The closed-loop wallet (Meal Wallet) is not listed
        assertEquals(listOf("HDFC Bank", "ICICI Bank", "City Wallet", "UPI"), rows())
        // Taps a row's action and returns the one bottom sheet; single() throws if there is none
        // or more than one, so each sheet must be closed before the next is opened.
        val sheet = { row: Int ->
            list.getChildAt(row).findViewById<View>(ViewIds.tvPaymentAction).performClick()
            idle()
            checkout.supportFragmentManager.fragments.filterIsInstance<RoundedCornerBottomSheet>().single().requireView()
        }
        val confirm = sheet(0)
        assertEquals(listOf("HDFC Bank Credit Card", "4012 XXXX XXXX 1881"), listOf(ViewIds.tvBankName, ViewIds.tvCardNumber).map { confirm.findViewById<TextView>(it).text.toString() })
        val icon = { (confirm.findViewById<ImageView>(ViewIds.ivCardIssuerIcon).drawable as? BitmapDrawable)?.bitmap?.width }
        // The issuer icon loads asynchronously, so this waits up to 100 rounds of 20 ms for a
        // bitmap 7 pixels wide before the image source is stopped.
        repeat(100) { if (icon() != 7) { Thread.sleep(20); idle() } }
        images.stop(0)
        assertEquals(7, icon())
        confirm.findViewById<View>(ViewIds.btnNo).performClick()
        idle()
        assertNull(checkout.supportFragmentManager.fragments.filterIsInstance<RoundedCornerBottomSheet>().singleOrNull())

        val yes = { row: Int -> sheet(row).findViewById<View>(ViewIds.tvYes).performClick(); idle() }
        val snackbar = { checkout.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString() }
        val connectivity = checkout.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivity.activeNetworkInfo
        // With no active network, Yes shows the offline snackbar and all four rows stay.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        yes(0)
        assertEquals("No internet connection", snackbar())
        assertEquals(4, rows().size)
        shadowOf(connectivity).setActiveNetworkInfo(network)
        // With the network restored, deleting row 0 removes HDFC Bank.
        yes(0)
        assertEquals(listOf("ICICI Bank", "City Wallet", "UPI"), rows())
        // A token the server does not know
        Utils.storeGlobalVaultUserToken(host, "vault-0000000000", "0000000000")
        // The token is read at delete time, so the server's lookup finds no user for it and
        // answers No saved options for this user, leaving three rows.
        yes(0)
        assertEquals("No saved options for this user", snackbar())
        assertEquals(3, rows().size)

        checkout.onBackPressed()
        idle()
        val quick = checkout.findViewById<RecyclerView>(ViewIds.rv_quick_options)
        // Back on the checkout, the quick options show only Meal Wallet and ICICI Bank; HDFC Bank,
        // deleted above, is absent.
        assertEquals(listOf("Meal Wallet", "ICICI Bank"), (0 until quick.childCount).map { texts(quick.getChildAt(it)).first() })
    }
}
