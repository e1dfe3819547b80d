package androidx.webkit;

import android.webkit.WebView;

import java.util.Set;

/** Stand-in for androidx.webkit's WebView compat: adds a script run at document start. */
public class WebViewCompat {
    public static void addDocumentStartJavaScript(WebView view, String script, Set allowedOriginRules) {
    }
}
