/*
 * Central SDK object that a game drives through one instance. init reads resources and manifest
 * meta-data, registers a heartbeat receiver, starts analytics and a startup thread. The
 * advertising-id callbacks onGetSuccess and onGetFail then build a signed device payload, post it
 * on a background thread, and hand the reply to handleInitResponse. That method stores the auth
 * code, service URLs, login options, probe tasks and pay channels, then reports to the
 * ULUListener. Login opens ULUMainActivity; displayLoginDialogInit then builds helpers that share
 * one progress dialog. Every flow's events go through uluTrackEvent, which routes them by name
 * prefix to AppsFlyer, Firebase and the log client.
 */
package com.mitetor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.sls.android.sdk.ClientConfiguration;
import com.aliyun.sls.android.sdk.LOGClient;
import com.aliyun.sls.android.sdk.LogException;
import com.aliyun.sls.android.sdk.SLSLog;
import com.aliyun.sls.android.sdk.core.auth.PlainTextAKSKCredentialProvider;
import com.aliyun.sls.android.sdk.model.Log;
import com.aliyun.sls.android.sdk.model.LogGroup;
import com.aliyun.sls.android.sdk.request.PostLogRequest;
import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kakao.auth.KakaoSDK;
import com.kakao.kakaolink.v2.KakaoLinkService;
import com.kakao.message.template.ContentObject;
import com.kakao.message.template.FeedTemplate;
import com.kakao.message.template.LinkObject;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.mitetor.Bean.TimedText;
import com.mitetor.Bean.ULUOrder;
import com.mitetor.Bean.ULURole;
import com.mitetor.googlepush.PushTokenManager;
import com.mitetor.ui.AccountPresenter;
import com.mitetor.ui.FindPasswordDialog;
import com.mitetor.ui.ForgetPasswordPresenter;
import com.mitetor.ui.GiftCodeRequest;
import com.mitetor.ui.PromptDialog;
import com.mitetor.ui.SocialLoginManager;
import com.mitetor.ui.ToastHelper;
import com.mitetor.ui.ULUMainActivity;
import com.mitetor.ui.WebviewActivity;
import com.mitetor.uluinterface.ActivityReadyListener;
import com.mitetor.uluinterface.LogoutListener;
import com.mitetor.uluinterface.StringResultListener;
import com.mitetor.uluinterface.ULUListener;
import com.mitetor.uluinterface.ULUOnCustomerServiceNewMessageListener;
import com.mitetor.uluinterface.ULUPayListenter;
import com.mitetor.uluinterface.ULUShareListener;
import com.mitetor.utils.AttributionListener;
import com.mitetor.utils.AutoAddUtils;
import com.mitetor.utils.HeartbeatReceiver;
import com.mitetor.utils.ConnectionManager;
import com.mitetor.utils.DialogUtils;
import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.JsonUtils;
import com.mitetor.utils.Logger;
import com.mitetor.utils.PreferenceStore;
import com.mitetor.utils.ResourceUtils2;
import com.mitetor.utils.SignUtils;
import com.mitetor.utils.UluHelper;
import com.mitetor.view.FloatButtonManager;
import com.mitetor.view.FullScreenDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkBase implements StringResultListener {
    /**
     * Sentinel orientation value. openUserCenter adds the "orientation" extra only when its
     * argument differs from this, and the deprecated overload passes it so that the extra is left
     * out.
     */
    public static final int NO_ORIENTATION = -291;
    /**
     * Both flags start false and are set only by shareInit, each after its library's class is
     * found and its initialization returns without throwing; nothing here resets them.
     */
    public static boolean twitterInitialized = false;
    public static boolean kakaoInitialized = false;
    public Activity activity;
    public Dialog registDialog;
    public Dialog loginDialog;
    public Dialog payChooseDialog;
    public Dialog giftPackDialog;
    public GiftCodeRequest giftPackHelper;
    public PreferenceStore preference;
    public SocialLoginManager loginManager;
    public FullScreenDialog progressDialog;
    /**
     * Read from the "channel_id" manifest meta-data in init. A value of 0 skips the Firebase and
     * AppsFlyer setup and makes handleInitResponse store a fixed login list. A value of 14 adds
     * countryCode to the init request and turns on pay channel parsing.
     */
    public int channelId;
    public Activity loginActivity;
    /**
     * Stored account string read by UILogin and split on '&', with the name first and the password
     * second.
     */
    public String savedCredentials;
    public ULUOnCustomerServiceNewMessageListener customerServiceListener;
    public int counter;
    public AccountPresenter gameDialog;
    public ULURole role;
    public SocialLoginManager userCenterLoginManager;
    public FullScreenDialog userCenterProgressDialog;
    public EditText userNameInput;
    public EditText userPasswordInput;
    public PromptDialog bindEmailDialog;
    public FindPasswordDialog mFindPassword;
    public FindPasswordDialog userCenterFindPassword;
    /**
     * Passed to loginManager.login; autoLogin resets it to 0, while thirdLogin sends whatever
     * value it holds at that moment.
     */
    public int authType = 0;
    public ForgetPasswordPresenter mForgetPassword;
    public EditText verifyCode;
    public Button sendEmail;
    public ImageView checkImg;
    public EditText userPasswordConfirmInput;
    public String logProject = "ulu-platform";
    public Log logEntry;
    public LOGClient logClient;
    /**
     * Set in init and true only when the "ulu_open_alilog" string resource reads "0". It gates
     * both the creation of logClient and each postLogEvent call.
     */
    public boolean aliLogEnabled = false;
    public ULUOrder order;
    public View.OnClickListener registerClickListener;
    public CountDownTimer countDownTimer;
    /**
     * Copied from setGaid by startInitRequest, so that handleInitResponse, which runs later, knows
     * whether to apply the server config.
     */
    public boolean updateConfigEnabled;
    public ULUListener uluListener;
    public ArrayList<TimedText> probeList;
    public JSONObject probeItem;
    public String probeExtraData;


    /**
     * Set to 0 by getInitParam just before it is put in the request.
     */
    public int channelTag;




    public CallbackManager callbackManager;

    public float scale;
    public FullScreenDialog loginProgressDialog;
    public int loginType;
    public ShareDialog facebookShareDialog;

    /**
     * Filled from channelConfigList only when channelId is 14; choosePayWay reads it to decide
     * between a direct payment and a picker.
     */
    public Integer[]  payChannels;
    public ULUPayListenter payListener;
    /**
     * Server "code" from the last parsed init response, or -4 when the key is absent. An empty
     * response reuses the value left by an earlier response, which is 0 at start.
     */
    public int lastErrorCode;
    public ToastHelper pendingHelper;
    public int flags;
    public ActivityReadyListener mainActivityAfterListener;
    /**
     * Taken once per getInitParam and used both as the "timestamp" field and as an input to the
     * signature, so the two always agree.
     */
    public long requestTime;
    public JSONObject initParams;
    public String sdkVersion;
    public HeartbeatReceiver heartbeatReceiver;
    public Handler handler;
    public AlertDialog alertDialog;
    public boolean loginCheckPending;
    public ForgetPasswordPresenter userCenterForgetPasswordDialog;
    public int bannerStatus;

    /**
     * Builds the register submit listener, the message handler and the Facebook callback manager
     * once per instance, so each later dialog and share reuses the same objects.
     */
    public SdkBase() {
        authType = 0;
        aliLogEnabled = false;
        logProject = "ulu-platform";
        customerServiceListener = null;
        loginCheckPending = false;
        alertDialog = null;
        logEntry = new Log();
        registerClickListener = new RegisterSubmitClickListener(this);
        handler  = new DialogMessageHandler(this);
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Asks the Play review API for a review flow. ReviewCompleteListener receives the manager as
     * well, so it can act when the request completes.
     */
    public void inAppReview() {
        ReviewManager manager = ReviewManagerFactory.create(activity);
        manager.requestReviewFlow().addOnCompleteListener(new ReviewCompleteListener(this, manager));
    }

    public void showFloadView() {
        // The button goes on the game's window the first time (and again after a detach).
        if (FloatButtonManager.getInstance().windowManager == null) {
            FloatButtonManager.getInstance().attach(activity, null);
        }
        FloatButtonManager.getInstance().show();
    }

    public void closeFloadView() {
        FloatButtonManager.getInstance().hide();
    }

    /**
     * Resolves a "file" or "content" uri to a file on disk, or null for other schemes.
     */
    public static File uriToFile(Uri uri, Context context) {
        File file = null;
        if ("file".equals(uri.getScheme())) {
            String imgPath = uri.getEncodedPath();
            if (imgPath != null) {
                // The encoded path is decoded first so that escaped characters, such as %20, match
                // the plain path stored in the media table.
                imgPath = Uri.decode(imgPath);
                ContentResolver cr = context.getContentResolver();
                StringBuffer buff = new StringBuffer();
                // Builds the selection "(_data=?)" and binds the path as an argument instead of
                // pasting it into the text, so quotes in a file name cannot change the query.
                buff.append("(").append("_data").append("=").append("?").append(")");
                Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_data"}, buff.toString(), new String[]{imgPath}, null);
                int index = 0;
                // When several rows match, the last row's id and path win. With no match, imgPath
                // keeps the decoded uri path, so a file uri outside the media store still yields a
                // File.
                for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                    index = cur.getInt(cur.getColumnIndex("_id"));
                    imgPath = cur.getString(cur.getColumnIndex("_data"));
                }
                cur.close();
                if (index != 0) {
                    Uri.parse("content://media/external/images/media/" + index);
                }
            }
            if (imgPath != null) {
                file = new File(imgPath);
            }
        } else if ("content".equals(uri.getScheme())) {
            // For content uris the path comes only from the _data column of the first row; no row,
            // or a provider without that column, gives a null result.
            String[] proj = new String[]{"_data"};
            Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
            String file_path;
            // A provider without the data column (a file provider's) has no path either.
            int column_index = cursor.getColumnIndex("_data");
            if (column_index >= 0 && cursor.moveToFirst()) {
                file_path = cursor.getString(column_index);
            } else {
                file_path = null;
            }
            cursor.close();
            if (file_path != null) {
                file = new File(file_path);
            }
        }
        return file;
    }

    public void ULUOnRequestPermissionsResult(int requestCode,
                                              String[] permissions, int[] grantResults) {


    }


    /**
     * Stops the probe connections that handleInitResponse started through
     * ConnectionManager.startAll; nothing else is released here.
     */
    public void ULUOnDestory(Activity a) {

        ConnectionManager.getInstance().stop();

    }


    /**
     * Builds the user center's own set of helpers, which share one progress dialog on the given
     * activity and are kept apart from the login screen's set. After destoryUserCenterDialog, the
     * matching getters return null until this runs again.
     */
    public void setUserCenterDialog(Activity activity) {
        userCenterProgressDialog = new FullScreenDialog(activity, ResourceUtils2.getStyleId("ulu_progress"));
        userCenterForgetPasswordDialog = new ForgetPasswordPresenter(activity, userCenterProgressDialog);
        userCenterFindPassword = new FindPasswordDialog(activity, userCenterProgressDialog);
        userCenterLoginManager = new SocialLoginManager(userCenterProgressDialog, activity);

    }

    /**
     * Drops the references only; the dialogs themselves are not dismissed here.
     */
    public void destoryUserCenterDialog() {
        userCenterProgressDialog = null;
        userCenterForgetPasswordDialog = null;
        userCenterFindPassword = null;
        userCenterLoginManager = null;
    }


    public FullScreenDialog getProgressDialogUsercenter() {
        return userCenterProgressDialog;
    }

    public SocialLoginManager getmLoginUsercenter() {
        return userCenterLoginManager;
    }

    public ForgetPasswordPresenter getmForgetPasswordDialoUsercenter() {
        return userCenterForgetPasswordDialog;
    }

    public FindPasswordDialog getmFindPasswordUsercenter() {


        return userCenterFindPassword;
    }

    public SocialLoginManager getmLogin() {
        return loginManager;
    }

    public Dialog getmLoginDialog() {
        return loginDialog;
    }

    public ForgetPasswordPresenter getmForgetPassword() {
        return mForgetPassword;
    }

    public FindPasswordDialog getmFindPassword() {
        return mFindPassword;
    }

    public PromptDialog getmBidEmail() {
        return bindEmailDialog;
    }

    public PreferenceStore getULUPreference() {
        return preference;
    }

    public ULUListener getUluListener() {
        return uluListener;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * The host activity must forward its onActivityResult here. The ShareCallback that
     * shareToFacebook registers on callbackManager is reached only through this call.
     */
    public void facebookShareResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the login screen's helpers around one progress dialog bound to loginActivity.
     * UILogin, registDialog, logout and thirdLogin rely on these fields, so this has to run before
     * them. A stored uid goes straight to autoLogin; without one, the login dialog is shown.
     */
    public void displayLoginDialogInit(Activity loginActivity) {
        this.loginActivity = loginActivity;
        loginProgressDialog = new FullScreenDialog(this.loginActivity, ResourceUtils2.getStyleId("ulu_progress"));
        gameDialog = new AccountPresenter(loginProgressDialog, this.loginActivity);
        loginManager = new SocialLoginManager(loginProgressDialog, this.loginActivity);
        mForgetPassword = new ForgetPasswordPresenter(this.loginActivity, loginProgressDialog);
        mFindPassword = new FindPasswordDialog(this.loginActivity, loginProgressDialog);
        bindEmailDialog = new PromptDialog(this.loginActivity, loginProgressDialog);
        if (!TextUtils.isEmpty(UluHelper.getUid())) {
            autoLogin(uluListener);
        } else {
            UILogin(uluListener);
        }
    }

    public void login() {
        login(false);
    }

    /**
     * Login always passes through ULUMainActivity. A ProtocolDialogHandler carrying alterType is
     * handed to startULUMainActivity, which stores it as the ready listener.
     */
    public void login(boolean alterType) {

        startULUMainActivity(new ProtocolDialogHandler(this, alterType));
    }

    /**
     * Delegates to loginManager, which is created by displayLoginDialogInit.
     */
    public void logout(ULUListener listener) {
        loginManager.logout(listener);
    }

    /**
     * Tracks the auto login first, then calls the login manager with authType 0, an empty account
     * and password, and no dialog.
     */
    public void autoLogin(ULUListener listener) {

        uluTrackEvent(null, "sdk_auto_login", null);
        authType = 0;
        loginManager.login(listener, authType, "", "", null);
    }

    /**
     * Builds the signed init request body. When an imei is stored, the stored pair is reused.
     * Otherwise two random UUIDs are made and stored, so the next call sends the same pair.
     */
    public void getInitParam(String client_id, String gaid, boolean setGaid) {
        String device = Build.DEVICE;
        String release = Build.VERSION.RELEASE;
        String imsi = null;
        String imei = null;
        if (!TextUtils.isEmpty(UluHelper.getImei())) {
            imsi = UluHelper.getImsi();
            imei = UluHelper.getImei();
        } else {
            imsi = UUID.randomUUID().toString();
            imei = UUID.randomUUID().toString();
            UluHelper.setImei(imei);
            UluHelper.setImsi(imsi);
        }
        String language = SignUtils.getLanguage(activity);
        // Any id made only of '0' and '-' characters, such as "0000-00", is empty once those
        // characters are removed, so it is sent as a blank deviceIdentity.
        if (TextUtils.isEmpty(gaid.replaceAll("0", "").replace("-", ""))) {
            gaid = "";
        }


        channelTag = 0;

        sdkVersion = UluHelper.getAppVersion(activity, true);
        requestTime = System.currentTimeMillis();
        JSONObject jon = new JSONObject();
        try {
            jon.put("gameId", client_id);
            jon.put("channelId", channelId);
            jon.put("channelTag", channelTag);
            jon.put("platform", "1");
            jon.put("deviceName", device);
            jon.put("sysVersion", release);
            jon.put("imei", imei);
            jon.put("imsi", imsi);
            jon.put("sdkVersion", sdkVersion);
            jon.put("language", language);
            jon.put("deviceIdentity", gaid);
            jon.put("timestamp", requestTime);
            jon.put("env", activity.getString(ResourceUtils2.getStringId("ulu_env")));
            jon.put("appsflyerId", AppsFlyerLib.getInstance().getAppsFlyerUID(activity));
            jon.put("gameVersion", UluHelper.getAppVersion(activity, false));
            // Only channel 14 also sends the country of the current locale, such as "KR".
            if (channelId == 14) {
                jon.put("countryCode", activity.getResources().getConfiguration().locale.getCountry());
            }
            // The signature is made from the fields already in jon plus requestTime, so it is
            // added last; a field put after this line would not be part of its input.
            jon.put("signature", SignUtils.sign(jon, requestTime));
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        // The request is sent even when building the JSON threw part way through, and it carries
        // whatever fields were put before the failure.
        startInitRequest(setGaid, channelId, jon.toString());
    }

    /**
     * Stores the listener and activity, then initializes ResourceUtils2 before any resource id
     * lookup. Every getStringId and getStyleId call below depends on that order.
     */
    public void init(Activity activity, String client_id, ULUListener listener) {
        this.uluListener = listener;
        this.activity = activity;
        ResourceUtils2.init(activity);
        aliLogEnabled = this.activity.getString(ResourceUtils2.getStringId("ulu_open_alilog")).equals("0");
        channelId = SignUtils.getMetaDataInt(this.activity, "channel_id");
        // There are two early exits. An empty client id is reported through the listener, and a
        // missing listener gets only a toast; neither path creates the preference store or
        // registers the receiver.
        if (TextUtils.isEmpty(client_id)) {
            Toast.makeText(activity, ResourceUtils2.getStringId("ulu_no_client_id"), Toast.LENGTH_SHORT).show();
            uluListener.onInitFail(this.activity.getString(ResourceUtils2.getStringId("ulu_no_client_id")));
            return;
        }
        if (listener == null) {
            Toast.makeText(activity, ResourceUtils2.getStringId("ulu_no_init_listener"), Toast.LENGTH_SHORT).show();
            return;
        }
        preference = new PreferenceStore(this.activity);
        UluHelper.setClientId(client_id);
        heartbeatReceiver = new HeartbeatReceiver();
        // The receiver is registered on the application context under the action packageName +
        // "_heartBeat", for example "com.example.game_heartBeat", so it is not tied to this
        // activity's lifetime.
        this.activity.getApplicationContext().registerReceiver(heartbeatReceiver, new IntentFilter(UluHelper.getPackageName(activity) + "_heartBeat"));
        progressDialog = new FullScreenDialog(activity, ResourceUtils2.getStyleId("ulu_progress"));

        // Channel 0 skips analytics setup. The AppsFlyer customer user id is applied between init
        // and start, so setAppsFlyerCustomerUserIdBeforeInit must be called before this method for
        // it to take effect.
        if(channelId != 0){
            FirebaseAnalytics.getInstance(this.activity);
            AppsFlyerLib.getInstance().init(this.activity.getString(ResourceUtils2.getStringId("af_dev_key")), new AttributionListener(), this.activity.getApplicationContext());
            if(!TextUtils.isEmpty(customerUserId)){
                AppsFlyerLib.getInstance().setCustomerUserId(customerUserId);
            }
            AppsFlyerLib.getInstance().start(this.activity.getApplication());
        }

        // StartupRunnable runs on its own thread, so init returns without waiting for it.
        new Thread(new StartupRunnable(this)).start();
        // The log client uses 15000 for both the connection and socket timeouts, allows 5
        // concurrent requests and 3 retries on error, caches logs, and sends over mobile data or
        // Wi-Fi.
        if (aliLogEnabled) {
            ClientConfiguration conf = new ClientConfiguration();
            conf.setConnectionTimeout(15000);
            conf.setSocketTimeout(15000);
            conf.setMaxConcurrentRequest(5);
            conf.setMaxErrorRetry(3);
            conf.setCachable(true);
            conf.setConnectType(ClientConfiguration.NetworkPolicy.WWAN_OR_WIFI);
            SLSLog.enableLog();
            PlainTextAKSKCredentialProvider plainTextAKSKCredentialProvider = new PlainTextAKSKCredentialProvider("YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET");


            logClient = new LOGClient(this.activity.getApplicationContext(), "https://cn-hongkong.log.aliyuncs.com", plainTextAKSKCredentialProvider, conf);
            // The launch event is tracked only after logClient exists. With Ali logging on,
            // uluTrackEvent hands "ulu_" events to postLogEvent, which posts through logClient.
            uluTrackEvent(null, "ulu_launch", null);
        }

        try {

            // The push token request is wrapped in a catch so that a failure cannot abort the rest
            // of init.
            PushTokenManager.getInstance().requestToken(activity);


        } catch (Exception e) {
            e.printStackTrace();
        }
        UluHelper.setEnterUserCenter(false);


    }


    /**
     * Each library is probed with Class.forName, so the app can be built without it. A missing
     * class, or a setup that throws, lands in an empty catch and leaves the matching flag false.
     * The Twitter keys are read from string resources.
     */
    public void shareInit(Context context) {
        try {
            Class.forName("com.twitter.sdk.android.core.Twitter");
            TwitterConfig config = new TwitterConfig.Builder(context)
                    .logger(new DefaultLogger(android.util.Log.DEBUG))
                    .twitterAuthConfig(new TwitterAuthConfig(activity.getString(ResourceUtils2.getStringId( "com.twitter.sdk.android.CONSUMER_KEY")), activity.getString(ResourceUtils2.getStringId( "com.twitter.sdk.android.CONSUMER_SECRET"))))
                    .debug(true)
                    .build();
            Twitter.initialize(config);
            twitterInitialized = true;
        } catch (Exception e) {
        }


        try {
            Class.forName("com.kakao.auth.KakaoSDK");
            KakaoSDK.init(new KakaoAdapterImpl(this, context));
            kakaoInitialized = true;
        } catch (Exception ignore) {
        }

    }


    /**
     * The setGaid flag is saved for the response handler before anything starts. Message 5 goes to
     * the handler, and then the HTTP call runs on a new thread, so this method returns at once.
     */
    private void startInitRequest(boolean setGaid, int channelId, String param) {
        updateConfigEnabled = setGaid;
        handler.sendEmptyMessage(5);
        new Thread(new HttpRequestRunnable(this, channelId, param)).start();
    }

    /**
     * Parses the init reply on top of the state set by startInitRequest. An empty string, a
     * non-zero code, or a JSON error reports onInitFail with the message for lastErrorCode. The
     * auth code is stored before the config branch runs.
     */
    public void handleInitResponse(String result) {
        if (TextUtils.isEmpty(result)) {
            this.uluListener.onInitFail(UluHelper.getCodeErrorMessage(lastErrorCode, activity));
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            // A reply without "code" becomes -4 and fails. For example,
            // {"code":0,"data":{"authCode":"x",...}} goes on, while {"data":{}} is reported as -4.
            lastErrorCode = JsonUtils.getIntOrDefault(json, "code", -4);
            if (lastErrorCode != 0) {
                this.uluListener.onInitFail(UluHelper.getCodeErrorMessage(lastErrorCode, activity));
                Logger.getInstance().info(getClass().getSimpleName(), lastErrorCode + "");
                return;
            }
            JSONObject data = json.getJSONObject("data");
            String authCode = data.getString("authCode");
            UluHelper.setAuthCode(authCode);
            // Service URLs, login options, probes and pay channels are applied only when
            // updateConfigEnabled is set; onGetSuccess and onGetFail both pass true. Each missing
            // URL key becomes an empty string.
            if (updateConfigEnabled) {

                HttpUtils.userCenterUrl = JsonUtils.getStringOrDefault(data, "userCenterUrl", "");
                HttpUtils.baseUrl = JsonUtils.getStringOrDefault(data, "apiUrl", "");
                HttpUtils.policyUrl = JsonUtils.getStringOrDefault(data, "policyUrl", "");
                HttpUtils.communityUrl = JsonUtils.getStringOrDefault(data, "communityUrl", "");
                HttpUtils.questionUrl = JsonUtils.getStringOrDefault(data, "questionUrl", "");
                JSONArray loginList = data.getJSONArray("enableLoginList");
                // Channel 0 stores a fixed list in place of the server's, but the three login
                // flags below are still worked out from the server's enableLoginList.
                if (channelId == 0) {
                    UluHelper.setEnableLoginList("[{\"type\":\"1\",\"label\":\"游客\"},{\"type\":\"2\",\"label\":\"游陆\"}]");
                } else {
                    UluHelper.setEnableLoginList(loginList.toString());
                }
                UluHelper.setFacebookLogin(false);
                UluHelper.setGoogleLogin(false);
                UluHelper.setGuestLogin(false);
                // All three flags are cleared first, and then each entry's type turns one on. For
                // example, types "1" and "4" enable guest and Facebook and leave Google off; other
                // types, such as 2, change no flag.
                if (loginList.length() > 0) {
                    for (int i = 0; i < loginList.length(); i++) {
                        JSONObject item = loginList.getJSONObject(i);
                        loginType = item.getInt("type");
                        switch (loginType) {
                            case 1:
                                UluHelper.setGuestLogin(true);
                                break;
                            case 3:
                                UluHelper.setGoogleLogin(true);
                                break;
                            case 4:
                                UluHelper.setFacebookLogin(true);
                                break;
                        }
                    }
                }
                // Each probe entry becomes a TimedText: "url" goes into the text, and
                // "intervalTimer", read from the JSON string held in "extraData", goes into the
                // timestamp.
                try {
                    JSONArray taskList = data.getJSONArray("probeList");
                    if (taskList.length() > 0) {
                        probeList = new ArrayList<TimedText>();
                        for (int i = 0; i < taskList.length(); i++) {
                            TimedText task = new TimedText();
                            probeItem = taskList.getJSONObject(i);
                            task.setText(JsonUtils.getStringOrDefault(probeItem, "url", ""));
                            // extraData is itself JSON text, so it is parsed a second time. For
                            // example, "{\"intervalTimer\":60000}" gives a timestamp of 60000.
                            probeExtraData = probeItem.getString("extraData");
                            JSONObject jsonObject = new JSONObject(probeExtraData);
                            task.setTimestamp(jsonObject.getLong("intervalTimer"));
                            probeList.add(task);
                        }
                        ConnectionManager.getInstance().startAll(probeList);
                    }
                } catch (Exception ignore) {
                    // A malformed entry or a missing probeList ends this block before startAll, so
                    // no probes run; init still goes on to the pay channels.
                    ignore.printStackTrace();
                }
                try {
                    // For channel 14, each channelId in channelConfigList is copied in order. For
                    // example, [{"channelId":7},{"channelId":9}] gives {7, 9}, which is passed to
                    // payInit.
                    if (channelId == 14) {
                        JSONArray channels = data.getJSONArray("channelConfigList");
                        if (channels.length() > 0) {
                            payChannels = new Integer[channels.length()];
                            for (int x = 0; x < channels.length(); x++) {
                                JSONObject chan = channels.getJSONObject(x);
                                payChannels[x] = chan.getInt("channelId");
                            }
                            ULUManager.getInstance().payInit(payChannels);
                        }
                    }
                    // Success is reported only from this branch. A JSONException in the pay
                    // channel list reports failure instead, even if the probes above are already
                    // running.
                    this.uluListener.onInitSuccess();
                } catch (JSONException e) {
                    e.printStackTrace();
                    this.uluListener.onInitFail(UluHelper.getCodeErrorMessage(lastErrorCode, activity));
                }


            }
        } catch (JSONException exception) {
            // The outer catch covers a missing "data", "authCode" or "enableLoginList", so any of
            // these ends init as a failure.
            exception.printStackTrace();
            this.uluListener.onInitFail(UluHelper.getCodeErrorMessage(lastErrorCode, activity));
        }
    }

    /**
     * An empty url means a photo share, and a non-empty url means a link share; in the link case
     * photoUri is not read.
     */
    public void shareToFacebook(Uri photoUri, final ULUShareListener listener, String url) {
        Bitmap bitmap = null;
        // The bitmap is loaded before any dialog is built, so a failed read reports to the
        // listener and returns without showing anything.
        if (TextUtils.isEmpty(url)) {
            try {
                bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), photoUri);
            } catch (IOException e) {
                e.printStackTrace();
                listener.onShareFailed(e.getMessage());
                return;
            }
        }


        // A new ShareDialog is made for each call, but all of them register on the one
        // callbackManager, whose results arrive through facebookShareResult.
        facebookShareDialog = new ShareDialog(activity);
        facebookShareDialog.registerCallback(callbackManager, new ShareCallback(this, listener));
        if (TextUtils.isEmpty(url)) {
            if (ShareDialog.canShow(SharePhotoContent.class)) {
                SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
                SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
                facebookShareDialog.show(content);
            } else {
                listener.onShareFailed("Can not show share dialog.");
            }
        } else {
            // Each branch first checks that the share dialog can show that content type; if it
            // cannot, the listener gets a failure message and nothing is shown.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(url))
                        .build();
                facebookShareDialog.show(content);
            } else {
                listener.onShareFailed("Can not show share dialog.");
            }

        }

    }

    /**
     * Shares to twitter.
     *
     * @param message the message
     * @param photoUri the photo uri
     * @param listener the listener
     */
    public void shareToTwitter(String message, Uri photoUri, ULUShareListener listener) {
        new TweetComposer.Builder(activity)
                .image(photoUri)
                .text(message)
                .show();
    }

    /**
     * Sends the image as a stream. When the Instagram package is installed the intent targets it
     * directly; otherwise a system chooser lets the user pick an app.
     */
    public void shareToIns(String message, Uri photoUri) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, photoUri);
        if (isAppInstalled("com.instagram.android")) {
            share.setPackage("com.instagram.android");
            activity.startActivity(share);
        } else {
            activity.startActivity(Intent.createChooser(share, "Share to"));
        }

    }

    /**
     * Null or empty input returns false before the regex runs. For example, "a.b@c-d.com" matches,
     * while "a@b" fails because the part after '@' needs at least one '.' segment.
     */
    public static boolean isValidEmail(String email) {
        if ((email != null) && (!"".equals(email))) {
            String regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
            return Pattern.compile(regex).matcher(email).matches();
        }
        return false;
    }

    /**
     * The link defaults to the "ulu_kakao_shareurl" resource and is replaced by url when that is
     * non-empty. The same link serves as both the web and mobile web address, under the fixed
     * title "Kakao Share".
     */
    public void shareToKakao(String description, String msg, final ULUShareListener listener, String url) {
        String shareFeedUrl = ResourceUtils2.getString(activity, "ulu_kakao_shareurl");
        if (!TextUtils.isEmpty(url)) {
            shareFeedUrl = url;
        }

        FeedTemplate params = FeedTemplate
                .newBuilder(ContentObject.newBuilder("Kakao Share",
                        msg,
                        LinkObject.newBuilder().setWebUrl(shareFeedUrl)
                                .setMobileWebUrl(shareFeedUrl)
                                .build())
                        .setDescrption(description)
                        .build())
                .build();

        KakaoLinkService.getInstance()
                .sendDefault(activity, params, new KakaoLinkCallback(this, listener));

    }

    /**
     * Resolves the uri with uriToFile first. A null file reports "no image found", when a listener
     * is present, and stops. Otherwise the upload result goes to ImageUploadCallback, along with
     * description and msg.
     */
    public void uploadImgToKakao(String description, Uri photoUri, final ULUShareListener listener, String msg) {
        File imageFile = uriToFile(photoUri, activity);

        if (imageFile == null) {

            if (listener != null) {
                listener.onShareFailed("no image found");
            }
            return;
        }
        KakaoLinkService.getInstance().uploadImage(activity, true, imageFile,
                new ImageUploadCallback(this, listener, description, msg));
    }


    /**
     * Scans every installed package for an exact name match; a null or empty name returns false
     * without asking the package manager.
     */
    public boolean isAppInstalled(String packageName) {
        if (packageName != null && !packageName.isEmpty()) {
            List<PackageInfo> pinfo = activity.getPackageManager().getInstalledPackages(0);
            if (pinfo != null && !pinfo.isEmpty()) {
                for (int i = 0; i < pinfo.size(); i++) {
                    if (packageName.equals(pinfo.get(i).packageName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void executeRequest(String param) {
        new RequestTask(this).execute(param);
    }

    /**
     * Any "ulu_env" value other than "0" counts as a test environment. UILogin separately checks
     * for "1" to relabel its button.
     */
    public boolean isEvnTest() {
        return !activity.getString(ResourceUtils2.getStringId("ulu_env")).equals("0");
    }

    public void switchAccount(LogoutListener listener) {


    }

    /**
     * Opens the community page in WebviewActivity. The current time in milliseconds is appended as
     * the query, giving "<communityUrl>?<millis>", so each open asks for a distinct URL.
     */
    public void openCustomerService(ULURole role) {
        Intent intent = new Intent(activity, WebviewActivity.class);
        intent.putExtra("uluRole", role.toString());
        intent.putExtra("url", HttpUtils.communityUrl + "?" + System.currentTimeMillis());
        intent.putExtra("tittle", activity.getString(ResourceUtils2.getStringId("ulu_question")));
        activity.startActivity(intent);

    }

    /**
     * The setter ignores null, so calling this with a null listener keeps the listener that was
     * set earlier.
     */
    public void openCustomerService(ULURole role, ULUOnCustomerServiceNewMessageListener listener) {
        openCustomerService(role);
        setULUOnCustomerServiceNewMessageListener(listener);
    }

    public void openQuestionWeb(ULURole role) {
        Intent intent = new Intent(activity, WebviewActivity.class);
        intent.putExtra("uluRole", role.toString());
        intent.putExtra("url", HttpUtils.questionUrl+ "?" + System.currentTimeMillis());
        intent.putExtra("tittle", activity.getString(ResourceUtils2.getStringId("ulu_question_web")));
        activity.startActivity(intent);
    }

    @Deprecated
    public void openUserCenter(ULURole role) {

        openUserCenter(role, NO_ORIENTATION);
    }

    /**
     * Needs a stored uid; without one, a toast is shown and nothing opens. The URL gets the same
     * millisecond query as the other web pages.
     */
    public void openUserCenter(ULURole role, int orientation) {
        if (TextUtils.isEmpty(UluHelper.getUid())) {
            Toast.makeText(activity, ResourceUtils2.getStringId("ulu_no_user"), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(activity, WebviewActivity.class);
        intent.putExtra("uluRole", role.toString());
        intent.putExtra("url", HttpUtils.userCenterUrl + "?" + System.currentTimeMillis());
        intent.putExtra("tittle", activity.getString(ResourceUtils2.getStringId("ulu_user_center")));
        if (NO_ORIENTATION != orientation) {
            intent.putExtra("orientation", orientation);
        }
        activity.startActivity(intent);
    }

    /**
     * Builds the register dialog on loginActivity. The input views are kept in fields so that the
     * listener objects given this instance can reach them. UILogin writes userNameInput and
     * userPasswordInput too, so the dialog opened most recently owns those two fields.
     */
    public void registDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(loginActivity);
        LayoutInflater inflater = LayoutInflater.from(loginActivity);
        View view = inflater.inflate(ResourceUtils2.getLayoutId("ulu_regist"), null);

        ImageView img_close = (ImageView) view.findViewById(ResourceUtils2.getIdId("iv_regiest_close"));
        TextView tv_commit = (TextView) view.findViewById(ResourceUtils2.getIdId("tv_commit"));
        userNameInput = (EditText) view.findViewById(ResourceUtils2.getIdId("editUserName"));
        sendEmail = (Button) view.findViewById(ResourceUtils2.getIdId("regist_send_email"));
        verifyCode = (EditText) view.findViewById(ResourceUtils2.getIdId("regist_verify_code"));
        userPasswordInput = (EditText) view.findViewById(ResourceUtils2.getIdId("editPassword"));
        checkImg = (ImageView) view.findViewById(ResourceUtils2.getIdId("iv_check"));
        userPasswordConfirmInput = (EditText) view.findViewById(ResourceUtils2.getIdId("editPassword_sec"));
        TextView tv_web = (TextView) view.findViewById(ResourceUtils2.getIdId("tv_user_web"));


        // This is the single listener built in the constructor, so every register dialog shares
        // one submit handler.
        tv_commit.setOnClickListener(registerClickListener);


        builder.setView(view);
        registDialog = builder.create();
        // Back presses and outside taps do not close this dialog; the close image has its own
        // listener.
        registDialog.setCanceledOnTouchOutside(false);
        registDialog.setCancelable(false);
        registDialog.show();

        img_close.setOnClickListener(new CloseRegisterClickListener(this));
        sendEmail.setOnClickListener(new SendMailCodeClickListener(this));
        tv_web.setOnClickListener(new AgreementClickListener(this));
        DialogUtils.setDialogWidth(registDialog, loginActivity, 335);
        uluTrackEvent(null, "sdk_register_start", null);
        checkImg.setOnClickListener(new CheckboxClickListener(this));
    }

    /**
     * Each call makes a new GiftCodeRequest with its own progress dialog for this role. The back
     * key can close the dialog, but outside taps cannot.
     */
    public void GiftPackDialog(final Activity activity, ULURole role) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        FullScreenDialog giftDialog = new FullScreenDialog(activity, ResourceUtils2.getStyleId("ulu_progress"));
        giftPackHelper = new GiftCodeRequest(giftDialog, activity, role);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(ResourceUtils2.getLayoutId("ulu_gift"), null);
        ImageView img_gift_close = (ImageView) view.findViewById(ResourceUtils2.getIdId("img_gift_close"));
        final EditText et_input = (EditText) view.findViewById(ResourceUtils2.getIdId("et_input"));
        Button tv_gift = (Button) view.findViewById(ResourceUtils2.getIdId("tv_gift_pack"));


        builder.setView(view);
        giftPackDialog = builder.create();
        giftPackDialog.setCanceledOnTouchOutside(false);
        giftPackDialog.setCancelable(true);
        giftPackDialog.show();

        img_gift_close.setOnClickListener(new CloseGiftPackClickListener(this));
        tv_gift.setOnClickListener(new GiftCodeClickListener(this, et_input, activity));
        DialogUtils.setDialogWidth(giftPackDialog, activity, 335);
    }



    public ULUOnCustomerServiceNewMessageListener getOnCustomerServiceNewMessageListener() {
        return this.customerServiceListener;
    }

    /**
     * A null argument is ignored, so an earlier listener is kept.
     */
    public void setULUOnCustomerServiceNewMessageListener(ULUOnCustomerServiceNewMessageListener onCustomerServiceNewMessageListener) {
        if (onCustomerServiceNewMessageListener != null) {
            this.customerServiceListener = onCustomerServiceNewMessageListener;
        }
    }

    /**
     * Replaces uluListener with lis and shows the login dialog on loginActivity. The rows for
     * guest, Google and Facebook are hidden according to the flags set in handleInitResponse.
     */
    public void UILogin(ULUListener lis) {
        this.uluListener = lis;
        AlertDialog.Builder builder = new AlertDialog.Builder(loginActivity);
        LayoutInflater inflater = LayoutInflater.from(loginActivity);
        View view = inflater.inflate(ResourceUtils2.getLayoutId("ulu_login"), null);
        TextView tv_regist = (TextView) view.findViewById(ResourceUtils2.getIdId("tv_regiest"));
        LinearLayout ll_guest = (LinearLayout) view.findViewById(ResourceUtils2.getIdId("ll_guest"));
        TextView tv_login = (TextView) view.findViewById(ResourceUtils2.getIdId("tv_login"));
        // In the environment whose "ulu_env" reads "1", the login button is relabelled "Test
        // Login".
        if(activity.getString(ResourceUtils2.getStringId("ulu_env")).equals("1")){
            tv_login.setText("Test Login");
        }
        ViewGroup ll_google = (ViewGroup) view.findViewById(ResourceUtils2.getIdId("ll_google_login"));
        ViewGroup rel_google_login = (ViewGroup) view.findViewById(ResourceUtils2.getIdId("rl_google_login"));

        // The resource is optional, so a missing id (0) leaves the default layout. When it reads
        // "1", the regular Google row is hidden and ll_google points at the highlighted row, so
        // the visibility check and click listener below apply to that row instead.
        int isGoogleRecommend = ResourceUtils2.getStringId("ulu_is_google_recommend");
        if(isGoogleRecommend>0 && "1".equals(loginActivity.getResources().getString(isGoogleRecommend))){

            ll_google.setVisibility(View.GONE);
            ll_google= rel_google_login;
            rel_google_login.setVisibility(View.VISIBLE);
        }



        LinearLayout ll_facebook = (LinearLayout) view.findViewById(ResourceUtils2.getIdId("ll_faccebook_login"));

        if (!UluHelper.isFacebookLogin()) {
            ll_facebook.setVisibility(View.GONE);
        }
        if(!UluHelper.isGoogleLogin()){
            ll_google.setVisibility(View.GONE);
        }
        if(!UluHelper.isGuestLogin()){
            ll_guest.setVisibility(View.GONE);
        }
        userNameInput = (EditText) view.findViewById(ResourceUtils2.getIdId("editUserName"));
        userPasswordInput = (EditText) view.findViewById(ResourceUtils2.getIdId("editPassword"));
        savedCredentials = UluHelper.getAccountPwd();
        // The stored value is expected to hold the name and password joined by '&'; the first part
        // fills the name field and the second fills the password field.
        if (!TextUtils.isEmpty(savedCredentials)) {
            userPasswordInput.setText(savedCredentials.split("&")[1]);
            userNameInput.setText(savedCredentials.split("&")[0]);
        }
        TextView tv_getPasword = (TextView) view.findViewById(ResourceUtils2.getIdId("tv_find_password"));
        builder.setView(view);
        loginDialog = builder.create();
        loginDialog.setCanceledOnTouchOutside(false);
        loginDialog.setCancelable(false);
        loginDialog.show();


        ll_guest.setOnClickListener(new GuestLoginClickListener(this));
        tv_regist.setOnClickListener(new ShowRegisterClickListener(this));
        tv_login.setOnClickListener(new EmailLoginButtonListener(this));
        ll_google.setOnClickListener(new GoogleLoginClickListener(this));
        ll_facebook.setOnClickListener(new FacebookLoginClickListener(this));

        tv_getPasword.setOnClickListener(new FindPasswordClickListener(this));
        DialogUtils.setDialogWidth(loginDialog, loginActivity, 350);

        uluTrackEvent(null, "sdk_login_init", null);


    }

    /**
     * Wraps one entry in a LogGroup and posts it asynchronously to logProject under the source
     * "game_" + client id, for example "game_123". The callers call this only when aliLogEnabled
     * is set, which is the only case where logClient is created.
     */
    private void postLogEvent(ULURole role, String name, Map map) {
        LogGroup logGroup = new LogGroup(name, "");
        Log entry = buildLogEntry(role, name, map);
        logGroup.PutLog(entry);
        try {
            String source = "game_" + UluHelper.getClientId();
            PostLogRequest request = new PostLogRequest(logProject, source, logGroup);
            logClient.asyncPostLog(request, new LogUploadCallback(this));
        } catch (LogException e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes one event by its name prefix. The extra values are copied into a Bundle for Firebase,
     * and a reporting thread is started for every event.
     */
    public void uluTrackEvent(ULURole role, String name, Map<String, Object> eventValues) {
        Bundle bundle = new Bundle();
        if (eventValues != null) {
            try {
                // Each value is stored as its toString() and null values are skipped; an error
                // part way through keeps the keys copied so far.
                for (String key : eventValues.keySet()) {
                    Object value = eventValues.get(key);
                    if (value != null) {

                        bundle.putString(key, value.toString());
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // For example, "af_purchase" goes to AppsFlyer as "purchase". "ulu_launch" goes to the log
        // client as "launch" when Ali logging is on, and otherwise to AppsFlyer and Firebase under
        // its full name. Any other name goes to all three, with the log client only when that
        // logging is on.
        if (name.startsWith("af_")) {
            AppsFlyerLib.getInstance().logEvent(activity, name.substring(3), eventValues);
        } else {
            if (name.startsWith("ulu_")) {
                if (aliLogEnabled) {
                    postLogEvent(role, name.substring(4),eventValues);

                }else {
                    AppsFlyerLib.getInstance().logEvent(activity, name,eventValues);
                    FirebaseAnalytics.getInstance(activity).logEvent(name, bundle);
                }
            } else {
                if ((aliLogEnabled)) {
                    postLogEvent(role, name,eventValues);
                }
                AppsFlyerLib.getInstance().logEvent(activity, name,eventValues);
                FirebaseAnalytics.getInstance(activity).logEvent(name, bundle);
            }
        }
        // Started for every event, whichever branch above handled it, with the original unstripped
        // name.
        new Thread(new EventReportTask(this, role, name, eventValues)).start();
    }

    private Log buildLogEntry(final ULURole role, final String action, final Map<String, String> param) {
        // Each event gets its own entry: one kept from an earlier event would carry its role fields.
        logEntry = new Log();
        try {
            // Stored ids are reused when an imei is stored; otherwise fresh UUIDs are made for
            // this entry only and are not saved.
            String imsi = null;
            String imei = null;
            if (!TextUtils.isEmpty(UluHelper.getImei())) {
                imsi = UluHelper.getImsi();
                imei = UluHelper.getImei();

            } else {
                imsi = UUID.randomUUID().toString();
                imei = UUID.randomUUID().toString();
            }
            logEntry.PutContent("game_id", UluHelper.getClientId());
            logEntry.PutContent("event_name", action);
            logEntry.PutContent("event_time", String.valueOf(System.currentTimeMillis()));
            logEntry.PutContent("country_code", activity.getResources().getConfiguration().locale.getCountry());
            logEntry.PutContent("language", SignUtils.getLanguage(activity));
            logEntry.PutContent("wifi", String.valueOf(SignUtils.isWifiConnected(activity)));
            logEntry.PutContent("operator", imsi);
            logEntry.PutContent("afid", AppsFlyerLib.getInstance().getAppsFlyerUID(activity));
            logEntry.PutContent("android_id", Settings.System.getString(activity.getContentResolver(), "android_id"));
            logEntry.PutContent("advertising_id", UluHelper.getGaid());
            logEntry.PutContent("imei", imei);
            logEntry.PutContent("idfa", "");
            logEntry.PutContent("idfv", "");
            logEntry.PutContent("device_type", Build.MODEL);
            logEntry.PutContent("device_category", "Phone");
            logEntry.PutContent("platform", "android");
            logEntry.PutContent("os_version", Build.VERSION.RELEASE);
            logEntry.PutContent("app_version", UluHelper.getAppVersion(activity, false));
            logEntry.PutContent("sdk_version", UluHelper.getAppVersion(activity, true));
            logEntry.PutContent("app_id", UluHelper.getPackageName(activity));
            logEntry.PutContent("app_name", UluHelper.getAppName(activity));
            // role details are attached only for these events
            int event = -1;
            // Matches the stripped name, so "ulu_enter_game" arrives here as "enter_game". For
            // example, "level_up" with a role adds uid, role, VIP level, level and server fields;
            // "sdk_login_complete" adds only uid; any other name adds none of these.
            switch (action) {
                case "level_up":
                    event = 3;
                    break;
                case "vip_level":
                    event = 4;
                    break;
                case "sdk_login_complete":
                    event = 0;
                    break;
                case "enter_game":
                    event = 1;
                    break;
                case "create_character":
                    event = 2;
                    break;
            }
            switch (event) {
                case 0:
                    logEntry.PutContent("uid", UluHelper.getUid());
                    break;
                case 1:
                case 2:
                    if (role != null) {
                        logEntry.PutContent("uid", UluHelper.getUid());
                        logEntry.PutContent("role_id", role.getRoleId());
                        logEntry.PutContent("role_name", role.getRoleName());
                        logEntry.PutContent("server_id", role.getServerId());
                        logEntry.PutContent("server_name", role.getServerName());
                    } else {
                        android.util.Log.d(action, "roleInfo up failed");
                    }
                    break;
                case 3:
                case 4:
                    if (role != null) {
                        logEntry.PutContent("uid", UluHelper.getUid());
                        logEntry.PutContent("role_id", role.getRoleId());
                        logEntry.PutContent("role_name", role.getRoleName());
                        logEntry.PutContent("vip_level", String.valueOf(role.getVipLevel()));
                        logEntry.PutContent("level", role.getRoleLevel());
                        logEntry.PutContent("server_id", role.getServerId());
                        logEntry.PutContent("server_name", role.getServerName());
                    } else {
                        android.util.Log.d(action, "roleInfo up failed");
                    }
                    break;
            }
        } catch (Exception exception) {
            // An exception part way through is only printed, so the entry is still returned with
            // the fields put before the failure.
            exception.printStackTrace();
        }
        return logEntry;
    }

    /**
     * The advertising id has arrived, so the id service is unbound and the init request is built
     * with that id.
     */
    @Override
    public void onGetSuccess(String data) {
        AdvertisingIdManager.getInstance().unbindService();
        getInitParam(UluHelper.getClientId(), data, true);

    }

    /**
     * On failure the service is unbound as well, and the init request still goes out, with an
     * empty advertising id.
     */
    @Override
    public void onGetFail(String recode) {
        AdvertisingIdManager.getInstance().unbindService();
        getInitParam(UluHelper.getClientId(), "", true);

    }


    /**
     * Chooses how to pay from payChannels, which is filled only for channel 14.
     */
    public void choosePayWay() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(ResourceUtils2.getLayoutId("ulu_pay_choose"), null);

        AutoAddUtils payGroup = (AutoAddUtils) view.findViewById(ResourceUtils2.getIdId("pay_groups"));
        ImageView close = (ImageView) view.findViewById(ResourceUtils2.getIdId("iv_pay_close"));
        close.setOnClickListener(new ClosePayChooseClickListener(this));
        // An empty or null channel list shows the "ulu_no_network" toast and no dialog.
        if (payChannels != null && payChannels.length > 0) {
            if (payChannels.length == 1) {

                // With exactly one channel, payment starts at once and the picker dialog is never
                // shown.
                ULUManager.getInstance().startpay(payChannels[0]);
            } else {
                for (int c : payChannels) {
                    View item = LayoutInflater.from(activity).inflate(ResourceUtils2.getLayoutId("ulu_auto_add"), null);
                    ImageView img_payIcon = (ImageView) item.findViewById(ResourceUtils2.getIdId("pay_icon"));
                    // Each channel's icon comes from the mipmap named after its id; for example,
                    // channel 7 uses "ulu_payicon7".
                    img_payIcon.setImageResource(ResourceUtils2.getMipmapId("ulu_payicon" + String.valueOf(c)));
                    item.setOnClickListener(new ChannelPayClickListener(this, c));
                    payGroup.addView(item);
                }
                builder.setView(view);
                payChooseDialog = builder.create();
                payChooseDialog.setCancelable(true);
                payChooseDialog.setCanceledOnTouchOutside(true);
                payChooseDialog.show();

                // A screen value of 1 gives the narrower width of 335; any other value gives 400.
                if (UluHelper.getScreen() != 1) {
                    DialogUtils.setDialogWidth(payChooseDialog, activity, 400);
                } else {
                    DialogUtils.setDialogWidth(payChooseDialog, activity, 335);
                }
            }
        } else {
            String noNetWork = activity.getResources().getString(ResourceUtils2.getStringId("ulu_no_network"));
            Toast.makeText(activity, noNetWork, Toast.LENGTH_SHORT).show();
        }
    }






    /**
     * The listener is stored before the activity starts, so it is already in place when
     * ULUMainActivity is created and reads it through getUluMainAvtivityAfter.
     */
    public void startULUMainActivity(ActivityReadyListener listener) {
        setUluMainAvtivityAfter(listener);
        // One login screen at a time: a login reopened after a failure replaces the last one.
        if (loginActivity != null) loginActivity.finish();
        Intent intent = new Intent(activity, ULUMainActivity.class);
        activity.startActivity(intent);
    }

    public void setUluMainAvtivityAfter(ActivityReadyListener listener) {
        this.mainActivityAfterListener = listener;
    }

    public ActivityReadyListener getUluMainAvtivityAfter() {
        return mainActivityAfterListener;
    }

    /**
     * Logs in with the current authType and passes loginDialog, unlike autoLogin, which resets the
     * type and passes no dialog.
     */
    public void thirdLogin() {
        Logger.getInstance().info(getClass().getSimpleName(), "thirdLogin success");
        loginManager.login(uluListener, authType, "", "", loginDialog);

    }

    public void setAppsFlyerCustomerUserIdBeforeInit(String id) {
        this.customerUserId = id;
    }

    /**
     * Applied in init only when non-empty and only for a non-zero channel, between the AppsFlyer
     * init and start calls.
     */
    public String customerUserId = "";

    /**
     * The banner is loaded by BannerLoadTask off the calling path, for the given activity.
     */
    public void getBanner(Activity activity) {
        new BannerLoadTask(this, activity).execute();
    }


}
