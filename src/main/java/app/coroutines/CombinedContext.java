package app.coroutines;

import java.io.Serializable;

/**
 * A context of two or more elements: the left side, then one element.
 */
public final class CombinedContext implements CoroutineContext, Serializable {
    public final CoroutineContext left;
    public final CoroutineContext.Element element;

    public CombinedContext(CoroutineContext left, CoroutineContext.Element element) {
        f.l.b.d_2.d(left, "left");
        f.l.b.d_2.d(element, "element");
        this.left = left;
        this.element = element;
    }

    @Override
    public <R> R fold(R r, f.l.a.c_2<? super R, ? super Element, ? extends R> function2) {
        f.l.b.d_2.d(function2, "operation");
        return (R) function2.c(this.left.fold(r, function2), this.element);
    }

    @Override
    public <E extends Element> E get(Key<E> key) {
        f.l.b.d_2.d(key, "key");
        E found = this.element.get(key);
        return found != null ? found : this.left.get(key);
    }

    @Override
    public CoroutineContext minusKey(Key<?> key) {
        f.l.b.d_2.d(key, "key");
        if (this.element.get(key) != null) {
            return this.left;
        }
        CoroutineContext newLeft = this.left.minusKey(key);
        if (newLeft == this.left) {
            return this;
        }
        return newLeft == EmptyContext.INSTANCE ? this.element : new CombinedContext(newLeft, this.element);
    }

    @Override
    public CoroutineContext plus(CoroutineContext coroutineContext) {
        f.l.b.d_2.d(coroutineContext, "context");
        return e.b.a.a.a.K(this, coroutineContext);
    }
}
