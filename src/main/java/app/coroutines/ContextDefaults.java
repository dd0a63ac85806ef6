package app.coroutines;

import kotlin.jvm.internal.Intrinsics;

public final class ContextDefaults {
    /**
     * context plus other: the elements of other are folded onto context, each replacing the one of
     * its key.
     */
    public static CoroutineContext plus(CoroutineContext context, CoroutineContext other) {
        Intrinsics.checkNotNullParameter(other, "context");
        return other == EmptyContext.INSTANCE ? context : other.fold(context, ContextCombiner.INSTANCE);
    }
}
