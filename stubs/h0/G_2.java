package h0;

/** Stand-in for a library's event payload. */
public class G_2 {
}
