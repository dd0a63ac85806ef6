/*
 * Keyed set of elements: get looks an element up by key, minusKey removes one, plus merges two
 * contexts, and fold walks the elements with an accumulator. A single Element is also a context
 * that holds only itself, and ElementDefaults supplies that one-element behaviour as static
 * helpers taking the element explicitly.
 */
package app.coroutines;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public interface CoroutineContext {
    <R> R fold(R r, Function2<? super R, ? super Element, ? extends R> operation);

    public <E extends Element> E get(Key<E> key);

    public CoroutineContext minusKey(Key<?> key);

    public CoroutineContext plus(CoroutineContext context);

    public interface Key<E extends Element> {
    }

    public interface Element extends CoroutineContext {
        public Key<?> getKey();

        @Override
        <E extends Element> E get(Key<E> key);

        public static final class ElementDefaults {
            public static <R> R fold(Element element, R r, Function2<? super R, ? super Element, ? extends R> operation) {
                Intrinsics.checkNotNullParameter(operation, "operation");
                // Folding a single element applies the operation exactly once, to the initial
                // value and the element.
                return operation.invoke(r, element);
            }

            public static <E extends Element> E get(Element element, Key<E> key) {
                Intrinsics.checkNotNullParameter(key, "key");
                // Keys are compared with areEqual, so a key that is equal by equals matches, not
                // only the same instance.
                if (!Intrinsics.areEqual(element.getKey(), key)) {
                    return null;
                }
                // The cast relies on a Key<E> being the key of elements of type E.
                return (E) element;
            }

            public static CoroutineContext minusKey(Element element, Key<?> key) {
                Intrinsics.checkNotNullParameter(key, "key");
                // Removing the element's own key leaves the empty context; any other key leaves
                // the element unchanged.
                return Intrinsics.areEqual(element.getKey(), key) ? EmptyContext.INSTANCE : element;
            }

            public static CoroutineContext plus(Element element, CoroutineContext context) {
                Intrinsics.checkNotNullParameter(context, "context");
                return ContextDefaults.plus(element, context);
            }
        }
    }
}
