package V;

/** Stand-in for a library's listener host that holds the context a queue update goes to. */
public class X_2 {
    public W.e_2 c;
}
