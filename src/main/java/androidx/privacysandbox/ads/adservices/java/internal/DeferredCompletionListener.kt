/*
 * Bridges a coroutine Deferred to a future completer: used as a completion handler, it turns
 * cancellation into a cancelled future, any other throwable into a failed one, and normal
 * completion into the deferred's value.
 */
package androidx.privacysandbox.ads.adservices.java.internal

import androidx.concurrent.futures.CallbackToFutureAdapter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Deferred

/**
 * Propagates completion or failure from the deferred to the complete/fail
 * callback on the completer.
 */
internal class DeferredCompletionListener<T>(
    private val completer: CallbackToFutureAdapter.Completer<T>,
    private val deferred: Deferred<T>
) : (Throwable?) -> Unit {

    override fun invoke(cause: Throwable?) {
        if (cause != null) {
            if (cause is CancellationException) {
                completer.setCancelled()
            } else {
                completer.setException(cause)
            }
        } else {
            // A null cause means normal completion, so getCompleted can read the result without
            // suspending.
            completer.set(deferred.getCompleted())
        }
    }
}
