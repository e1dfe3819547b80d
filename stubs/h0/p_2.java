package h0;

/** Stand-in for a library's state that records an event's sender and holds its controller. */
public class p_2 {
    public String c;
    public r_2 d;
}
