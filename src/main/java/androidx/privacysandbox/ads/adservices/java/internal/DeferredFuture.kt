package androidx.privacysandbox.ads.adservices.java.internal

import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.Deferred

/**
 * Wraps a Deferred in a ListenableFuture.
 *
 * @param debugTag Optional debug tag to record with the ListenableFuture.
 */
fun <T> Deferred<T>.asListenableFuture(debugTag: Any? = "Deferred.asListenableFuture"): ListenableFuture<T> =
    CallbackToFutureAdapter.getFuture { attachCompletion(it, debugTag) }

/**
 * The value returned from the getFuture block becomes the future's debug description, so the tag
 * is returned after the listener is attached.
 */
private fun <T> Deferred<T>.attachCompletion(completer: CallbackToFutureAdapter.Completer<T>, debugTag: Any?) = debugTag.also {
    invokeOnCompletion(DeferredCompletionListener(completer, this))
}
