package f.l.a;

/**
 * A function of one argument.
 */
public interface b_2<P1, R> {
    Object e(Object p1);
}
