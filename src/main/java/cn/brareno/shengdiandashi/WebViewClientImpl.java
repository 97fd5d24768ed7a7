package cn.brareno.shengdiandashi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 链接在同一个WebView中打开, apk链接交给系统
 */
public class WebViewClientImpl extends WebViewClient {
	private final Activity activity;

	public WebViewClientImpl(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// The suffix check is case-sensitive, so ".APK" or a trailing query string loads in the
		// WebView.
		if (url.endsWith(".apk")) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} else {
			view.loadUrl(url);
		}
		// True on both branches, so the WebView never loads the URL by itself.
		return true;
	}
}
