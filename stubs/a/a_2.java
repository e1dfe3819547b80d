package a;

/** Stand-in for androidx.webkit's feature check. */
public class a_2 {
    /** Whether a feature is supported; the test sets it. */
    public static boolean supported;

    public static boolean w(String feature) {
        return supported;
    }
}
