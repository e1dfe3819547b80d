package V;

/** Stand-in for a library's player whose current timeline is read on a queue update. */
public class G_2 {
    public Object y() {
        return null;
    }
}
