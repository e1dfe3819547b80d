/*
 * Receives the result of an evaluated script and hands it, with the WebView, its container, a
 * handler and a shared BooleanRef, to JsResultHelper.finishCapture.
 */
package app.capture;

import android.os.Handler;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

/**
 * In both modes the parsed string reaches finishCapture only when it is non-null and StringsKt.isBlank
 * returns false for it. Otherwise the token is null.
 */
public final class ScriptResultCallback implements ValueCallback {
    public final int mode;
    public final ResultSink callback;
    public final Handler handler;
    public final ViewGroup container;
    public final WebView webView;
    /**
     * The same BooleanRef object received is stored, so finishCapture sees flag changes made by
     * other holders of it.
     */
    public final Ref.BooleanRef state;

    public ScriptResultCallback(int mode, ResultSink callback, Handler handler, ViewGroup container, WebView webView, Ref.BooleanRef state) {
        this.mode = mode;
        this.state = state;
        this.handler = handler;
        this.callback = callback;
        this.container = container;
        this.webView = webView;
    }

    @Override
    public final void onReceiveValue(Object value) {
        // Both branches run identical steps, so mode does not change the outcome; the value is
        // cast to String, so a non-String result throws ClassCastException.
        if (this.mode != 0) {
            String parsed = JsResultHelper.parseStringResult((String) value);
            String token = (parsed != null && !StringsKt.isBlank(parsed)) ? parsed : null;
            JsResultHelper.finishCapture(callback, handler, container, webView, token, state);
            return;
        }
        String parsed = JsResultHelper.parseStringResult((String) value);
        String token = (parsed != null && !StringsKt.isBlank(parsed)) ? parsed : null;
        JsResultHelper.finishCapture(callback, handler, container, webView, token, state);
    }
}
