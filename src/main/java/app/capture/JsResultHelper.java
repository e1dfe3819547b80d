/*
 * Supports a WebView page capture: it turns a script result into a plain string, ends a capture
 * only once, and hands an answer to the future waiting under its callback id. finishCapture shares
 * a boolean flag with the polling classes, and that flag turns all later calls into no-ops.
 */
package app.capture;

import android.os.Handler;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.renrefen.libgopeed.InvokeResultListener;

import java.util.concurrent.CompletableFuture;

import org.json.JSONObject;
import org.json.JSONTokener;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

/** WebView 脚本回调即使返回 null，也可能为了表达“未找到”而包含字符串 null。 */
public final class JsResultHelper implements InvokeResultListener {
    public static final String parseStringResult(String value) {
        String str = null;
        // Both Java null and the literal text null give null. A quoted result such as "abc"
        // decodes to abc, and a number or object like 42 or {...} comes back unchanged.
        if (value != null && !value.equals("null")) {
            Object result = null;
            try {
                Object token = new JSONTokener(value).nextValue();
                if (token instanceof String) {
                    result = (String) token;
                } else if (!Intrinsics.areEqual(token, JSONObject.NULL)) {
                    result = value;
                }
            } catch (Throwable t) {
                result = ResultKt.createFailure(t);
            }
            // Parsing failed: fall back to the raw value without surrounding quotes.
            if ((result instanceof Result.Failure ? ((Result.Failure) result).exception : null) != null) {
                result = StringsKt.trim(value, '\"');
            }
            str = (String) result;
        }
        return str;
    }

    public static final void finishCapture(ResultSink resultSink, Handler handler, ViewGroup root, WebView webView, String result, Ref.BooleanRef state) {
        // The flag is set before any cleanup, so a second call from a late poll or callback
        // returns at once and the sink gets a single result.
        if (!state.element) {
            state.element = true;
            // Clears every pending callback and message on this handler, including a queued
            // ReadyPollTask.
            handler.removeCallbacksAndMessages(null);
            try {
                root.removeView(webView);
                webView.stopLoading();
                webView.destroy();
            } catch (Throwable t) {
                ResultKt.createFailure(t);
            }
            resultSink.accept(result);
        }
    }

    /** The kernel's answer to a request: handed to the request that waits under this callback id. */
    @Override
    public final void onInvokeResult(long callback, String result) {
        // The entry is removed rather than read, so each waiting future completes at most once and
        // an id with no waiter is ignored.
        CompletableFuture<String> answer = RenrefenKernel.answers.remove(callback);
        if (answer != null) {
            answer.complete(result);
        }
    }
}
