/*
 * Context element that wraps continuations and later releases the wrapped ones; contexts find it
 * through the single Key instance.
 */
package app.coroutines;

public interface ContinuationInterceptor extends CoroutineContext.Element {
    /**
     * Priority constant, set to zero by begin$priority.
     */
    public static final int priority = begin$priority();

    public static int begin$priority() {
        return 0;
    }

    public void releaseContinuation(Continuation<?> continuation);

    public <T> Continuation<T> interceptContinuation(Continuation<? super T> continuation);

    public static final class Key implements CoroutineContext.Key<ContinuationInterceptor> {
        public static final Key INSTANCE = new Key();
    }
}
