package f.l.b;

/**
 * Base of the lambdas, handed on to Kotlin's own.
 */
public abstract class e_2 extends kotlin.jvm.internal.Lambda<Object> {
    public e_2(int arity) {
        super(arity);
    }
}
