package h0;

/** Stand-in for a library's controller that is refreshed after each event. */
public class r_2 {
    public m p;
    public boolean H;

    public void h() {
    }
}
