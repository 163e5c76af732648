/*
 * Shows a web page full screen and connects it to the SDK. The page gets JavaScript and a user
 * bridge for Facebook login, Google sign-in and logout. injectUserInfo passes a JSON of account
 * and device data to the getUserInfo function of community, user center and question pages.
 * WebChromeClientImpl runs the progress bar, alerts, popup windows shown in a dialog and file
 * choosers; their picks return through onActivityResult to the stored callbacks. onDestroy clears
 * the user-center flag and all cookies and destroys the WebViews.
 */
package com.mitetor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mitetor.ULUManager;
import com.mitetor.googlepush.PushTokenManager;
import com.mitetor.utils.DialogUtils;
import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.Logger;
import com.mitetor.utils.ResourceUtils2;
import com.mitetor.utils.SignUtils;
import com.mitetor.utils.SoftKeyboardResizer;
import com.mitetor.utils.UluHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展示网页的 Activity
 */
public class WebviewActivity extends Activity {

  
    public WebView webView;
    public WebViewClient webViewClient;
    public WebChromeClientImpl chromeClient;
    public TextView   titleView;
    /**
     * Pending pre-Lollipop file choice, set by openFileChooser and cleared once onActivityResult
     * answers it.
     */
    public ValueCallback<Uri> fileChooserCallback;//选择文件时用
    /**
     * Pending Lollipop-or-later file choice; onShowFileChooser answers any earlier one with null
     * before replacing it, so at most one is held.
     */
    public ValueCallback<Uri[]> fileChooserCallbackArray;//选择文件时用
    /**
     * Separate codes keep the two routes apart: this one feeds the single Uri callback, the _L one
     * the Uri array callback.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 10003;//选择文件常量
    private static final int FILE_CHOOSER_RESULT_CODE_L = 10004;//选择文件常量
    
    public static final String HOST_NAME = "www.example.com";
    public static final String HOME_URL = "http://"+HOST_NAME;

    public boolean userInfoInjected;
    /**
     * JSON last sent by injectUserInfo; quotedUserInfo is the same text escaped and single-quoted,
     * the exact argument passed to getUserInfo.
     */
    public String userInfo;
    public String quotedUserInfo;
    public ProgressBar progressBar;
    /**
     * Only the latest popup and its dialog are held; onCreateWindow overwrites both.
     */
    public WebView popupWebView;
    public AlertDialog popupDialog;

