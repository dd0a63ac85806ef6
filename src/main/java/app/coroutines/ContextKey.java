package app.coroutines;

import kotlin.jvm.internal.Intrinsics;

public abstract class ContextKey<B extends CoroutineContext.Element, E extends B> implements CoroutineContext.Key<E> {
    public final f.l.a.b_2<CoroutineContext.Element, E> safeCastFunction;
    public final CoroutineContext.Key<?> topKey;

    public ContextKey(CoroutineContext.Key<B> key, f.l.a.b_2<? super CoroutineContext.Element, ? extends E> function1) {
        Intrinsics.checkNotNullParameter(key, "baseKey");
        Intrinsics.checkNotNullParameter(function1, "safeCast");
        this.safeCastFunction = (f.l.a.b_2<CoroutineContext.Element, E>) function1;
        // Chained keys collapse, so topKey is never itself a ContextKey and keys built on one
        // another share it.
        this.topKey = key instanceof ContextKey ? ((ContextKey) key).topKey : key;
    }

    /**
     * Returns whatever safeCastFunction yields for the element; the cast to E is unchecked.
     */
    public final E tryCast(CoroutineContext.Element element) {
        Intrinsics.checkNotNullParameter(element, "element");
        return (E) this.safeCastFunction.e(element);
    }
}
