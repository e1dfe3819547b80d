package N1;

import java.util.Map;

/** Stand-in for the Flutter host's method call: the method name and its arguments. */
public final class r_2 {
    public final Object n;
    public final Object arguments;

    public r_2(String method, Object arguments) {
        this.n = method;
        this.arguments = arguments;
    }

    /** One named argument, or null when there are no arguments. */
    public final Object g(String key) {
        return arguments == null ? null : ((Map) arguments).get(key);
    }
}