    public FrameLayout webViewContainer;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 10000 和 64206 交给 SDK 的登录回调处理
        if (requestCode == 10000 || 64206 == requestCode) {
            ULUManager.getInstance().ULUOnActivityResult(requestCode, resultCode, data);
        } else {

            // Each platform level checks one code. Lollipop and later handle only
            // FILE_CHOOSER_RESULT_CODE_L and ignore others; older levels handle only
            // FILE_CHOOSER_RESULT_CODE and show a failure toast for any other code.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (requestCode == FILE_CHOOSER_RESULT_CODE_L) {
                    if (fileChooserCallbackArray == null) {
                        return;
                    }
                    // A cancelled pick or missing data gives null, which is sent on as an empty
                    // array.
                    Uri result = data == null || resultCode != WebviewActivity.RESULT_OK ? null : data.getData();
                    if (result != null) {
                        fileChooserCallbackArray.onReceiveValue(new Uri[]{result});
                    } else {
                        fileChooserCallbackArray.onReceiveValue(new Uri[]{});
                    }
                    // Cleared so a later onShowFileChooser does not answer this callback a second
                    // time.
                    fileChooserCallbackArray = null;
                }
            } else {
                if (requestCode == FILE_CHOOSER_RESULT_CODE) {
                    if (fileChooserCallback == null) {
                        return;
                    }
                    Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                    fileChooserCallback.onReceiveValue(result);
                    fileChooserCallback = null;
                } else {
                    Toast.makeText(getApplicationContext(), "上传文件失败", Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which follows below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Intent intent = getIntent();
        if (intent != null) {
            // -291 表示未传入方向
            int orientation = intent.getIntExtra("orientation",
                    -291);
            // Applied only when the extra was given, and never on API 26 (O).
            if (-291 != orientation
                    && android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.O)
                setRequestedOrientation(orientation);
        }

        setContentView(ResourceUtils2.getLayoutId("ulu_web"));
        SoftKeyboardResizer.attachTo(this);
        CookieManager.getInstance().setAcceptCookie(true);//接受Cookies
        webView = findViewById(ResourceUtils2.getIdId("user_webview"));
        progressBar = findViewById(ResourceUtils2.getIdId("ulu_web_progress"));
        webViewContainer = findViewById(ResourceUtils2.getIdId("fl_webview"));
        String url = getIntent().getStringExtra("url");


        DialogUtils.init(this, getApplication());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Page scripts reach JsInterface as the global user, e.g. user.logout(); only its
        // @JavascriptInterface methods are callable.
        webView.addJavascriptInterface(new JsInterface(), "user");
        webView.loadUrl(url);
        webSettings.setUseWideViewPort(true);
        webSettings.setBlockNetworkImage(false);//加载网络图片

        webSettings.setAppCacheEnabled(true);
        // Together these let scripts open windows, which then arrive at onCreateWindow.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // An https page will not load http subresources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

     
        //公告标题
        titleView=findViewById(ResourceUtils2.getIdId("tv_user_agreement"));
        String title=getIntent().getStringExtra("tittle");
        titleView.setText(title);
        titleView.setOnClickListener(new WebviewEmptyClickListener(this));

        //返回
        findViewById(ResourceUtils2.getIdId("iv_back")).setOnClickListener(new WebviewBackClickListener(this));
        // Both clients are kept in fields so onCreateWindow can give popups the same ones.
        webViewClient = new WebviewPageClient(this);
        webView.setWebViewClient(webViewClient);
        chromeClient = new WebChromeClientImpl();
        webView.setWebChromeClient(chromeClient);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resetting this sends a later forgot-password click to the regular dialog rather than the
        // user-center one.
        UluHelper.setEnterUserCenter(false);
        ULUManager.getInstance().destoryUserCenterDialog();
        CookieSyncManager.createInstance(this);
        // Drops every WebView cookie, not only this page's.
        CookieManager.getInstance().removeAllCookie();
        // Null when no page opened a window.
        if (popupDialog != null) popupDialog.dismiss();
        if (popupWebView != null) popupWebView.destroy();
        webView.destroy();
    }


    public class WebChromeClientImpl extends WebChromeClient {

        public final WebviewActivity owner = WebviewActivity.this;

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 40 the bar is shown if hidden and set to 40; at 100 it hides. Popups share this
            // client, so their loads move the same bar.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);//加载完网页进度条消失
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                }
                progressBar.setProgress(newProgress);//设置进度值
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // The dialog is not cancelable, so the alert stays pending until ok hands the result
            // to JsResultConfirmListener.
            new AlertDialog.Builder(WebviewActivity.this)
                    .setTitle("alert")
                    .setMessage(message)
                    .setPositiveButton("ok", new JsResultConfirmListener(this,result))
                    .setCancelable(false)
                    .create()
                    .show();
            // true means this client handled the alert, so WebView shows no default dialog.
            return true;
        }

       

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // A fresh WebView per request, wired to the same page and chrome clients as the main
            // view.
            popupWebView = new WebView(WebviewActivity.this);
            popupWebView.setVerticalScrollBarEnabled(false);
            popupWebView.setHorizontalScrollBarEnabled(false);
            popupWebView.setWebViewClient(webViewClient);
            popupWebView.setWebChromeClient(chromeClient);
            WebSettings settings = popupWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setSavePassword(true);
            settings.setSaveFormData(true);

            popupDialog = new AlertDialog.Builder(WebviewActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
            popupDialog.setTitle("");
            popupDialog.setView(popupWebView);
            popupDialog.setButton("Close", new WebviewDestroyDialogListener(this));
            popupDialog.show();
            // Clearing these flags after show lets the popup take focus, so the soft keyboard can
            // open for its fields.
            popupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.setAcceptThirdPartyCookies(popupWebView, true);
            }

            // The transport carries the new view back to the WebView that asked for it;
            // sendToTarget completes the hand-off, and true confirms a window was made.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(popupWebView);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onCloseWindow(WebView view) {
            // Separate try blocks let dismiss still run when destroy throws, including when no
            // popup exists.
            try {
                popupWebView.destroy();
            } catch (Exception e) {
            }

            try {
                popupDialog.dismiss();
            } catch (Exception e) {
            }
        }


        /**
         * 启动选择图片窗体
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            // Not an override: this pre-Lollipop entry stores the callback that onActivityResult
            // answers under FILE_CHOOSER_RESULT_CODE. acceptType is not consulted, and only images
            // are offered.
            fileChooserCallback = uploadMsg;

            Intent i;

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                i = new Intent(Intent.ACTION_GET_CONTENT);
                i.setType("image/*");
            } else {
                i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            }

            startActivityForResult(Intent.createChooser(i, "选择图片"),
                    FILE_CHOOSER_RESULT_CODE);
        }

      
        /**
         * 启动选择图片窗体
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // The capture hint is dropped, and the one-argument form below passes an empty accept
            // type.
            openFileChooser(uploadMsg, acceptType);
        }


        /**
         * 启动选择图片窗体
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }


       
        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            // Answering the earlier callback with null resolves it before the new one replaces it.
            if(fileChooserCallbackArray != null){
                fileChooserCallbackArray.onReceiveValue(null);
                fileChooserCallbackArray = null;
            }

            fileChooserCallbackArray = filePathCallback;

            Intent intent = fileChooserParams.createIntent();
            try {
                WebviewActivity.this.startActivityForResult(Intent.createChooser(intent, "选择图片"), FILE_CHOOSER_RESULT_CODE_L);
            } catch (ActivityNotFoundException e) {
                // false tells WebView no chooser was shown, so the callback is not held.
                fileChooserCallbackArray = null;
                return false;
            }

            // true promises that onActivityResult will answer the stored callback.
            return true;
        }

       
    }

   

    /**
     * WebView calls these methods on its own JavaScript thread, not the UI thread.
     */
    class JsInterface{
        public final WebviewActivity owner = WebviewActivity.this;

        @JavascriptInterface
        public void facebookClick(){
            ULUManager.getInstance().getmLoginUsercenter().loginWithFacebook(new FacebookWebLoginListener(this));
        }

        @JavascriptInterface
        public void googleClick(){
            Log.i("JsToJava","==googleClick");

            ULUManager.getInstance().getmLoginUsercenter().startGoogleSignIn(new GoogleWebLoginListener(this));
        }

        @JavascriptInterface
        public void logout(){
            Log.i("JsToJava","==logout");
            // The activity is finished first; the logout result goes to the listener ULUManager
            // already holds.
            finish();
            ULUManager.getInstance().logout(ULUManager.getInstance().getUluListener());
        }
    }

    /**
     * Ignores any URL outside the community, user center and question addresses; for the others it
     * builds one JSON object and passes it to the page's getUserInfo.
     */
    public void injectUserInfo(String url){
        Logger.getInstance().debug(WebviewActivity.class.getSimpleName(),"url =="+url);

        if(isPage(url, HttpUtils.communityUrl) || isPage(url, HttpUtils.userCenterUrl) || isPage(url, HttpUtils.questionUrl)) {

            try {
                // Starts from the uluRole extra, which must be a JSON object string; otherwise the
                // JSONException below ends the call and nothing is sent.
                JSONObject json = new JSONObject(getIntent().getStringExtra("uluRole"));
                json.put("uid", UluHelper.getUid());
                json.put("clientId", UluHelper.getClientId());
                json.put("token", UluHelper.getAccessToken());
                json.put("channelId", SignUtils.getConfigValue(this, "channel_id"));
                json.put("gameVersion", UluHelper.getAppVersion(this, false));
                json.put("deviceName", android.os.Build.DEVICE);
                json.put("language", SignUtils.getLanguage(this));
                json.put("sysVersion", android.os.Build.VERSION.RELEASE + "");
                json.put("sdkVersion", UluHelper.getAppVersion(this, true));
                // User center pages also register this activity with ULUManager and set the flag
                // that ForgetPasswordClickListener checks; onDestroy clears it.
                if (isPage(url, HttpUtils.userCenterUrl)) {
                    ULUManager.getInstance().setUserCenterDialog(this);
                    UluHelper.setEnterUserCenter(true);
                    json.put("loginType", UluHelper.getRegisterType());
                    // Only the text before the first & is sent: "x&y" gives "x", and a value
                    // without & goes whole.
                    json.put("email", UluHelper.getAccountPwd().split("&")[0]);
                    if (UluHelper.isFacebookLogin()) {
                        json.put("facebookAppId", getString(ResourceUtils2.getStringId("facebook_app_id")));
                    }
                    json.put("enableLoginList", new JSONArray(UluHelper.getEnableLoginList()));
                }

                if (isPage(url, HttpUtils.communityUrl)) {
                    json.put("firebase_token", PushTokenManager.getInstance().getToken());
                }
                userInfo = json.toString();
                // 转义反斜杠和单引号，使 JS 字符串的值与 JSON 原文一致
                quotedUserInfo = "'" + userInfo.replace("\\", "\\\\").replace("'", "\\'") + "'";
                // Example: {"n":"it's"} becomes '{"n":"it\'s"}', so the quote no longer ends the
                // literal early.
                webView.loadUrl("javascript:getUserInfo(" + quotedUserInfo + ")");
                userInfoInjected = !userInfoInjected;
            } catch (JSONException e) {
                // userInfo and quotedUserInfo keep their earlier values when this is reached.
                e.printStackTrace();
            }
        }
    }

    /** Whether url is the page at address or one under it, on its scheme, host and port; not a page that merely names it. */
    private static boolean isPage(String url, String address) {
        Uri page = Uri.parse(url), site = Uri.parse(address);
        // An address with no authority never matches.
        return site.getAuthority() != null && site.getAuthority().equals(page.getAuthority()) && TextUtils.equals(site.getScheme(), page.getScheme())
                && String.valueOf(page.getPath()).startsWith(String.valueOf(site.getPath()));
    }

    /**
     * Static accessors for the clients and listeners in this package.
     */
    public static WebView getWebView(WebviewActivity a) {
        return a.webView;
    }

    public static WebView getPopupWebView(WebviewActivity a) {
        // Null until the first popup; afterwards it holds the latest one, even once onCloseWindow
        // has destroyed it.
        return a.popupWebView;
    }

    public static void setPopupWebView(WebviewActivity a, WebView popupWebView) {
        a.popupWebView = popupWebView;
    }

    public static FrameLayout getWebViewContainer(WebviewActivity a) {
        return a.webViewContainer;
    }

    public static String getUserInfo(WebviewActivity a) {
        return a.userInfo;
    }

    public static void setUserInfo(WebviewActivity a, String userInfo) {
        a.userInfo = userInfo;
    }

    public static String getQuotedUserInfo(WebviewActivity a) {
        // Null until injectUserInfo has built its JSON for a matching page.
        return a.quotedUserInfo;
    }

    public static void setQuotedUserInfo(WebviewActivity a, String quotedUserInfo) {
        a.quotedUserInfo = quotedUserInfo;
    }
}
