package androidx.savedstate

import android.os.Bundle
import androidx.lifecycle.Lifecycle

/**
 * Controls the [SavedStateRegistry] of a [SavedStateRegistryOwner].
 */
class SavedStateRegistryController private constructor(private val owner: SavedStateRegistryOwner) {
    private val registry: SavedStateRegistry = SavedStateRegistry()
    private var attached: Boolean = false

    /**
     * Get Lifecycle and call [Recreator]
     */
    fun performAttach() {
        // Attaching is allowed only while the owner is still INITIALIZED; any later state fails
        // the check with IllegalStateException.
        val lifecycle = owner.getLifecycle()
        check(lifecycle.getCurrentState() == Lifecycle.State.INITIALIZED) {
            "Restarter must be created only during " + "owner's initialization stage"
        }
        // The Recreator observer is added before the registry attaches, so it is registered ahead
        // of the registry's own lifecycle observer.
        lifecycle.addObserver(Recreator(owner))
        registry.performAttach(lifecycle)
        attached = true
    }

    /**
     * Restores the registry from the given state, attaching first if needed.
     *
     * @param savedState the previously saved state
     */
    fun performRestore(savedState: Bundle?) {
        // Restore may run without an explicit attach; attaching here keeps the INITIALIZED check
        // and observer setup in the same order.
        if (!attached) {
            performAttach()
        }
        val lifecycle = owner.getLifecycle()
        // Restoring is rejected once the owner has reached STARTED, because consumers may already
        // have read state by then.
        check(!lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            "performRestore cannot be called when owner is " + lifecycle.getCurrentState()
        }
        registry.performRestore(savedState)
    }

    fun getSavedStateRegistry(): SavedStateRegistry = registry

    /**
     * Writes the registry's state into outBundle.
     */
    fun performSave(outBundle: Bundle) {
        registry.performSave(outBundle)
    }

    companion object {
        /**
         * Creates a new instance of `SavedStateRegistryController`.
         *
         * @param owner `SavedStateRegistryOwner` which should be managed by this
         * controller.
         */
        @JvmStatic
        fun create(owner: SavedStateRegistryOwner): SavedStateRegistryController =
            SavedStateRegistryController(owner)
    }
}
