package s1;

/** Stand-in for androidx.webkit's user-agent brand version. */
public class a_2 {
}
