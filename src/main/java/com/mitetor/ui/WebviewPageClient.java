/*
 * Routes web view navigation for WebviewActivity. After each page finishes it calls injectUserInfo
 * with the URL, and it decides which links stay inside the web view and which go to another app.
 */
package com.mitetor.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebviewPageClient extends WebViewClient {

    public final WebviewActivity activity;

    public WebviewPageClient(WebviewActivity activity) {
        this.activity = activity;
    }

    @Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	}

    @Override
	public void onPageFinished(WebView view, String url) {
        activity.injectUserInfo(url);
    }

    @Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Empty URLs and URLs without a host are left to the web view.
		if (TextUtils.isEmpty(url)) {
			return false;
		}

		// 判断url的主机地址
		Uri uri = Uri.parse(url);
		// 如果Uri主机为空
		if (TextUtils.isEmpty(uri.getHost())) {
			return false;
		}

		String host = uri.getHost();

		// Going to this host first removes any popup web view from the container and clears the
		// reference, then loads the page in the main web view.
		if(host.equals("www.example.com")){
			if(WebviewActivity.getPopupWebView(activity) != null){
				WebviewActivity.getPopupWebView(activity).setVisibility(View.GONE);
				WebviewActivity.getWebViewContainer(activity).removeView(WebviewActivity.getPopupWebView(activity));
				WebviewActivity.setPopupWebView(activity, null);
			}

			return false;
		}else if(host.equals("m.facebook.com") || "policy.example".equals(host)){
			return false;
		}
		else{
			// Any other host opens through ACTION_VIEW. True is returned either way, so the web
			// view never loads such a link itself.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			try {
				activity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// No app opens the link: the page stays as it is
			}
			// 返回true
			return true;
		}
		
	}	
}
