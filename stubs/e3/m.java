package e3;

/** Stand-in for the WebView plugin's WebViewClient proxy API. */
public class m {
    public F2.c_2 a;
}
