/*
 * A base continuation that keeps the completion it was built with. Releasing its intercepted
 * continuation does nothing here, and subclasses may override that.
 */
package app.coroutines.internal;

import java.io.Serializable;

import app.coroutines.Continuation;

public abstract class ContinuationImpl implements Continuation<Object>, Serializable {
    public final Continuation<Object> completion;

    public ContinuationImpl(Continuation<Object> completion) {
        this.completion = completion;
    }

    public void releaseIntercepted() {
    }
}
