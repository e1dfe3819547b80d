/*
 * Shows a login page in a WebView under a row holding Cancel and Done buttons. finishWithCookie
 * hands a cookie back to the starting activity. The two click listeners are built with this
 * activity and codes 0 for Cancel and 1 for Done.
 */
package com.norsavel.flutter_norsavel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import app.capture.ScriptWebViewClient;
import app.capture.UcLoginClickListener;

/** UC 网盘登录页：用户登录后点“完成”，带着 Cookie 返回；点“取消”返回空结果。 */
public final class UcLoginActivity extends Activity {
    public static final String LOGIN_URL = "https://drive.uc.cn";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // WebView has JavaScript and DOM storage off by default; without DOM storage the page gets
        // no localStorage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new ScriptWebViewClient(1));
        Button cancel = new Button(this);
        cancel.setText("取消");
        cancel.setOnClickListener(new UcLoginClickListener(this, 0));
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(new UcLoginClickListener(this, 1));
        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(cancel);
        buttons.addView(done);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(buttons);
        // A height of 0 with weight 1 makes the WebView take all the height left under the button
        // row.
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        webView.loadUrl(LOGIN_URL);
    }

    public final void finishWithCookie(String cookie) {
        // The cookie travels as the single string extra of a RESULT_OK Intent, which the caller
        // reads from the activity result.
        setResult(RESULT_OK, new Intent().putExtra("uc_cookie", cookie));
        finish();
    }
}
