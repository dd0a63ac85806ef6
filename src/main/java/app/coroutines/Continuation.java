/*
 * Declares a continuation whose one member yields its coroutine context.
 */
package app.coroutines;

public interface Continuation<T> {
    CoroutineContext getContext();
}
