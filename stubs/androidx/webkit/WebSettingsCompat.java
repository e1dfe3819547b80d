package androidx.webkit;

import android.webkit.WebSettings;

import androidx.webkit.internal.WebSettingsAdapter;

/** Stand-in for androidx.webkit's WebSettings compat: the adapter of a WebView's settings. */
public class WebSettingsCompat {
    public static WebSettingsAdapter getAdapter(WebSettings settings) {
        return new WebSettingsAdapter();
    }
}
