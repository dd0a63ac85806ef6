/*
 * Holds a context as a chain that leans left, where each node pairs the rest of the context with
 * its newest element. Lookup checks the node's own element before it recurses left. Folding visits
 * the left side first, so elements come out in the order they were added. Key removal rebuilds
 * only the nodes between this one and the removed element, and adding is handed to
 * ContextDefaults.plus.
 */
package app.coroutines;

import java.io.Serializable;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 * A context of two or more elements: the left side, then one element.
 */
public final class CombinedContext implements CoroutineContext, Serializable {
    public final CoroutineContext left;
    public final CoroutineContext.Element element;

    public CombinedContext(CoroutineContext left, CoroutineContext.Element element) {
        Intrinsics.checkNotNullParameter(left, "left");
        Intrinsics.checkNotNullParameter(element, "element");
        this.left = left;
        this.element = element;
    }

    @Override
    public <R> R fold(R r, Function2<? super R, ? super Element, ? extends R> operation) {
        Intrinsics.checkNotNullParameter(operation, "operation");
        // The left side is folded before this node's element is applied. For a left side that
        // folds as the single element a, the result is operation(operation(r, a), element).
        return operation.invoke(this.left.fold(r, operation), this.element);
    }

    @Override
    public <E extends Element> E get(Key<E> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        E found = this.element.get(key);
        // This node's element is checked before the left side, so a key found in both resolves to
        // this node's element.
        return found != null ? found : this.left.get(key);
    }

    @Override
    public CoroutineContext minusKey(Key<?> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // When this node's element carries the key, the left side is returned as it is, and
        // nothing further left is searched.
        if (this.element.get(key) != null) {
            return this.left;
        }
        CoroutineContext newLeft = this.left.minusKey(key);
        // An unchanged left side means the key was absent, so the same node comes back rather than
        // a copy.
        if (newLeft == this.left) {
            return this;
        }
        // A left side that became empty collapses the node into its lone element.
        return newLeft == EmptyContext.INSTANCE ? this.element : new CombinedContext(newLeft, this.element);
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return ContextDefaults.plus(this, context);
    }
}
