/*
 * Loads the page given in the "url" intent extra into a WebView with JavaScript enabled, falling
 * back to a built-in address when the extra is missing or empty. Back walks the WebView's history
 * before leaving, and the activity finishes whenever it stops; both paths set
 * OptimumActivity.returnedFromWeb.
 */
package cn.brareno.shengdiandashi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebView;

public class WebActivity extends BaseActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        webView = (WebView) findViewById(R.id.webView);

        Intent intent = getIntent();

        String url = intent.getStringExtra("url");

        // isEmpty treats a null extra and an empty string the same.
        if (TextUtils.isEmpty(url)) {
            url = "http://www.homepage.example/";
        }

        webView.loadUrl(url);

        webView.getSettings().setJavaScriptEnabled(true); // 设置能够解析Javascript

        // 使页面获得焦点
        webView.requestFocus();

        webView.setWebViewClient(new WebViewClientImpl(this));

        // The download listener is attached only when the starting URL itself ends in ".apk".
        if (url.endsWith(".apk")) {
            webView.setDownloadListener(new WebDownloadListener(this));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back consumes the key only while WebView history exists; otherwise normal back handling
        // runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {

            OptimumActivity.returnedFromWeb = true;
            webView.goBack(); // goBack()表示返回WebView的上一页面

            return true;

        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {

        super.onStop();
        OptimumActivity.returnedFromWeb = true;
        finish();
    }
}
