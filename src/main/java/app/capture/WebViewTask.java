/*
 * Runnable that bundles several unrelated jobs chosen by mode, casting its four Object slots to
 * different types in each branch. Mode 0 builds a hidden WebView and schedules ReadyPollTask. Mode
 * 1 answers a CallReply with file details. Mode 2 cancels and reschedules WorkManager work. Modes
 * 3 to 6 forward WebViewClient callbacks to Dart over pigeon message channels. Every other mode,
 * including 7 from the first constructor, reports an error through a MethodResultProxy delegate.
 */
package app.capture;

import android.app.Activity;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.webkit.UserAgentMetadata;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewFeature;
import androidx.webkit.internal.WebViewFeatureInternal;
import androidx.work.Configuration;
import androidx.work.impl.Scheduler;
import androidx.work.impl.Schedulers;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.WorkGenerationalId;

import channel.CallReply;

import e3.T_2;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Ref;

/** 按 mode 分派不同任务的 Runnable。 */
public final class WebViewTask implements Runnable {
    public final int mode;
    public final Object subject;
    public final Object extra;
    public final Object label;
    public final Object payload;

    /**
     * This constructor always produces mode 7, which falls to the default branch, so code, message
     * and details reach error(code, message, details) through extra, label and payload.
     */
    public WebViewTask(MethodResultProxy methodResultProxy, String code, String message, Object details) {
        this.mode = 7;
        this.subject = methodResultProxy;
        this.extra = code;
        this.label = message;
        this.payload = details;
    }

