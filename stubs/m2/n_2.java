package m2;

import com.google.common.collect.ImmutableList;

/** Stand-in for a library's tracker of the queue of media periods. */
public class n_2 {
    public O.P_2 a;
    public ImmutableList b;
    public l0.I_2 d;
    public l0.I_2 e;
    public l0.I_2 f_3;

    /** Finds the current period in the queue; the plain answer is none. */
    public static l0.I_2 e(V.G_2 player, ImmutableList queue, l0.I_2 playing, O.P_2 period) {
        return null;
    }

    /** Updates the periods' timelines from the player's current timeline. */
    public void j(Object timeline) {
    }
}
