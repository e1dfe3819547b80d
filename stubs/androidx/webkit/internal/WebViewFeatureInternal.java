package androidx.webkit.internal;

/** Stand-in for androidx.webkit's internal feature: whether the WebView supports it. */
public class WebViewFeatureInternal {
    public static final WebViewFeatureInternal USER_AGENT_METADATA = new WebViewFeatureInternal();

    public boolean isSupportedByWebView() {
        return false;
    }
}
