package a2;

/** Stand-in for a library's immutable list builder. */
public class F_2 {
    /** What f() builds; the test fills it. */
    public final a0_2 items = new a0_2();

    public a0_2 f() {
        return items;
    }
}
