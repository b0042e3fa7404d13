/*
 * Runs MainActivity under Robolectric to check SavedStateRegistry behaviour. The first test shows
 * that a bundle registered before a recreate comes back afterwards. The second shows that a
 * controller attached before the activity is set up may not restore once the lifecycle has moved
 * on, and that a new controller may not attach at that point either.
 */
package androidx.savedstate

import android.os.Bundle
import com.norbelor.renatus.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SavedStateRegistryControllerTest {
    @Test
    fun recreatedActivityGetsBackItsRegisteredBundle() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().savedStateRegistry.registerSavedStateProvider("amount") {
            Bundle().apply { putString("amount", "250.00") }
        }
        // recreate saves the old activity's state, including the registered provider's bundle, and
        // hands it to the new instance's registry.
        controller.recreate()
        // The registry is read from the new instance that controller.get() now returns, not from
        // the activity the provider was registered on.
        val restored = controller.get().savedStateRegistry.consumeRestoredStateForKey("amount")
        assertEquals("250.00", restored?.getString("amount"))
    }

    @Test
    fun attachAndRestoreAreRefusedOnceTheOwnerHasMovedOn() {
        val activity = Robolectric.buildActivity(MainActivity::class.java)
        val controller = SavedStateRegistryController.create(activity.get())
        // Attaching happens while the activity is only built, before setup runs its lifecycle.
        controller.performAttach()
        activity.setup()
        // After setup the owner is past the state where a restore is accepted, so even a null
        // restore throws.
        assertThrows(IllegalStateException::class.java) { controller.performRestore(null) }
        assertThrows(IllegalStateException::class.java) { SavedStateRegistryController.create(activity.get()).performAttach() }
    }
}
