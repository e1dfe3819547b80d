package s1;

import android.webkit.WebView;

import java.util.Set;

/** Stand-in for androidx.webkit's WebView compat: adds a script run at document start. */
public class d_2 {
    public static void a(WebView view, String script, Set origins) {
    }
}
