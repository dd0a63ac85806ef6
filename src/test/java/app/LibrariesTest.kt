/*
 * Tests the coroutine-context, continuation, Result and main-thread Handler helpers, running under
 * Robolectric so that the android.os classes work. Elem is a minimal context element that hands
 * every operation to ElementDefaults and prints as its label, so folding a context into a string
 * shows its elements in fold order. Interceptor records the continuations released to it and never
 * intercepts. Step is a lambda coroutine used to check arity and string form.
 */
package app

import android.os.Looper
import android.os.Message
import app.coroutines.CombinedContext
import app.coroutines.ContextKey
import app.coroutines.Continuation
import app.coroutines.ContinuationInterceptor
import app.coroutines.CoroutineContext
import app.coroutines.CoroutineContext.Element.ElementDefaults
import app.coroutines.EmptyContext
import app.coroutines.internal.CompletedContinuation
import app.coroutines.internal.CoroutineImpl
import app.coroutines.internal.LambdaCoroutine
import app.coroutines.internal.RestrictedCoroutineImpl
import app.os.mainthread.MainThreadHandler
import app.result.Result
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LibrariesTest {
    open class Elem(private val key: CoroutineContext.Key<*>, private val label: String) : CoroutineContext.Element {
        override fun getKey() = key
        override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? = ElementDefaults.get(this, key)
        override fun <R> fold(r: R, operation: (R, CoroutineContext.Element) -> R): R = ElementDefaults.fold(this, r, operation)
        override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext = ElementDefaults.minusKey(this, key)
        override fun plus(context: CoroutineContext): CoroutineContext = ElementDefaults.plus(this, context)
        override fun toString() = label
    }

    object NameKey : CoroutineContext.Key<Elem>
    object NumberKey : CoroutineContext.Key<Elem>

    /**
     * It is registered under the interceptor key, which the tests use to check that plus keeps it
     * outermost. interceptContinuation throws because no test intercepts anything.
     */
    class Interceptor : Elem(ContinuationInterceptor.Key.INSTANCE, "I"), ContinuationInterceptor {
        val released = mutableListOf<Continuation<*>>()
        override fun releaseContinuation(continuation: Continuation<*>) {
            released += continuation
        }
        override fun <T> interceptContinuation(continuation: Continuation<in T>): Continuation<T> = throw UnsupportedOperationException()
    }

    class Completion(private val context: CoroutineContext) : Continuation<Any> {
        override fun getContext() = context
    }

    class Step(arity: Int, completion: Continuation<Any>?) : LambdaCoroutine(arity, completion), (Continuation<Any>) -> Any? {
        override fun invoke(continuation: Continuation<Any>): Any? = null
    }

    /**
     * Joins each element's label in fold order, giving for example "a1I" for a, 1 and the
     * interceptor.
     */
    private fun CoroutineContext.labels() = fold("") { acc, element -> "$acc$element" }

    @Test
    fun plusReplacesTheSameKeyAndKeepsTheInterceptorOutermost() {
        val interceptor = Interceptor()
        // The interceptor is added first, yet fold shows it last because it stays the outermost
        // element after each plus.
        val context = interceptor + Elem(NameKey, "a") + Elem(NumberKey, "1")
        assertEquals("a1I", context.labels())
        assertSame(interceptor, (context as CombinedContext).element)

        val b = Elem(NameKey, "b")
        val replaced = context + b
        assertEquals("1bI", replaced.labels())
        assertSame(b, replaced[NameKey])
        assertSame(interceptor, replaced[ContinuationInterceptor.Key.INSTANCE])

        // Removing NumberKey leaves a then I. Removing NameKey and then the interceptor collapses
        // the chain to the lone element 1.
        assertEquals("aI", context.minusKey(NumberKey).labels())
        assertEquals("1", context.minusKey(NameKey).minusKey(ContinuationInterceptor.Key.INSTANCE).labels())
        assertSame(EmptyContext.INSTANCE, b.minusKey(NameKey))
        val withoutInterceptor = Elem(NameKey, "a") + Elem(NumberKey, "1")
        // Removing a key that is absent returns the very same instance.
        assertSame(withoutInterceptor, withoutInterceptor.minusKey(ContinuationInterceptor.Key.INSTANCE))
        assertNull(withoutInterceptor[ContinuationInterceptor.Key.INSTANCE])
        // Adding the empty context on either side leaves the other context unchanged.
        assertSame(context, context + EmptyContext.INSTANCE)
        assertSame(context, EmptyContext.INSTANCE + context)
    }

    @Test
    fun contextKeyCastsSafelyAndChainedKeysShareTheTopKey() {
        val baseKey = ContinuationInterceptor.Key.INSTANCE
        // Each ContextKey takes a parent key and a cast that returns null on mismatch. A key
        // chained under another still resolves topKey to the base interceptor key.
        val interceptorKey = object : ContextKey<ContinuationInterceptor, Interceptor>(baseKey, { it as? Interceptor }) {}
        val chainedKey = object : ContextKey<Interceptor, Interceptor>(interceptorKey, { it as? Interceptor }) {}
        val interceptor = Interceptor()
        assertSame(interceptor, interceptorKey.tryCast(interceptor))
        // An element of another type yields null rather than an exception.
        assertNull(interceptorKey.tryCast(Elem(NameKey, "a")))
        assertSame(baseKey, interceptorKey.topKey)
        assertSame(baseKey, chainedKey.topKey)
    }

    @Test
    fun releaseInterceptedHandsTheContinuationToTheInterceptorAndLeavesCompleted() {
        val interceptor = Interceptor()
        // The coroutine's context comes from its completion, which holds the interceptor.
        // intercepted is assigned directly so that the release has something to hand over.
        val coroutine = object : CoroutineImpl(Completion(interceptor + Elem(NameKey, "a"))) {}
        val intercepted = Completion(EmptyContext.INSTANCE)
        coroutine.intercepted = intercepted
        // Release gives the intercepted continuation to the context's interceptor once and then
        // replaces the field with the completed marker.
        coroutine.releaseIntercepted()
        assertEquals(listOf(intercepted), interceptor.released)
        assertSame(CompletedContinuation.INSTANCE, coroutine.intercepted)

        val neverIntercepted = object : CoroutineImpl(Completion(interceptor)) {}
        // Without an assigned intercepted continuation nothing new reaches the interceptor, yet
        // the field still ends as CompletedContinuation.
        neverIntercepted.releaseIntercepted()
        assertEquals(1, interceptor.released.size)
        assertSame(CompletedContinuation.INSTANCE, neverIntercepted.intercepted)
        // The completed marker refuses to report a context.
        assertThrows(IllegalStateException::class.java) { CompletedContinuation.INSTANCE.context }
        // A null completion makes reading the context fail with NullPointerException.
        assertThrows(NullPointerException::class.java) { object : CoroutineImpl(null) {}.getContext() }
    }

    @Test
    fun restrictedCoroutineRefusesACompletionWithAContext() {
        // Only a completion whose context is empty is accepted, and one carrying any element is
        // rejected in the constructor.
        assertThrows(IllegalArgumentException::class.java) {
            object : RestrictedCoroutineImpl(Completion(Elem(NameKey, "a"))) {}
        }
        val restricted = object : RestrictedCoroutineImpl(Completion(EmptyContext.INSTANCE)) {}
        assertSame(EmptyContext.INSTANCE, restricted.context)
    }

    @Test
    fun lambdaCoroutineKnowsItsArityAndShowsItsFunctionType() {
        val step = Step(1, null)
        assertEquals(1, step.arity)
        // Without a completion, toString shows the function type taken from Step's interface. With
        // one, it falls back to the default class@hash form.
        assertEquals("Function1<app.coroutines.Continuation<java.lang.Object>, java.lang.Object>", step.toString())
        assertTrue(Step(1, Completion(EmptyContext.INSTANCE)).toString().startsWith("app.LibrariesTest\$Step@"))
    }

    @Test
    fun failureEqualsByItsExceptionAndExceptionOrNullFindsIt() {
        val error = IllegalStateException("down")
        // Failures compare by exception identity: two distinct exceptions with the same message
        // make unequal failures, and the hash code is the exception's own.
        assertEquals(Result.Failure(error), Result.Failure(error))
        assertNotEquals(Result.Failure(error), Result.Failure(IllegalStateException("down")))
        assertEquals(error.hashCode(), Result.Failure(error).hashCode())
        assertEquals("Failure(java.lang.IllegalStateException: down)", Result.Failure(error).toString())
        assertSame(error, Result.exceptionOrNull(Result.Failure(error)))
        // Any value that is not a Failure, null included, gives null.
        assertNull(Result.exceptionOrNull("value"))
        assertNull(Result.exceptionOrNull(null))
    }

    @Test
    fun createHandlerGivesAnAsynchronousHandlerOnTheLooper() {
        val looper = Looper.getMainLooper()
        val async = MainThreadHandler.createHandler(looper, true)
        val plain = MainThreadHandler.createHandler(looper, false)
        assertSame(looper, async.looper)
        // Messages sent through the asynchronous handler come out flagged asynchronous, which lets
        // them pass synchronization barriers on the looper. The plain handler leaves the flag off.
        assertTrue(Message.obtain().also { async.sendMessage(it) }.isAsynchronous)
        assertFalse(Message.obtain().also { plain.sendMessage(it) }.isAsynchronous)
    }
}
