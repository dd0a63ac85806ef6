/*
 * Continuation for coroutines with restricted suspension. It always reports the empty context and,
 * at construction, rejects any completion that carries a different context.
 */
package app.coroutines.internal;

import app.coroutines.Continuation;
import app.coroutines.CoroutineContext;
import app.coroutines.EmptyContext;

public abstract class RestrictedCoroutineImpl extends ContinuationImpl {
    public RestrictedCoroutineImpl(Continuation<Object> continuation) {
        super(continuation);
        // A null completion passes this check, and the context is still reported as empty.
        if (continuation != null && continuation.getContext() != EmptyContext.INSTANCE) {
            throw new IllegalArgumentException("Coroutines with restricted suspension must have EmptyCoroutineContext");
        }
    }

    @Override
    public CoroutineContext getContext() {
        return EmptyContext.INSTANCE;
    }
}
