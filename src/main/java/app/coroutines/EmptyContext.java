package app.coroutines;

import java.io.Serializable;

/**
 * Identity for plus: it holds no elements, and adding a context to it returns that context.
 */
public final class EmptyContext implements CoroutineContext, Serializable {
    /**
     * Other code compares against INSTANCE with ==, so no other instance should be created.
     */
    public static final EmptyContext INSTANCE = new EmptyContext();

    private Object readResolve() {
        return INSTANCE;
    }

    @Override // java.lang.Object
    public int hashCode() {
        return 0;
    }

    @Override // java.lang.Object
    public String toString() {
        return "EmptyCoroutineContext";
    }

    @Override
    public <R> R fold(R r, f.l.a.c_2<? super R, ? super Element, ? extends R> function2) {
        f.l.b.d_2.d(function2, "operation");
        // No elements, so the initial value is returned untouched.
        return r;
    }

    @Override
    public <E extends Element> E get(Key<E> key) {
        f.l.b.d_2.d(key, "key");
        return null;
    }

    @Override
    public CoroutineContext minusKey(Key<?> key) {
        f.l.b.d_2.d(key, "key");
        return this;
    }

    @Override
    public CoroutineContext plus(CoroutineContext coroutineContext) {
        f.l.b.d_2.d(coroutineContext, "context");
        return coroutineContext;
    }
}
