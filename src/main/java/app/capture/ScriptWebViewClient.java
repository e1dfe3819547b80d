/*
 * WebViewClient whose behaviour depends on mode: mode 0 runs a page script after each finished
 * load, mode 1 keeps link navigation inside the same WebView, and other modes use default
 * handling.
 */
package app.capture;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** 模式 0：页面加载完成后注入脚本；模式 1：在当前 WebView 中加载跳转地址。 */
public final class ScriptWebViewClient extends WebViewClient {
    public final int mode;

    public ScriptWebViewClient(int mode) {
        this.mode = mode;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        switch (mode) {
            case 1:
                // The URL is loaded here and false is then returned, which also lets the WebView
                // continue with the navigation itself.
                view.loadUrl(request.getUrl().toString());
                return false;
            default:
                return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        switch (mode) {
            case 0:
                super.onPageFinished(view, url);
                // A null view gets only the default handling, with no script evaluated.
                if (view == null) return;
                // The script makes navigator.platform report 'Win32', then wraps XMLHttpRequest
                // open and send: open records the URL, and each load with status 200 whose URL
                // contains 'aweme/v1/web/aweme/detail' stores the response text, or the
                // stringified response, in window.__yunxAwemeDetail when longer than 20
                // characters. The __yunxDetailHookInstalled flag stops a second run from wrapping
                // the methods twice; the null callback discards the result.
                view.evaluateJavascript("\n        (function(){\n          try {\n            Object.defineProperty(navigator, 'platform', {\n              get: function(){ return 'Win32'; },\n              configurable: true\n            });\n          } catch(e) {}\n          try {\n            if (window.__yunxDetailHookInstalled) return;\n            window.__yunxDetailHookInstalled = true;\n            var rawOpen = XMLHttpRequest.prototype.open;\n            var rawSend = XMLHttpRequest.prototype.send;\n            XMLHttpRequest.prototype.open = function(method, url) {\n              try { this.__yunxUrl = String(url || ''); } catch(e) { this.__yunxUrl = ''; }\n              return rawOpen.apply(this, arguments);\n            };\n            XMLHttpRequest.prototype.send = function() {\n              var xhr = this;\n              try {\n                xhr.addEventListener('load', function() {\n                  try {\n                    var url = xhr.__yunxUrl || '';\n                    if (url.indexOf('aweme/v1/web/aweme/detail') < 0) return;\n                    if (xhr.status !== 200) return;\n                    var txt = '';\n                    try { txt = xhr.responseText || ''; } catch(e) { txt = ''; }\n                    if (!txt) {\n                      try {\n                        var r = xhr.response;\n                        if (r) txt = (typeof r === 'string') ? r : JSON.stringify(r);\n                      } catch(e) { txt = ''; }\n                    }\n                    if (txt && txt.length > 20) {\n                      window.__yunxAwemeDetail = txt;\n                    }\n                  } catch(e) {}\n                });\n              } catch(e) {}\n              return rawSend.apply(this, arguments);\n            };\n          } catch(e) {}\n        })();\n    ", null);
                return;
            default:
                super.onPageFinished(view, url);
                return;
        }
    }
}
