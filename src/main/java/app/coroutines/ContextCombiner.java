package app.coroutines;

import kotlin.jvm.internal.Intrinsics;

/**
 * Fold step for plus: adds element to acc and replaces any entry with the same key.
 */
public final class ContextCombiner extends f.l.b.e_2 implements f.l.a.c_2<CoroutineContext, CoroutineContext.Element, CoroutineContext> {
    public static final ContextCombiner INSTANCE = new ContextCombiner();

    public ContextCombiner() {
        super(2);
    }

    @Override
    public Object c(Object o, Object o2) {
        CoroutineContext result;
        CoroutineContext accumulated = (CoroutineContext) o;
        CoroutineContext.Element element = (CoroutineContext.Element) o2;
        Intrinsics.checkNotNullParameter(accumulated, "acc");
        Intrinsics.checkNotNullParameter(element, "element");
        // Drops the old entry under this key first, so the new element takes its place instead of
        // sitting beside it.
        CoroutineContext remaining = accumulated.minusKey(element.getKey());
        EmptyContext emptyContext = EmptyContext.INSTANCE;
        if (remaining == emptyContext) {
            return element;
        }
        // keep the interceptor last so it is found quickly
        ContinuationInterceptor.Key key = ContinuationInterceptor.Key.INSTANCE;
        ContinuationInterceptor continuationInterceptor = (ContinuationInterceptor) remaining.get(key);
        if (continuationInterceptor == null) {
            return new CombinedContext(remaining, element);
        }
        // The interceptor is pulled out and put back outermost, e.g. (A, I) plus B gives ((A, B),
        // I).
        CoroutineContext withoutInterceptor = remaining.minusKey(key);
        if (withoutInterceptor == emptyContext) {
            result = new CombinedContext(element, continuationInterceptor);
        } else {
            result = new CombinedContext(new CombinedContext(withoutInterceptor, element), continuationInterceptor);
        }
        return result;
    }
}
