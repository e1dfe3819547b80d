package E1;

/** Stand-in for the work scheduler's configuration. */
public class a_2 {
}
