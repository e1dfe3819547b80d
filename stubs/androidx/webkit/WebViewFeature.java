package androidx.webkit;

/** Stand-in for androidx.webkit's feature check; the WebView here supports none of the optional features. */
public class WebViewFeature {
    public static boolean isFeatureSupported(String feature) {
        return false;
    }
}
