package androidx.webkit.internal;

import androidx.webkit.UserAgentMetadata;

/** Stand-in for androidx.webkit's adapter of a WebView's settings. */
public class WebSettingsAdapter {
    public void setUserAgentMetadata(UserAgentMetadata metadata) {
    }
}
