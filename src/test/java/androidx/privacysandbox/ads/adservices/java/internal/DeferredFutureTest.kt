/*
 * Checks that a CompletableDeferred turned into a listenable future passes on each of its three
 * outcomes: a value, a failure and a cancellation. Each future is created before its deferred
 * finishes, so the test covers completion that happens after the conversion.
 */
package androidx.privacysandbox.ads.adservices.java.internal

import java.util.concurrent.ExecutionException
import kotlinx.coroutines.CompletableDeferred
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class DeferredFutureTest {
    @Test
    fun completedFailedAndCancelledDeferredsReachTheFuture() {
        val completed = CompletableDeferred<String>()
        val value = completed.asListenableFuture()
        completed.complete("done")
        assertEquals("done", value.get())

        val failed = CompletableDeferred<String>()
        val failure = failed.asListenableFuture()
        val cause = IllegalStateException("boom")
        failed.completeExceptionally(cause)
        // get wraps the failure in an ExecutionException whose cause is the very exception
        // instance given to completeExceptionally.
        assertSame(cause, assertThrows(ExecutionException::class.java) { failure.get() }.cause)

        val cancelled = CompletableDeferred<String>()
        val cancellation = cancelled.asListenableFuture()
        // Cancelling the deferred is enough to mark the future as cancelled; the future itself is
        // never cancelled here.
        cancelled.cancel()
        assertTrue(cancellation.isCancelled)
    }
}
