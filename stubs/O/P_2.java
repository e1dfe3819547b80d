package O;

/** Stand-in for a library's timeline period. */
public class P_2 {
}
