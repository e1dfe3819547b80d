package e3;

/** Stand-in for the WebView plugin's instance manager. */
public class c_2 {
    /** Whether the manager knows the instance asked about; the test sets it. */
    public boolean known;

    public boolean d(Object instance) {
        return known;
    }
}
