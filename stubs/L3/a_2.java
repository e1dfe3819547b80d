package L3;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the work scheduler's helper that gives a job spec's id; ids are looked up in {@link #ids}. */
public class a_2 {
    public static final Map<Object, N1.j_2> ids = new HashMap<>();

    public static N1.j_2 o(Object spec) {
        return ids.get(spec);
    }
}
