/*
 * Merges one element into an accumulated context, with the shape of a fold step over a context
 * being added. The element replaces any entry that has the same key. If the result holds a
 * continuation interceptor, that interceptor is moved to the outermost position.
 */
package app.coroutines;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ContextCombiner extends Lambda<CoroutineContext> implements Function2<CoroutineContext, CoroutineContext.Element, CoroutineContext> {
    public static final ContextCombiner INSTANCE = new ContextCombiner();

    public ContextCombiner() {
        super(2);
    }

    @Override
    public CoroutineContext invoke(CoroutineContext acc, CoroutineContext.Element element) {
        Intrinsics.checkNotNullParameter(acc, "acc");
        Intrinsics.checkNotNullParameter(element, "element");
        // Removing the element's own key first lets the new element override an older one with an
        // equal key, so both are never kept.
        CoroutineContext remaining = acc.minusKey(element.getKey());
        // If the element's key was the only entry, the result is just the element itself, with no
        // wrapper.
        if (remaining == EmptyContext.INSTANCE) {
            return element;
        }
        // keep the interceptor last so it is found quickly
        ContinuationInterceptor.Key key = ContinuationInterceptor.Key.INSTANCE;
        ContinuationInterceptor continuationInterceptor = remaining.get(key);
        if (continuationInterceptor == null) {
            return new CombinedContext(remaining, element);
        }
        CoroutineContext withoutInterceptor = remaining.minusKey(key);
        if (withoutInterceptor == EmptyContext.INSTANCE) {
            return new CombinedContext(element, continuationInterceptor);
        } else {
            // Example: acc = (A, interceptor) and element B give withoutInterceptor = A, so the
            // result is ((A, B), interceptor).
            return new CombinedContext(new CombinedContext(withoutInterceptor, element), continuationInterceptor);
        }
    }
}
