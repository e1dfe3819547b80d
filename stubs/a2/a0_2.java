package a2;

/** Stand-in for a library's built immutable list. */
public class a0_2 extends I_2 {
}
