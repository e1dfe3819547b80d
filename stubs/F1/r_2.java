package F1;

/** Stand-in for the work scheduler's job record: its spec o. */
public class r_2 {
    public Object o;
}
