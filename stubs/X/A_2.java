package X;

import java.util.concurrent.ExecutorService;

/** Stand-in for the media player's audio track: the shared release executor and its user count. */
public class A_2 {
    public static final Object r = new Object();
    public static int t;
    public static ExecutorService s;
}
