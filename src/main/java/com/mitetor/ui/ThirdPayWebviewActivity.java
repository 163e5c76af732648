/*
 * Shows a third-party payment page in a stack of full-screen WebViews and reports the outcome to a
 * channel-specific payment manager. onCreate reads the channel and loads the intent's url extra
 * into the first view. Each new url a page navigates to opens in a fresh WebView stacked on top
 * and is recorded in urlHistory, while a few app schemes are handed to other apps. A finished page
 * titled ULUPaySuc or ULUPayFail triggers the success or failure call for payChannel. Back pops
 * the top view and its url, and closes the activity once one view remains.
 */
package com.mitetor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.mitetor.ULUManager;
import com.mitetor.codapay.CodaPayManager;
import com.mitetor.gamesberrypay.GamesBerryPayManager;
import com.mitetor.razerpay.RazerPayManager;
import com.mitetor.unipinpay.UniPinPay;
import com.mitetor.utils.DialogUtils;
import com.mitetor.utils.ResourceUtils2;
import com.mitetor.utils.SignUtils;

import java.util.ArrayList;
import java.util.List;

public class ThirdPayWebviewActivity extends Activity {
	public WebView webView;
	public FrameLayout webContainer;
	public Context activityContext;
	public List<String> urlHistory = new ArrayList<String>();	//webView历史记录列表
	public int viewCount = 0;									//webView子view个数（两个以上代表至少两个web页面，只有一个代表一个web页面）

	/**
	 * Decides in onPageFinished which manager hears the result; a value other than the four
	 * constants below means results are ignored.
	 */
	public int payChannel = 0;//支付渠道

	public final int CODA_CHANNEL = 10;
	public final int UNIPIN_CHANNEL = 12;
	public final int RAZER_CHANNEL = 13;
	public final int GAMESBERRY_CHANNEL = 15;

	@Override
	public void onBackPressed() {
		handleBack();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		payChannel = SignUtils.getChannel(getApplicationContext(), "channel_id");
		if (payChannel == 14) payChannel = ULUManager.getInstance().chosenChannel; // the channel chosen in the chooser

		activityContext = ThirdPayWebviewActivity.this;
		setContentView(ResourceUtils2.getLayoutId("ulu_thirdpay_web"));
		webContainer = findViewById(ResourceUtils2.getIdId("third_web"));
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		// The first page gets no urlHistory entry, so history only tracks the views stacked above
		// it.
		addWebView(url);
		DialogUtils.init(this, getApplication());
	}

	public final class PageInfoBridge {
		@JavascriptInterface
		public void showSource(String html) {
		}

		@JavascriptInterface
		public void showDescription(String str) {
		}
	}

	/**
	 * 关闭当前Activity的bridge,给网页回调用的
	 */
	public final class CloseBridge {

		/**
		 * Lets code holding the bridge, such as the thread started below, reach the enclosing
		 * activity.
		 */
		public final ThirdPayWebviewActivity owner = ThirdPayWebviewActivity.this;

		public CloseBridge() {
		}

		@android.webkit.JavascriptInterface
		public void closeActivity() {
			// Page scripts reach this as finishWebView_Android.closeActivity(); such calls arrive
			// on a WebView background thread rather than the UI thread, and the work is handed to
			// CloseActivityThread.
			new CloseActivityThread(this).start();
		}
	}

