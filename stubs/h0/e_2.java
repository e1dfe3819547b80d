package h0;

/** Stand-in for a library's event: an optional payload under a key. */
public class e_2 {
    /** What w() and m() answer; the test sets them. */
    public G_2 payload;
    public Integer key;

    public G_2 w() {
        return payload;
    }

    public Integer m() {
        return key;
    }
}
