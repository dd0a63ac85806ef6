package f.l.b;

/**
 * Renders a lambda as text: its function type, as a Kotlin lambda's toString gives it.
 */
public final class g_2 {
    public static final g_2 a = new g_2();

    public String a(c_2<?> lambda) {
        String type = lambda.getClass().getGenericInterfaces()[0].toString();
        return type.startsWith("kotlin.jvm.functions.") ? type.substring("kotlin.jvm.functions.".length()) : type;
    }
}
