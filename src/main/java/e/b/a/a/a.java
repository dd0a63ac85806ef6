package e.b.a.a;

import app.coroutines.ContextCombiner;
import app.coroutines.CoroutineContext;
import app.coroutines.EmptyContext;

import kotlin.jvm.internal.Intrinsics;

public final class a {
    /**
     * context plus other: the elements of other are folded onto context, each replacing the one of
     * its key.
     */
    public static CoroutineContext K(CoroutineContext context, CoroutineContext other) {
        Intrinsics.checkNotNullParameter(other, "context");
        return other == EmptyContext.INSTANCE ? context : other.fold(context, ContextCombiner.INSTANCE);
    }
}
