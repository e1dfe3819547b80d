package h0;

/** Stand-in for a library's event source that holds the binding an event is delivered through. */
public class f_2 {
    public e3.z_2 o;
}
