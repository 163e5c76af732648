/*
 * Connects the game client to the ULU account, payment, share and support SDKs, to
 * ThinkingAnalytics tracking and to the Naver Cafe module. The game reaches this class with JSON
 * strings, and the class answers through SDKListener as string key/value pairs. Most public entry
 * points wrap their work in a Runnable handed to runOnUiThread, so SDK calls happen on the UI
 * thread. The constructor builds uluListener and registers the broadcast receiver, and onCreate
 * then passes that listener to ULUManager.init. The shared uluRole is updated by "Platform3"
 * events and reused by the init-success tracking, and tempDataForShareScreen carries a share
 * request across a permission prompt.
 */
package com.game;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.core.ResourceUtils;
import com.core.ScreenShotUtils;
import com.core.WebViewActivity;
import com.navercorp.nng.android.sdk.NNGLink;
import com.ulugame.sgdtshmt.google.R;
import com.mitetor.Bean.ULUOrder;
import com.mitetor.Bean.ULURole;
import com.mitetor.Bean.ULUUser;
import com.mitetor.ULUManager;
import com.mitetor.ui.ULUShareActivity;
import com.mitetor.uluinterface.ULUListener;
import com.mitetor.uluinterface.ULUPayListenter;
import com.mitetor.uluinterface.ULUShareListener;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Channel {
    // Platform interface
    public interface SDKListener {
        /**
         * Receives every result this class reports to the game. The keys used here are
         * SDK_INIT_SUCCESS, LoginResponse, Logout, LoginExtData, Back, LoginVerify, ChannelName,
         * SubChannel, GMMode, HasSDKExit and EnterSvrLimit. All values are strings; LoginExtData
         * carries a JSON object text.
         */
        void callback(String key, String value);
    }

    private static final String TAG = "GamePlatform";
    private static final String GAMEID = "YOUR_ULU_GAME_ID";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_TOKEN = "token";

    /**
     * The same ID is used to build the TDConfig in onCreate and to look the instance up again in
     * enableAutoTrack, so both calls address one analytics instance.
     */
    public static final String TA_APP_ID = "YOUR_TA_APP_ID";
    private static final String TA_SERVER_URL = "https://receiver.ta.thinkingdata.cn";
    private static final String TA_CONFIG_NAME = "sgdtshmt";

    /**
     * Request code shared by both permission requests and the app-settings activity launch;
     * onRequestPermissionsResult acts only on this code.
     */
    private static final int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 469;

    /**
     * Private preferences file whose "Language" entry is written by changeLanguage and read when
     * SDK init succeeds.
     */
    private SharedPreferences sharedPreferences = null;

    /**
     * Assigned inside the onCreate runnable, so it is null until that runnable has run.
     */
    private ThinkingAnalyticsSDK thinkingAnalytics;

    private SDKListener sdkListener;
    /**
     * Registered in the constructor and unregistered in onDestroy; the two calls must pair up once
     * per instance.
     */
    private GameSuccessReceiver gameSuccessReceiver = null;
    private MainActivity mainActivity = null;
    private ULUListener uluListener = null;
    /**
     * Role shared between calls: syncChannelInfo overwrites its fields on each "Platform3" event,
     * and onInitSuccess sends it with its tracking events, so it holds default values until the
     * first such event.
     */
    private ULURole uluRole = new ULURole();
    private Map<String, Object> uluRoleMap = new HashMap<>();
    /**
     * Kept so that a share requested before storage permission was granted can be replayed from
     * onRequestPermissionsResult once the user allows it.
     */
    private String tempDataForShareScreen = null;

    /**
     * Must run before onCreate, because onCreate hands the uluListener built here to
     * ULUManager.init and the receiver must be listening before the render view sends its init
     * broadcast.
     */
    public Channel(MainActivity activity, SDKListener listener) {
        mainActivity = activity;
        sharedPreferences = mainActivity.getSharedPreferences("prefs.xml", Context.MODE_PRIVATE);
        sdkListener = listener;

        gameSuccessReceiver = new GameSuccessReceiver();
        mainActivity.registerReceiver(gameSuccessReceiver, new IntentFilter("com.game.jule.RenderView.init.success"));

        // Translates SDK outcomes into SDKListener callbacks; login and logout results reach the
        // game only through this object.
        uluListener = new ULUListener() {
            @Override
            public void onInitSuccess() {
                ULUManager.getInstance().uluTrackEvent(uluRole, "sdk_init_success", uluRoleMap);
                ULUManager.getInstance().uluTrackEvent(uluRole, "loading_start", new HashMap<String, Object>());
                // The saved language is "" if changeLanguage has never been called, and the game
                // receives that empty string as the init-success value.
                String language = sharedPreferences.getString("Language", "");
                sdkListener.callback("SDK_INIT_SUCCESS", language);
            }

            @Override
            public void onInitFail(String error) {
                // Init failure is logged and tracked, but no callback reaches the game.
                Log.e(TAG, "onInitFail: " + error);
                ULUManager.getInstance().uluTrackEvent(uluRole, "loading_fail", new HashMap<String, Object>());
            }

            @Override
            public void onLogoutSuccess() {
                Log.e(TAG, "onLogoutSuccess: ");
                // LoginResponse "false" is sent before Logout "true", so the game clears its
                // logged-in state before it handles the logout.
                sdkListener.callback("LoginResponse", "false");
                sdkListener.callback("Logout", "true");

            }

            @Override
            public void onLogoutFail(String error) {
                Log.e(TAG, "onLogoutFail: " + error);
            }

            @Override
            public void onLoginSuccess(ULUUser user) {
                Log.d(TAG, "onLogoutSuccess");
                // Packs the ULU uid and token with fixed game and platform tags into one JSON
                // object for the game's server check.
                String userId = user.getUid();
                String token = user.getToken();
                JSONObject data = new JSONObject();
                try {
                    data.put("game", "sgdts");
                    data.put("platform", "Android");
                    data.put("userId", userId);
                    data.put("token", token);
                    // The sandbox flag comes from a string resource looked up by the name
                    // "ulu_env"; if the lookup throws, the fields already put stay in the object
                    // and it is still sent.
                    data.put("sandbox", mainActivity.getResources().getString(ResourceUtils.getStringId(mainActivity, "ulu_env")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // LoginExtData goes out before LoginResponse "true", so the game already holds the
                // token when it learns that login succeeded.
                sdkListener.callback("LoginExtData", data.toString());
                sdkListener.callback("LoginResponse", "true");
            }

            @Override
            public void onLoginFail(String error) {
                Log.e(TAG, "onLoginFail: " + error);
                sdkListener.callback("LoginResponse", "false");
                // Each login failure reopens the login UI at once, so the user stays in the login
                // flow until it succeeds; no retry limit is kept.
                openLogin();
            }
        };
    }

    /**
     * Turns on automatic collection of install, start, end, screen view, click and crash events
     * for the analytics instance created in onCreate.
     */
    private void enableAutoTrack() {
        List<ThinkingAnalyticsSDK.AutoTrackEventType> eventTypeList = new ArrayList<>();
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_VIEW_SCREEN);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CLICK);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);
        ThinkingAnalyticsSDK.sharedInstance(mainActivity, TA_APP_ID).enableAutoTrack(eventTypeList);
    }


    /**
     * Defers SDK setup to the UI thread; runOnUiThread runs it at once when already on that thread
     * and posts it otherwise.
     */
    public void onCreate(Bundle savedInstanceState) {
        Runnable onCreate = new Runnable() {
            @Override
            public void run() {
                try {
                    // The steps run in order inside one try. If an earlier step throws, the later
                    // ones never run, and thinkingAnalytics stays null. Platform7 events then fail with an
                    // exception that the outer catch in syncChannelInfo absorbs.
                    ULUManager.getInstance().init(mainActivity, GAMEID, uluListener);
                    ULUManager.getInstance().ULUOnCreat(mainActivity);
                    NNGLink.initModule(mainActivity, "YOUR_NAVER_CAFE_ID", "YOUR_NAVER_CLIENT_ID", "YOUR_NAVER_CLIENT_SECRET");
                    TDConfig config = TDConfig.getInstance(mainActivity, TA_APP_ID, TA_SERVER_URL, TA_CONFIG_NAME);
                    thinkingAnalytics = ThinkingAnalyticsSDK.sharedInstance(config);
                    enableAutoTrack();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        mainActivity.runOnUiThread(onCreate);
    }

    public void onStart() {
        ULUManager.getInstance().ULUOnStart(mainActivity);
    }

    public void onRestart() {
    }

    public void onResume() {
        ULUManager.getInstance().ULUOnResume(mainActivity);
    }

    public void onPause() {
        ULUManager.getInstance().ULUOnPause(mainActivity);
    }

    public void onStop() {
        ULUManager.getInstance().ULUOnStop(mainActivity);
    }

    public void onDestroy() {
        // Unregisters first so that no init broadcast reaches sdkListener while the SDK is being
        // torn down.
        mainActivity.unregisterReceiver(gameSuccessReceiver);
        ULUManager.getInstance().ULUOnDestory(mainActivity);
    }

    /**
     * Forwards the new base context to the SDK unchanged.
     */
    public void attachBaseContext(Context newBase) {
        ULUManager.getInstance().ULUAttachBaseContext(newBase);
    }

    public void onBackPressed() {
    }

    /**
     * Also receives the app-settings return started from onRequestPermissionsResult; that result
     * only goes to the SDK, and the share is not retried from here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ULUManager.getInstance().ULUOnActivityResult(requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * The lock only covers posting the Runnable; the login call itself runs later on the UI
     * thread.
     */
    public synchronized void openLogin() {
        Runnable onLogin = new Runnable() {
            @Override
            public void run() {
                ULUManager.getInstance().login();
            }
        };
        mainActivity.runOnUiThread(onLogin);
    }

    /**
     * Expects a JSON object holding userID, serverID, serverName, roleId, roleName, level,
     * vipLevel, orderID, productId, productName, money, productDesc and gameData. getString throws
     * when a key is missing, so one absent key ends the method in the catch and no payment starts.
     */
    public void openPay(final String data) {
        Runnable openPay = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, data);
                try {
                    JSONObject jsonData = new JSONObject(data);
                    // The values read here and discarded still require each key to exist, as
                    // explained above.
                    jsonData.getString("userID");
                    String serverId = jsonData.getString("serverID");
                    String serverName = jsonData.getString("serverName");
                    String roleId = jsonData.getString("roleId");
                    String roleName = jsonData.getString("roleName");
                    jsonData.getString("level");
                    String vipLevel = jsonData.getString("vipLevel");
                    String orderId = jsonData.getString("orderID");
                    String productId = jsonData.getString("productId");
                    String productName = jsonData.getString("productName");
                    jsonData.getString("money");
                    jsonData.getString("productDesc");
                    jsonData.getString("gameData");

                    // Short keys hold the order and role identity sent with the purchase; the
                    // whole object is URL-encoded as UTF-8, so for example {"OId":"A1"} becomes
                    // %7B%22OId%22%3A%22A1%22%7D.
                    JSONObject extData = new JSONObject();
                    extData.put("OId", orderId);
                    extData.put("PF", "Android");
                    extData.put("G", "sgdts");
                    extData.put("PId", productId);
                    extData.put("PN", productName);
                    extData.put("SId", serverId);
                    extData.put("SN", serverName);
                    extData.put("RId", roleId);

                    ULUOrder order = new ULUOrder();
                    order.setExtraData(URLEncoder.encode(extData.toString(), "UTF-8"));
                    order.setUluProductId(productId);
                    ULURole role = new ULURole();
                    role.setRoleName(roleName);
                    role.setServerName(serverName);
                    role.setServerId(serverId);
                    // vipLevel must be a decimal integer string such as "3"; a value like "" or
                    // "v3" throws NumberFormatException and the payment is abandoned.
                    role.setVipLevel(Integer.parseInt(vipLevel));
                    role.setRoleId(roleId);
                    ULUManager.getInstance().pay(order, role, new ULUPayListenter() {

                        @Override
                        public void onPaySuccess(String orderId, String productId) {

                        }

                        @Override
                        public void onPayFail(String orderId, String productId, String error) {
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        mainActivity.runOnUiThread(openPay);
    }

    /**
     * Opens the Naver Cafe home only when the module reports country code "KR"; for any other code
     * the call does nothing.
     */
    private void openCafeHome() {
        Runnable cafeStartHome = new Runnable() {
            @Override
            public void run() {
                // 네이버 카페
                if (NNGLink.getCountryCode(mainActivity).equals("KR"))
                    NNGLink.startHome(mainActivity);
            }
        };
        mainActivity.runOnUiThread(cafeStartHome);
    }


    /**
     * Routes one analytics event from the game by its "eventType": "Platform3" goes to ULU
     * tracking, "Platform7" goes to ThinkingAnalytics, and any other type is parsed and then
     * ignored. Both eventType and eventName are required, because getString throws when either is
     * missing.
     */
    public void syncChannelInfo(final String data) {
        Runnable syncChannelInfo = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String platform = jsonObject.getString("eventType");
                    String eventname = jsonObject.getString("eventName");
                    // These two event names are dropped before any role field is read, whatever
                    // their eventType.
                    if ("SDKLoginSuccess".equals(eventname) || "UpdaterEvent".equals(eventname)) {
                        return;
                    }
                    // optString yields "" for missing keys, so every role field below is a string
                    // and is never null.
                    String userId = jsonObject.optString("userId");
                    String roleId = jsonObject.optString("roleId");
                    String roleName = jsonObject.optString("roleName");
                    String roleLevel = jsonObject.optString("roleLevel");
                    String roleVipLevel = jsonObject.optString("roleVipLevel");
                    String serverId = jsonObject.optString("serverId");
                    String serverName = jsonObject.optString("serverName");
                    String tongName = jsonObject.optString("tongName");
                    String roleTypeName = jsonObject.optString("roleTypeName");
                    String battlePower = jsonObject.optString("battlePower");
                    String netType = jsonObject.optString("netType");
                    if ("Platform3".equals(platform)) {
                        // Unlike the pay and support methods, a bad VIP level does not abort here:
                        // "" or "abc" leaves vipLevel at 0 and the event is still tracked.
                        int vipLevel = 0;
                        try {
                            vipLevel = Integer.parseInt(roleVipLevel);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        // Writes straight into the shared uluRole, so later onInitSuccess tracking
                        // sends these values too.
                        uluRole.setRoleLevel(roleLevel);
                        uluRole.setRoleName(roleName);
                        uluRole.setServerName(serverName);
                        uluRole.setServerId(serverId);
                        uluRole.setVipLevel(vipLevel);
                        uluRole.setRoleId(roleId);

                        ULUManager.getInstance().uluTrackEvent(uluRole, eventname, uluRoleMap);

                    } else if ("Platform7".equals(platform)) {
                        try {
                            //设置账号 ID
                            thinkingAnalytics.login(roleId);
                            // 公共属性
                            JSONObject superProperty = new JSONObject();
                            superProperty.put("network_status", netType);
                            superProperty.put("channel", "ULU");
                            superProperty.put("account", userId);
                            superProperty.put("server_id", serverId);
                            superProperty.put("UID", userId);
                            // 用户属性中的维度 ： vip_level 、 role_level 、 guild_id 、 profession 、 current_power
                            superProperty.put("vip_level", roleVipLevel);
                            superProperty.put("role_level", roleLevel);
                            superProperty.put("guild_id", roleTypeName);
                            superProperty.put("profession", tongName);
                            superProperty.put("current_power", battlePower);
                            // Super properties are attached by the SDK to events tracked after
                            // this call, including the event tracked below.
                            thinkingAnalytics.setSuperProperties(superProperty);

                            // 自定义事件
                            JSONObject properties = new JSONObject();
                            // All ten eventkeyN fields must be present, even when empty, because
                            // getString throws on a missing key and the event is then not tracked.
                            // The super properties set above remain in place in that case.
                            String eventKey1 = jsonObject.getString("eventkey1");
                            String eventKey2 = jsonObject.getString("eventkey2");
                            String eventKey3 = jsonObject.getString("eventkey3");
                            String eventKey4 = jsonObject.getString("eventkey4");
                            String eventKey5 = jsonObject.getString("eventkey5");
                            String eventKey6 = jsonObject.getString("eventkey6");
                            String eventKey7 = jsonObject.getString("eventkey7");
                            String eventKey8 = jsonObject.getString("eventkey8");
                            String eventKey9 = jsonObject.getString("eventkey9");
                            String eventKey10 = jsonObject.getString("eventkey10");
                            // Only non-empty keys are used, and each such key needs its matching
                            // eventvalueN. For example, eventkey1 "stage" with eventvalue1 "3" and
                            // the other nine keys "" produce properties {"stage":"3"}.
                            if (!(eventKey1 == null || "".equals(eventKey1))) {
                                properties.put(eventKey1, jsonObject.getString("eventvalue1"));
                            }
                            if (!(eventKey2 == null || "".equals(eventKey2))) {
                                properties.put(eventKey2, jsonObject.getString("eventvalue2"));
                            }
                            if (!(eventKey3 == null || "".equals(eventKey3))) {
                                properties.put(eventKey3, jsonObject.getString("eventvalue3"));
                            }
                            if (!(eventKey4 == null || "".equals(eventKey4))) {
                                properties.put(eventKey4, jsonObject.getString("eventvalue4"));
                            }
                            if (!(eventKey5 == null || "".equals(eventKey5))) {
                                properties.put(eventKey5, jsonObject.getString("eventvalue5"));
                            }
                            if (!(eventKey6 == null || "".equals(eventKey6))) {
                                properties.put(eventKey6, jsonObject.getString("eventvalue6"));
                            }
                            if (!(eventKey7 == null || "".equals(eventKey7))) {
                                properties.put(eventKey7, jsonObject.getString("eventvalue7"));
                            }
                            if (!(eventKey8 == null || "".equals(eventKey8))) {
                                properties.put(eventKey8, jsonObject.getString("eventvalue8"));
                            }
                            if (!(eventKey9 == null || "".equals(eventKey9))) {
                                properties.put(eventKey9, jsonObject.getString("eventvalue9"));
                            }
                            if (!(eventKey10 == null || "".equals(eventKey10))) {
                                properties.put(eventKey10, jsonObject.getString("eventvalue10"));
                            }
                            thinkingAnalytics.track(eventname, properties);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        mainActivity.runOnUiThread(syncChannelInfo);
    }

    protected void logout() {
        Runnable run = new Runnable() {
            public void run() {
                // Passes the shared listener so the result arrives in onLogoutSuccess or
                // onLogoutFail.
                ULUManager.getInstance().logout(uluListener);
            }
        };
        mainActivity.runOnUiThread(run);
    }


    protected void exit() {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // Hands the back action to the game rather than closing anything here.
                sdkListener.callback("Back", "true");
            }
        };
        mainActivity.runOnUiThread(run);
    }

    protected void switchAccount() {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // Runs logout from the UI thread, and logout posts one more Runnable, so the SDK
                // logout happens one posting later.
                logout();
            }
        };
        mainActivity.runOnUiThread(run);
    }

    public void openCustomerSystem(final String data) {
        Runnable openCustomerSystem = new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonData = new JSONObject(data);
                    // This local role shadows the shared field, so opening support never changes
                    // the role used by tracking.
                    ULURole uluRole = new ULURole();
                    String roleId = jsonData.optString("roleId");
                    String roleName = jsonData.optString("roleName");
                    String roleLevel = jsonData.optString("roleLevel");
                    String roleVipLevel = jsonData.optString("roleVipLevel");
                    String serverId = jsonData.optString("serverId");
                    String serverName = jsonData.optString("serverName");

                    uluRole.setRoleLevel(roleLevel);
                    uluRole.setRoleName(roleName);
                    uluRole.setServerName(serverName);
                    uluRole.setServerId(serverId);
                    // A missing or non-numeric roleVipLevel becomes "" or an unparsable string,
                    // throws here, and the support page is not opened.
                    uluRole.setVipLevel(Integer.parseInt(roleVipLevel));
                    uluRole.setRoleId(roleId);
                    ULUManager.getInstance().openCustomerService(uluRole);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        mainActivity.runOnUiThread(openCustomerSystem);
    }

    public void openUserSystem(final String data) {
        Runnable openUserSystem = new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonData = new JSONObject(data);
                    ULURole uluRole = new ULURole();
                    String roleId = jsonData.optString("roleId");
                    String roleName = jsonData.optString("roleName");
                    String roleLevel = jsonData.optString("roleLevel");
                    String roleVipLevel = jsonData.optString("roleVipLevel");
                    String serverId = jsonData.optString("serverId");
                    String serverName = jsonData.optString("serverName");

                    uluRole.setRoleLevel(roleLevel);
                    uluRole.setRoleName(roleName);
                    uluRole.setServerName(serverName);
                    uluRole.setServerId(serverId);
                    uluRole.setVipLevel(Integer.parseInt(roleVipLevel));
                    uluRole.setRoleId(roleId);
                    // Same role building and VIP rule as openCustomerSystem; the user center is
                    // opened in sensor-driven landscape orientation.
                    ULUManager.getInstance().openUserCenter(uluRole, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        mainActivity.runOnUiThread(openUserSystem);
    }

    public void openCommunitySystem(final String data) {
        Runnable openCommunitySystem = new Runnable() {
            @Override
            public void run() {
                // The JSON payload is not read; only the Cafe country check decides what happens.
                openCafeHome();
            }
        };
        mainActivity.runOnUiThread(openCommunitySystem);
    }

    public void openQuestionWeb(final String data) {
        Runnable openQuestionWeb = new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonData = new JSONObject(data);
                    ULURole uluRole = new ULURole();
                    String roleId = jsonData.optString("roleId");
                    String roleName = jsonData.optString("roleName");
                    String roleLevel = jsonData.optString("roleLevel");
                    String roleVipLevel = jsonData.optString("roleVipLevel");
                    String serverId = jsonData.optString("serverId");
                    String serverName = jsonData.optString("serverName");

                    uluRole.setRoleLevel(roleLevel);
                    uluRole.setRoleName(roleName);
                    uluRole.setServerName(serverName);
                    uluRole.setServerId(serverId);
                    // Follows the same VIP parsing rule as the other role-based pages; a bad value
                    // means nothing opens.
                    uluRole.setVipLevel(Integer.parseInt(roleVipLevel));
                    uluRole.setRoleId(roleId);
                    ULUManager.getInstance().openQuestionWeb(uluRole);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        mainActivity.runOnUiThread(openQuestionWeb);
    }

    public void openShare(final String data) {
        Runnable onOpenShare = new Runnable() {
            @Override
            public void run() {
                // Saved before the permission check so that onRequestPermissionsResult can replay
                // the same payload after a grant.
                tempDataForShareScreen = data;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    // On API below M the permission is granted at install, so sharing goes
                    // straight ahead.
                    if (ActivityCompat.checkSelfPermission(mainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        shareScreen(data);
                    } else {
                        requestStoragePermission();
                    }
                } else {
                    shareScreen(data);
                }
            }
        };
        mainActivity.runOnUiThread(onOpenShare);

    }

    /**
     * When the system advises a rationale, a dialog explains the need first: the button set with
     * setPositiveButton, labelled R.string.No, only shows a denied toast, and the button set with
     * setNegativeButton, labelled R.string.ok, makes the actual request. Without a rationale the
     * request is sent directly.
     */
    private void requestStoragePermission() {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ActivityCompat.shouldShowRequestPermissionRationale(mainActivity, permission)) {
            new AlertDialog.Builder(mainActivity)
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle(R.string.permissions_notice)
                    .setMessage(R.string.write_external_storage_access_required)
                    .setPositiveButton(R.string.No, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Toast.makeText(mainActivity, R.string.write_external_storage_permission_denied, Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ActivityCompat.requestPermissions(mainActivity, new String[]{permission}, PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE);
                        }
                    })
                    .create()
                    .show();
        } else {
            ActivityCompat.requestPermissions(mainActivity, new String[]{permission}, PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Needs "shareText" in the payload; a missing key or a failed screenshot ends in the catch
     * with nothing shared.
     */
    private void shareScreen(final String data) {
        try {
            JSONObject jsonData = new JSONObject(data);
            String shareText = jsonData.getString("shareText");
            // The current time in milliseconds is used as the file name, so each share writes a
            // new screenshot instead of replacing an earlier one.
            File file = ScreenShotUtils.shotScreen(mainActivity, "gameImage", Long.toString(System.currentTimeMillis()));
            String image = Uri.fromFile(file).toString();
            ULUShareListener uluShareListener = new ULUShareListener() {
                @Override
                public void onShareSuccess() {
                }

                @Override
                public void onShareFailed(String error) {
                }

                @Override
                public void onShareCancel() {
                }
            };
            // The listener is set statically before the activity starts, so ULUShareActivity can
            // find it when it opens.
            ULUShareActivity.setULUShareListener(uluShareListener);
            Intent uluShareIntent = new Intent(mainActivity, ULUShareActivity.class);
            uluShareIntent.putExtra("shareOrientation", ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            uluShareIntent.putExtra("shareImage", image);
            uluShareIntent.putExtra("shareText", shareText);
            Log.d(TAG, image);
            mainActivity.startActivity(uluShareIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void openAppReview(final String data) {
        Runnable onAppReview = new Runnable() {
            @Override
            public void run() {
                // The payload is not read; the SDK decides whether a review prompt appears.
                ULUManager.getInstance().inAppReview();
            }
        };
        mainActivity.runOnUiThread(onAppReview);
    }

    public void syncSDKExtData(final String data) {
        Runnable syncSDKExtData = new Runnable() {
            @Override
            public void run() {
            }
        };
        mainActivity.runOnUiThread(syncSDKExtData);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only storage requests from this class on API M or later are handled here; every result,
        // this one included, is still forwarded to the SDK at the end.
        if (requestCode == PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            try {
                // An empty grantResults array, as happens when the request is interrupted, throws
                // here and is absorbed by the catch.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareScreen(tempDataForShareScreen);
                } else {
                    String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    // user rejected the permission
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(mainActivity, permission);
                    if (!showRationale) {
                        new AlertDialog.Builder(mainActivity)
                                .setIcon(R.mipmap.ic_launcher)
                                .setTitle(R.string.permissions_notice)
                                .setMessage(R.string.write_external_storage_permission_setting)
                                .setPositiveButton(R.string.No, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                })
                                .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", mainActivity.getPackageName(), null);
                                        intent.setData(uri);
                                        // Opens this app's system details page; on return the
                                        // share is not retried, and the user must request it
                                        // again.
                                        mainActivity.startActivityForResult(intent, PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE);
                                    }
                                })
                                .create()
                                .show();
                    } else {
                        Toast.makeText(mainActivity, R.string.write_external_storage_permission_denied, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        ULUManager.getInstance().ULUOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void openURL(String url) {
        Runnable openUrl = new Runnable() {

            @Override
            public void run() {
                try {
                    // A null URL is ignored; whitespace is trimmed, and a URL that no app can open
                    // throws ActivityNotFoundException, which the catch absorbs.
                    if (url != null) {
                        Intent viewIntent = new Intent();
                        viewIntent.setAction(Intent.ACTION_VIEW);
                        viewIntent.setData(Uri.parse(url.trim()));
                        mainActivity.startActivity(viewIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        mainActivity.runOnUiThread(openUrl);
    }

    public void openWebView(final String data) {
        Runnable onWebView = new Runnable() {
            @Override
            public void run() {
                try {
                    Intent webview = new Intent();
                    webview.setClass(mainActivity, WebViewActivity.class);
                    // The raw JSON string is passed on unparsed under the "data" extra.
                    webview.putExtra("data", data);
                    mainActivity.startActivity(webview);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        mainActivity.runOnUiThread(onWebView);
    }

    /**
     * Runs on the caller's thread; commit writes synchronously, and the new value is reported at
     * the next SDK init success.
     */
    public void changeLanguage(String languageEnv) {
        try {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("Language", languageEnv);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void exitGame(String data) {
        Runnable run = new Runnable() {

            @Override
            public void run() {

                if (mainActivity != null) {
                    // finish comes first so the activity starts closing, and the process is then
                    // killed without waiting for the remaining lifecycle callbacks; the data
                    // argument is not read.
                    mainActivity.finish();
                }
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        };
        mainActivity.runOnUiThread(run);
    }

    /**
     * Responds to the render view's init-success broadcast by sending the game its fixed channel
     * flags, and it repeats the whole sequence on each broadcast.
     */
    private class GameSuccessReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) { // 游戏启动完成之后，同步一下标识给客户端
            sdkListener.callback("LoginVerify", "true");

            sdkListener.callback("ChannelName", "ULU");
            // "ULU" is a fallback: the callback after the try sends a second SubChannel that the
            // game receives later.
            sdkListener.callback("SubChannel", "ULU");
            sdkListener.callback("GMMode", "false");
            sdkListener.callback("HasSDKExit", "false");
            sdkListener.callback("EnterSvrLimit", "true");
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // Reads the integer meta-data "channel_id"; for example 5 gives "200_5", and a
                // missing key gives "200_0". When the application has no meta-data at all,
                // metaData is null, the call throws, and SubChannel stays "ULU".
                int value = applicationInfo.metaData.getInt("channel_id");
                sdkListener.callback("SubChannel", "200_" + value);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

}
