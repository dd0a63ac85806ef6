package app.coroutines.internal;

import app.coroutines.Continuation;

public abstract class LambdaCoroutine extends CoroutineImpl implements f.l.b.c_2<Object> {
    public final int arity;

    public LambdaCoroutine(int arity, Continuation<Object> continuation) {
        super(continuation);
        this.arity = arity;
    }

    @Override
    public int d() {
        return this.arity;
    }

    @Override
    public String toString() {
        // Without a completion the string comes from f.l.b.g_2.a.a instead of the inherited
        // toString.
        return completion == null ? f.l.b.g_2.a.a(this) : super.toString();
    }
}
