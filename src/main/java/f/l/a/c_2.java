package f.l.a;

/**
 * A function of two arguments.
 */
public interface c_2<P1, P2, R> {
    Object c(Object p1, Object p2);
}
