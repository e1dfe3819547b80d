package e3;

/** Stand-in for a library's holder of the state an event is delivered to. */
public class z_2 {
    public Object n;
}
