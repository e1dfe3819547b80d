package h0;

/** Stand-in for a library's host that holds the payload registry. */
public class m {
    public y_2 u;
}
