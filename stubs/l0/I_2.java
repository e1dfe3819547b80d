package l0;

/** Stand-in for a library's media period id. */
public class I_2 {
}
