/*
 * Key for a subtype of a context element, built on a base key. It carries a cast function that
 * returns an element as that subtype or null. Chains of such keys are flattened, so topKey always
 * names the innermost key that is not a ContextKey.
 */
package app.coroutines;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public abstract class ContextKey<B extends CoroutineContext.Element, E extends B> implements CoroutineContext.Key<E> {
    public final Function1<CoroutineContext.Element, E> safeCastFunction;
    public final CoroutineContext.Key<?> topKey;

    public ContextKey(CoroutineContext.Key<B> baseKey, Function1<? super CoroutineContext.Element, ? extends E> safeCast) {
        Intrinsics.checkNotNullParameter(baseKey, "baseKey");
        Intrinsics.checkNotNullParameter(safeCast, "safeCast");
        this.safeCastFunction = (Function1<CoroutineContext.Element, E>) safeCast;
        // A ContextKey nested over another ContextKey copies that key's topKey, so the chain never
        // needs walking.
        this.topKey = baseKey instanceof ContextKey ? ((ContextKey) baseKey).topKey : baseKey;
    }

    public final E tryCast(CoroutineContext.Element element) {
        Intrinsics.checkNotNullParameter(element, "element");
        return this.safeCastFunction.invoke(element);
    }
}
