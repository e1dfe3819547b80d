package e3;

/** Stand-in for the WebView plugin's WebViewClient proxy: the native instance whose callbacks go to the Dart side. */
public class T_2 {
    public m a;
}
