package W;

/** Stand-in for a library's context: the player and its queue tracker. */
public class e_2 {
    public V.G_2 s;
    public m2.n_2 p;
}
