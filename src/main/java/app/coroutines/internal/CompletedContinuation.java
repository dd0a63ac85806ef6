package app.coroutines.internal;

import app.coroutines.Continuation;
import app.coroutines.CoroutineContext;

/**
 * What a coroutine leaves behind once its intercepted continuation is released.
 */
public final class CompletedContinuation implements Continuation<Object> {
    public static final CompletedContinuation INSTANCE = new CompletedContinuation();

    @Override
    public CoroutineContext getContext() {
        throw new IllegalStateException("This continuation is already complete");
    }
}
