/*
 * Base continuation that owns a coroutine context, either passed in directly or taken from the
 * completion continuation. On release it hands its intercepted continuation back to the
 * interceptor found in that context, then sets the slot to CompletedContinuation.
 */
package app.coroutines.internal;

import app.coroutines.Continuation;
import app.coroutines.ContinuationInterceptor;
import app.coroutines.CoroutineContext;

import kotlin.jvm.internal.Intrinsics;

public abstract class CoroutineImpl extends ContinuationImpl {
    /**
     * Transient, so it is left out of serialization; on release, a value of null or this itself is
     * skipped because there is nothing to hand back.
     */
    public transient Continuation<Object> intercepted;
    public final CoroutineContext context;

    public CoroutineImpl(Continuation<Object> continuation, CoroutineContext coroutineContext) {
        super(continuation);
        this.context = coroutineContext;
    }

    public CoroutineImpl(Continuation<Object> continuation) {
        super(continuation);
        // With no completion the context stays null, and getContext then fails its not-null check.
        this.context = continuation != null ? continuation.getContext() : null;
    }

    @Override
    public void releaseIntercepted() {
        Continuation<Object> continuation = this.intercepted;
        if (!(continuation == null || continuation == this)) {
            CoroutineContext coroutineContext = this.context;
            Intrinsics.checkNotNull(coroutineContext);
            ContinuationInterceptor interceptor = coroutineContext.get(ContinuationInterceptor.Key.INSTANCE);
            // Release requires an interceptor in the context; if none is found, this check throws
            // before releaseContinuation runs.
            Intrinsics.checkNotNull(interceptor);
            interceptor.releaseContinuation(continuation);
        }
        this.intercepted = CompletedContinuation.INSTANCE;
    }

    @Override
    public CoroutineContext getContext() {
        CoroutineContext coroutineContext = this.context;
        Intrinsics.checkNotNull(coroutineContext);
        return coroutineContext;
    }
}
