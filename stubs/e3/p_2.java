package e3;

/** Stand-in for the WebView plugin's error report of a failed callback. */
public class p_2 {
    /** The last report: code, message, details. */
    public static String[] last;

    public static void k(String code, String message, String details) {
        last = new String[]{code, message, details};
    }
}