	public class PopupChromeClient extends WebChromeClient {
		@Override
		public void onCloseWindow(WebView window) {
			super.onCloseWindow(window);
			// Removes the popup last stored in webView by onCreateWindow; the window argument
			// itself is not used to find it.
			if (webView != null) {
				webContainer.removeView(webView);
			}
		}

		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog,
				boolean isUserGesture, android.os.Message resultMsg) {
			// A page's window.open lands here: the new view is stacked on top, given to the
			// transport, and the message is sent so WebView completes the new window; true reports
			// that a window was created.
			webView= new WebView(ThirdPayWebviewActivity.this);
			webContainer.addView(webView);
			WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
			transport.setWebView(webView);
			resultMsg.sendToTarget();
			return true;
		}
	}

	public class PayPageClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null url falls back to the WebView's default loading.
			if(url == null) return false;
			try {
				if(url.startsWith("gojek://")||url.startsWith("line://") || url.startsWith("intent://")
						|| url.startsWith("shopeeid://")) {//gojek,line,intent,shopeeid 交给外部应用打开
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					if (url.startsWith("intent://")) {
						// An intent link names the app's intent; as from a browser, no component of the page's choosing
						intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						intent.setSelector(null);
					}
					view.getContext().startActivity(intent);
					return true;
				}
			}catch(Exception e) {
				return true;
			}
			// A url not yet seen opens in a new view on top, e.g. after A links to B the container
			// holds A and B views and history holds only B. A url already in history returns the
			// default (false), so the current view loads it without stacking.
			if(!urlHistory.contains(url)) {
				addWebView(url);
				urlHistory.add(url);
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			view.loadUrl("javascript:window.java_obj.showSource("
					+ "document.getElementsByTagName('html')[0].innerHTML);");
			// Payment pages signal the outcome through the document title; any other title changes
			// nothing.
			String title = view.getTitle();
			if(!TextUtils.isEmpty(title)) {
				if(title.equals("ULUPaySuc")) {
					switch (payChannel){
						case CODA_CHANNEL:
							CodaPayManager.getInstance().notifyPaySuccess();
							break;
						case UNIPIN_CHANNEL:
							UniPinPay.getInstance().notifyPaySuccess();
							break;
						case RAZER_CHANNEL:
							RazerPayManager.getInstance().reportPaySuccess();
							break;
						case GAMESBERRY_CHANNEL:
							GamesBerryPayManager.getInstance().notifyPaySuccess();
							break;
						default:
							break;
					}
				} else if(title.equals("ULUPayFail")) {
					switch (payChannel){
						case CODA_CHANNEL:
							CodaPayManager.getInstance().notifyPayFail("Pay Failed");
							break;
						case UNIPIN_CHANNEL:
							UniPinPay.getInstance().notifyPayFail("Pay Failed");
							break;
						case RAZER_CHANNEL:
							RazerPayManager.getInstance().reportPayFailure("Pay Failed");
							break;
						case GAMESBERRY_CHANNEL:
							GamesBerryPayManager.getInstance().notifyPayFail("Pay Failed");
							break;
						default:
							break;
					}
				}
			}
			super.onPageFinished(view, url);
		}
	}


	@SuppressLint("SetJavaScriptEnabled")
	private void addWebView(String url) {
		// Every call builds a fully configured view with both bridges and its own clients; the
		// FrameLayout draws the last added child on top, so it becomes the visible page.
		WebView v = new WebView(this);
		WebSettings settings = v.getSettings();
		settings.setJavaScriptEnabled(true);
		v.addJavascriptInterface(new PageInfoBridge(), "java_obj");
		v.addJavascriptInterface(new CloseBridge(), "finishWebView_Android");
		// Together with the next setting, lets window.open reach PopupChromeClient.onCreateWindow
		// instead of loading in the same view.
		v.getSettings().setSupportMultipleWindows(true);
		v.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		v.getSettings().setDomStorageEnabled(true);
		v.getSettings().setAppCacheEnabled(false);
		v.setWebChromeClient(new PopupChromeClient());
		v.setWebViewClient(new PayPageClient());
		v.loadUrl(url);
		webContainer.addView(v);
		FrameLayout.LayoutParams vp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		v.setLayoutParams(vp);
	}

	public void showExitDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(activityContext).setTitle("Title").setCancelable(true)
				.setMessage("This is message").setNegativeButton("cancel", new CancelClickListener(this))
				.setPositiveButton("OK ", new ConfirmClickListener(this)).create();
		alertDialog.show();
	}

	public void handleBack() {
		// Children beyond the first are popped with the latest url, e.g. 3 views and 2 urls become
		// 2 views and 1 url; the size check stops removal from failing when views such as popups
		// were added without a history entry.
		viewCount = webContainer.getChildCount();
		if (viewCount > 1) {
			WebView removed = (WebView) webContainer.getChildAt(viewCount - 1);
			webContainer.removeViewAt(viewCount - 1);//迭代移除urlHistory数组里曾记录的view
			removed.destroy();
			if (urlHistory.size() > 0) {
				urlHistory.remove(urlHistory.size() - 1);//迭代移除urlHistory数组里曾记录的url链接
			}
		} else {
			//关闭当前activity
			super.onBackPressed();
		}
	}
}
