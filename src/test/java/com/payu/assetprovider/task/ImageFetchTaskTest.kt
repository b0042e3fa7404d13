/*
 * Exercises ImageFetchTask against the local image server from CheckoutActivityTest.serveImages.
 * An SVG path comes back as a PictureDrawable, any other path as a Bitmap, and a bad URL or a
 * closed port gives a result whose type and drawable are both null. The second test goes through
 * the checkout UI to an EMI tenure screen and waits for the icon to arrive as a picture. The
 * server is always stopped when a test ends.
 */
package com.payu.assetprovider.task

import android.graphics.Bitmap
import android.graphics.drawable.PictureDrawable
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.norbelor.renatus.MainActivity
import com.payu.assetprovider.enums.DrawableType
import com.payu.checkoutpro.CheckoutPro
import com.payu.ui.ViewIds
import com.payu.ui.view.activities.CheckoutActivityTest.Companion.idle
import com.payu.ui.view.activities.CheckoutActivityTest.Companion.openCheckout
import com.payu.ui.view.activities.CheckoutActivityTest.Companion.serveImages
import com.payu.ui.view.activities.CheckoutActivityTest.Companion.tapRow
import com.payu.ui.view.activities.CheckoutActivityTest.Companion.waitFor
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImageFetchTaskTest {
    @Test
    fun fetchesSvgAsPictureAndOthersAsBitmapElseNulls() {
        val server = serveImages()
        // serveImages also sets CheckoutPro.imageBaseUrl; it is cleared here because these fetches
        // pass full URLs.
        CheckoutPro.imageBaseUrl = null
        val base = "http://127.0.0.1:${server.address.port}"
        try {
            // get blocks until the task finishes. The result itself is never null, even for the
            // failing URLs, which only null its fields.
            val fetch = { url: String -> ImageFetchTask().execute(url).get()!! }
            val picture = fetch("$base/logo.svg")
            assertEquals(DrawableType.PictureDrawable, picture.scaleType)
            // 4 is the width of the SVG served by serveImages, and 7 below is the width of its 7x3
            // PNG.
            assertEquals(4, (picture.pictureDrawable as PictureDrawable).intrinsicWidth)
            val bitmap = fetch("$base/logo.png")
            assertEquals(DrawableType.Bitmap, bitmap.scaleType)
            assertEquals(7, (bitmap.pictureDrawable as Bitmap).width)
            // Binding port 0 picks a free port, and closing the socket right away leaves a port
            // that nothing listens on.
            val closedPort = ServerSocket(0, 0, server.address.address).use { it.localPort }
            for (bad in listOf("not a url", "http://127.0.0.1:$closedPort/logo.png")) {
                fetch(bad).run { assertNull(scaleType); assertNull(pictureDrawable) }
            }
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun anOptionsSvgImageShowsOnItsScreenAsAPicture() {
        val server = serveImages()
        val checkout = openCheckout(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        CheckoutPro.imageBaseUrl = null
        // Row 4 of the checkout's list is EMI, the fifth mode in CheckoutActivityTest's order of
        // cards, net banking, UPI, wallets, EMI.
        tapRow(checkout, 4)
        // HDFC Bank's EMI tenures; the server's data lists its image as SVG
        checkout.findViewById<RecyclerView>(ViewIds.nbRecyclerView).getChildAt(0).performClick()
        idle()
        // The lambda looks the view up again each time, because the icon can be set, or the view
        // created, only after the fetch ends.
        val icon = { checkout.findViewById<ImageView>(ViewIds.ivEmiIcon)?.drawable }
        // waitFor gives up after about two seconds without failing; the assertion after it is what
        // fails if the picture never came.
        waitFor { icon() is PictureDrawable }
        server.stop(0)
        assertEquals(4, (icon() as PictureDrawable).intrinsicWidth)
    }
}