    @Override
    public final void run() {
        Object extra = this.extra;
        Object payload = this.payload;
        Object label = this.label;
        Object subject = this.subject;
        switch (this.mode) {
            case 0: {
                // 在隐藏的 1x1 WebView 中打开页面并定时抓取结果
                Activity activity = (Activity) subject;
                // Slots: subject is the Activity, extra the URL, label the ResultSink and payload
                // the Handler.
                ViewGroup container = (ViewGroup) activity.findViewById(android.R.id.content);
                ResultSink cont = (ResultSink) label;
                // Without a content view there is nowhere to attach the WebView, so the sink
                // receives null at once.
                if (container == null) {
                    cont.accept(null);
                } else {
                    // cancelled starts false and is shared with ReadyPollTask.
                    Ref.BooleanRef cancelled = new Ref.BooleanRef();
                    WebView webView = new WebView(activity);
                    // Alpha 0 and a 1x1 size keep the view invisible while it stays attached and
                    // loading.
                    webView.setAlpha(0.0f);
                    webView.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setDomStorageEnabled(true);
                    webView.getSettings().setDatabaseEnabled(true);
                    webView.getSettings().setMediaPlaybackRequiresUserGesture(true);
                    // A desktop Chrome user-agent string is set before loading; the brand metadata
                    // below repeats major version 131 so both agree.
                    webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0.0.0 Safari/537.36");
                    WebSettings settings = webView.getSettings();
                    if (WebViewFeature.isFeatureSupported("USER_AGENT_METADATA")) {
                        try {
                            UserAgentMetadata.BrandVersion[] brands = new UserAgentMetadata.BrandVersion[3];
                            UserAgentMetadata.BrandVersion.Builder chromeBrand = new UserAgentMetadata.BrandVersion.Builder();
                            chromeBrand.setBrand("Google Chrome");
                            chromeBrand.setMajorVersion("131");
                            chromeBrand.setFullVersion("131.0.0.0");
                            brands[0] = chromeBrand.build();
                            UserAgentMetadata.BrandVersion.Builder chromiumBrand = new UserAgentMetadata.BrandVersion.Builder();
                            chromiumBrand.setBrand("Chromium");
                            chromiumBrand.setMajorVersion("131");
                            chromiumBrand.setFullVersion("131.0.0.0");
                            brands[1] = chromiumBrand.build();
                            UserAgentMetadata.BrandVersion.Builder placeholderBrand = new UserAgentMetadata.BrandVersion.Builder();
                            placeholderBrand.setBrand("Not_A Brand");
                            placeholderBrand.setMajorVersion("24");
                            placeholderBrand.setFullVersion("24.0.0.0");
                            brands[2] = placeholderBrand.build();
                            List brandList = CollectionsKt.listOf(brands);
                            ArrayList extras = new ArrayList();
                            UserAgentMetadata metadata = new UserAgentMetadata(brandList, extras);
                            // This check throws inside the try, so a WebView without support
                            // simply skips the metadata.
                            if (!WebViewFeatureInternal.USER_AGENT_METADATA.isSupportedByWebView()) {
                                throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
                            }
                            WebSettingsCompat.getAdapter(settings).setUserAgentMetadata(metadata);
                        } catch (Throwable th) {
                            // The result of createFailure is discarded, so any error while setting
                            // metadata is ignored and loading carries on.
                            ResultKt.createFailure(th);
                        }
                    }
                    if (WebViewFeature.isFeatureSupported("DOCUMENT_START_SCRIPT")) {
                        try {
                            // The same script as ScriptWebViewClient mode 0 is injected at
                            // document start for every origin ("*"), so XMLHttpRequest is wrapped
                            // before page scripts run; the later onPageFinished run then stops at
                            // the installed flag after setting navigator.platform again.
                            WebViewCompat.addDocumentStartJavaScript(webView, "\n        (function(){\n          try {\n            Object.defineProperty(navigator, 'platform', {\n              get: function(){ return 'Win32'; },\n              configurable: true\n            });\n          } catch(e) {}\n          try {\n            if (window.__yunxDetailHookInstalled) return;\n            window.__yunxDetailHookInstalled = true;\n            var rawOpen = XMLHttpRequest.prototype.open;\n            var rawSend = XMLHttpRequest.prototype.send;\n            XMLHttpRequest.prototype.open = function(method, url) {\n              try { this.__yunxUrl = String(url || ''); } catch(e) { this.__yunxUrl = ''; }\n              return rawOpen.apply(this, arguments);\n            };\n            XMLHttpRequest.prototype.send = function() {\n              var xhr = this;\n              try {\n                xhr.addEventListener('load', function() {\n                  try {\n                    var url = xhr.__yunxUrl || '';\n                    if (url.indexOf('aweme/v1/web/aweme/detail') < 0) return;\n                    if (xhr.status !== 200) return;\n                    var txt = '';\n                    try { txt = xhr.responseText || ''; } catch(e) { txt = ''; }\n                    if (!txt) {\n                      try {\n                        var r = xhr.response;\n                        if (r) txt = (typeof r === 'string') ? r : JSON.stringify(r);\n                      } catch(e) { txt = ''; }\n                    }\n                    if (txt && txt.length > 20) {\n                      window.__yunxAwemeDetail = txt;\n                    }\n                  } catch(e) {}\n                });\n              } catch(e) {}\n              return rawSend.apply(this, arguments);\n            };\n          } catch(e) {}\n        })();\n    ", SetsKt.setOf("*"));
                        } catch (Throwable th2) {
                            // A failed injection is ignored; the onPageFinished copy still
                            // installs the hook after the page loads, but requests made before
                            // then are not recorded.
                            ResultKt.createFailure(th2);
                        }
                    }
                    // The client is set before addView and loadUrl so the first page load already
                    // gets the onPageFinished injection.
                    webView.setWebViewClient(new ScriptWebViewClient(0));
                    container.addView(webView);
                    webView.loadUrl((String) extra);
                    // The start time is taken after loadUrl and handed to ReadyPollTask, which
                    // first runs 700 ms later.
                    long startTimeMillis = System.currentTimeMillis();
                    Handler handler = (Handler) payload;
                    // The poll task receives the same handler, container, sink, WebView and
                    // cancelled flag, and its first run is 700 ms after posting.
                    handler.postDelayed(new ReadyPollTask(cancelled, startTimeMillis, webView, handler, cont, container), 700L);
                }
                return;
            }
            case 1: {
                Pair<String, Object>[] entries = new Pair[3];
                // Slots: subject is a CallReply, label a File, extra the name and payload a
                // LongRef; size is read from the LongRef when run executes, so updates made before
                // then are included.
                entries[0] = new Pair<String, Object>("path", ((File) label).getAbsolutePath());
                entries[1] = new Pair<String, Object>("name", (String) extra);
                entries[2] = new Pair<String, Object>("size", ((Ref.LongRef) payload).element);
                Map<String, Object> result = MapsKt.mapOf(entries);
                ((CallReply) subject).success(result);
                return;
            }
            case 2: {
                // Slots: subject is the list of Scheduler, label the WorkGenerationalId, extra the
                // Configuration and payload the WorkDatabase.
                List schedulers = (List) subject;
                // Every scheduler is called before Schedulers.schedule receives the same list.
                for (Scheduler scheduler : (List<Scheduler>) schedulers) {
                    scheduler.cancel(((WorkGenerationalId) label).workSpecId);
                }
                Schedulers.schedule((Configuration) extra, (WorkDatabase) payload, schedulers);
                return;
            }
            case 3: {
                // Modes 3 to 6 share one shape: subject is the client, label the WebView, and
                // extra and payload the two callback arguments, sent in that order as a
                // four-element list on a channel named after the callback.
                ReplyWrapper reply = new ReplyWrapper(3);
                T_2 client = (T_2) subject;
                e3.m api = client.a;
                WebView webView = (WebView) label;
                Message dontResend = (Message) extra;
                Message resend = (Message) payload;
                F2.c_2 registrar = api.a;
                // If the check on registrar.o fails for this client, the missing-instance-error
                // code and message go to e3.p_2.k and nothing is sent.
                if (!((e3.c_2) registrar.o).d(client)) {
                    e3.p_2.k("missing-instance-error", "Callback to `WebViewClient.onFormResubmission` failed because native instance was not in the instance manager.", "");
                } else {
                    StandardMessageCodec codec = registrar.d();
                    BinaryMessenger binaryMessenger = registrar.n;
                    // For form resubmission the list order is client, WebView, the dontResend
                    // message, then the resend message.
                    new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onFormResubmission", codec).send(CollectionsKt.listOf(client, webView, dontResend, resend), new e3.E_2(21, reply));
                }
                return;
            }
            case 4: {
                ReplyWrapper reply = new ReplyWrapper(3);
                T_2 client = (T_2) subject;
                e3.m api = client.a;
                WebView webView = (WebView) label;
                // Here extra is the SslErrorHandler and payload the SslError.
                SslErrorHandler sslErrorHandler = (SslErrorHandler) extra;
                SslError sslError = (SslError) payload;
                F2.c_2 registrar = api.a;
                if (!((e3.c_2) registrar.o).d(client)) {
                    e3.p_2.k("missing-instance-error", "Callback to `WebViewClient.onReceivedSslError` failed because native instance was not in the instance manager.", "");
                } else {
                    StandardMessageCodec codec = registrar.d();
                    BinaryMessenger binaryMessenger = registrar.n;
                    new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedSslError", codec).send(CollectionsKt.listOf(client, webView, sslErrorHandler, sslError), new e3.E_2(22, reply));
                }
                return;
            }
            case 5: {
                ReplyWrapper reply = new ReplyWrapper(3);
                T_2 client = (T_2) subject;
                e3.m api = client.a;
                WebView webView = (WebView) label;
                // Here extra is the failed request and payload the WebResourceError.
                WebResourceRequest webResourceRequest = (WebResourceRequest) extra;
                WebResourceError webResourceError = (WebResourceError) payload;
                F2.c_2 registrar = api.a;
                if (!((e3.c_2) registrar.o).d(client)) {
                    e3.p_2.k("missing-instance-error", "Callback to `WebViewClient.onReceivedRequestError` failed because native instance was not in the instance manager.", "");
                } else {
                    StandardMessageCodec codec = registrar.d();
                    BinaryMessenger binaryMessenger = registrar.n;
                    new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestError", codec).send(CollectionsKt.listOf(client, webView, webResourceRequest, webResourceError), new e3.E_2(18, reply));
                }
                return;
            }
            case 6: {
                ReplyWrapper reply = new ReplyWrapper(3);
                T_2 client = (T_2) subject;
                e3.m api = client.a;
                WebView webView = (WebView) label;
                // Here extra is the request and payload the HTTP WebResourceResponse.
                WebResourceRequest webResourceRequest = (WebResourceRequest) extra;
                WebResourceResponse webResourceResponse = (WebResourceResponse) payload;
                F2.c_2 registrar = api.a;
                if (!((e3.c_2) registrar.o).d(client)) {
                    e3.p_2.k("missing-instance-error", "Callback to `WebViewClient.onReceivedHttpError` failed because native instance was not in the instance manager.", "");
                } else {
                    StandardMessageCodec codec = registrar.d();
                    BinaryMessenger binaryMessenger = registrar.n;
                    // Each case wraps its reply in e3.E_2 with its own integer; only the channel
                    // name, the two arguments and that integer differ between cases 3 to 6.
                    new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedHttpError", codec).send(CollectionsKt.listOf(client, webView, webResourceRequest, webResourceResponse), new e3.E_2(11, reply));
                }
                return;
            }
            default: {
                // Reached by mode 7 and any mode outside 0 to 6; the error is passed straight to
                // the wrapped CallReply.
                CallReply delegate = ((MethodResultProxy) subject).delegate;
                delegate.error((String) extra, (String) label, payload);
                return;
            }
        }
    }

    /**
     * Parameter order is subject, label, extra, payload, mode, which differs from the other
     * constructor, so callers must put label second.
     */
    public WebViewTask(Object subject, Object label, Object extra, Object payload, int mode) {
        this.mode = mode;
        this.subject = subject;
        this.label = label;
        this.extra = extra;
        this.payload = payload;
    }
}
