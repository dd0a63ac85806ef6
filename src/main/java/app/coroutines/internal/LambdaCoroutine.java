/*
 * Coroutine body that is also a function object of fixed arity: it reports that arity through
 * FunctionBase and renders like a lambda when it has no completion.
 */
package app.coroutines.internal;

import app.coroutines.Continuation;

import kotlin.jvm.internal.FunctionBase;
import kotlin.jvm.internal.Reflection;

public abstract class LambdaCoroutine extends CoroutineImpl implements FunctionBase<Object> {
    /**
     * Number of parameters, supplied by the subclass and returned by getArity.
     */
    public final int arity;

    public LambdaCoroutine(int arity, Continuation<Object> continuation) {
        super(continuation);
        this.arity = arity;
    }

    @Override
    public int getArity() {
        return this.arity;
    }

    @Override
    public String toString() {
        // Without a completion the string comes from Reflection.renderLambdaToString instead of the
        // inherited toString.
        return completion == null ? Reflection.renderLambdaToString(this) : super.toString();
    }
}
