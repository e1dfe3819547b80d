package t1;

/** Stand-in for androidx.webkit's internal feature: whether the WebView supports it. */
public class j_2 {
    public static j_2 c = new j_2();

    public boolean b() {
        return false;
    }
}
