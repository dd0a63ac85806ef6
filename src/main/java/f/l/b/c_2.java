package f.l.b;

/**
 * A function that knows its arity.
 */
public interface c_2<R> {
    int d();
}
