/*
 * Checks that NavigationHandler runs the fragment builder on its own worker thread and hands the
 * result to the FragmentListener on the main thread. It also checks that the same handler delivers
 * a second navigation. The listener records the fragment it received and the thread it ran on.
 */
package com.payu.checkoutpro.handlers

import android.os.Looper
import androidx.fragment.app.Fragment
import com.payu.checkoutpro.listeners.FragmentListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NavigationHandlerTest {
    @Test
    fun fragmentIsBuiltOnTheWorkerAndDeliveredOnTheMainThread() {
        val built = Fragment()
        var builtOn: String? = null
        var delivered: Fragment? = null
        var deliveredOn: Thread? = null
        val handler = NavigationHandler(object : FragmentListener<Fragment?> {
            override fun onFragment(fragment: Fragment?) {
                delivered = fragment
                deliveredOn = Thread.currentThread()
            }
        })
        // Polls for up to five seconds, running the main looper every 10 ms so a delivery posted
        // from the worker gets run.
        fun awaitDelivery(fragment: Fragment) {
            val deadline = System.currentTimeMillis() + 5000
            while (delivered !== fragment && System.currentTimeMillis() < deadline) {
                Thread.sleep(10)
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
        handler.navigateTo { builtOn = Thread.currentThread().name; built }
        awaitDelivery(built)
        assertSame(built, delivered)
        // The builder lambda records its thread name, which shows it ran on the handler's named
        // worker rather than on the test thread.
        assertEquals("payu_navigation_handler", builtOn)
        assertSame(Looper.getMainLooper().thread, deliveredOn)

        // A second navigation on the same handler is delivered too.
        val second = Fragment()
        handler.navigateTo { second }
        awaitDelivery(second)
        assertSame(second, delivered)
    }
}
