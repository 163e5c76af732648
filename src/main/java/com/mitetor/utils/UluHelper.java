/*
 * Static helpers for an account SDK with no instance state: most methods read or write one key of
 * the preference store from ULUManager.getInstance().getULUPreference(), so each getter and its
 * setter must use the exact same key string. A group of error mappers turns server codes into
 * strings whose ids come from ResourceUtils2.getStringId, with ulu_no_network as the text for any
 * code they do not list. The rest parse a login response and persist its uid and token, size
 * dialogs from DialogUtils ratios, and read device state such as network, IP address, screen size
 * and package info.
 */
package com.mitetor.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.mitetor.Bean.ULURole;
import com.mitetor.Bean.ULUUser;
import com.mitetor.ULUManager;

import java.lang.reflect.Field;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Enumeration;

import org.json.JSONException;
import org.json.JSONObject;

public class UluHelper {


    /**
     * Reads the flag written by setGoogleLogin; a missing key gives false, as with the guest,
     * facebook and isOld flags.
     */
    public static boolean isGoogleLogin() {
        return ULUManager.getInstance().getULUPreference().getBoolean("googleLogin", false);
    }

    public static boolean isGuestLogin() {
        return ULUManager.getInstance().getULUPreference().getBoolean("guestLogin", false);
    }

    /**
     * Flag stored by setOld; when it is passed to getAppVersion, true makes that method return its
     * fixed version text instead of the installed one.
     */
    public static boolean isOld() {
        return ULUManager.getInstance().getULUPreference().getBoolean("isOld",false);
    }

    /**
     * Reads the platform's internal status_bar_height dimension id by reflection, then converts it
     * to pixels with the activity's resources. Any failure on the way, such as a missing class or
     * field or an unknown resource, is printed and leaves the result 0, so callers should treat 0
     * as unknown.
     */
    public static int getStatusBarHeight(Activity activity) {
        Class<?> dimenClass = null;
        Object dimenInstance = null;
        Field field = null;
        int resourceId = 0, statusBarHeight = 0;
        try {
            dimenClass = Class.forName("com.android.internal.R$dimen");
            dimenInstance = dimenClass.newInstance();
            field = dimenClass.getField("status_bar_height");
            resourceId = (Integer) field.get(dimenInstance);
            statusBarHeight = activity.getResources()
                    .getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * Key 'access_token' is shared with setAccessToken; parseUserFromJson also writes it after
     * each parsed login.
     */
    public static String getAccessToken() {
        return ULUManager.getInstance().getULUPreference().getString("access_token");
    }

    /**
     * Overwrites the token that getAccessToken returns.
     */
    public static void setAccessToken(String accessToken) {
        ULUManager.getInstance().getULUPreference().setString("access_token", accessToken);
    }

    /**
     * The key is spelled 'regiestType' here and in getRegisterType; both must change together, or
     * stored values can no longer be read.
     */
    public static void setRegisterType(int registerType) {
        ULUManager.getInstance().getULUPreference().putInt("regiestType", registerType);
    }

    /**
     * isNetworkConnected:判断当前网络是否连接.
     * 如果当前网络可以连接，返回true，否则，返回false.
     */
    public static boolean isNetworkConnected(Context context) {
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service gives false rather than an exception.
        if (connectivityManager != null) {
            // 获取当前活动的网络信息
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            // Both isConnected and the CONNECTED state must hold; no active network or one that is
            // still connecting returns false.
            if (info != null && info.isConnected()) {
                // 判断当前网络是否已经连接
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Key 'clentId' is shared with setClientId; the spelling must stay identical in both places.
     */
    public static String getClientId() {
        return ULUManager.getInstance().getULUPreference().getString("clentId");
    }

    /**
     * Stored under 'guid', the key getGuid reads.
     */
    public static void setGuid(String guid) {
        ULUManager.getInstance().getULUPreference().setString("guid", guid);
    }

    public static String getExpiresIn() {
        return ULUManager.getInstance().getULUPreference().getString("expiresIn");
    }

    /**
     * Stores the raw JSON text that getUluOrderId and getGoogleOrderId parse; it must be a JSON
     * object with 'uluOrderId' and 'googleOrderId' fields for those reads to return non-empty
     * values.
     */
    public static void setPayOrders(String orders) {
        ULUManager.getInstance().getULUPreference().setString("PayOrders", orders);
    }

    /**
     * Paired with getVerifyToken through the 'verifyToken' key.
     */
    public static void setVerifyToken(String token) {
        ULUManager.getInstance().getULUPreference().setString("verifyToken", token);
    }


    public static String getGuid() {
        return ULUManager.getInstance().getULUPreference().getString("guid");
    }


    public static void setClientId(String clientId) {
        ULUManager.getInstance().getULUPreference().setString("clentId", clientId);
    }


    public static void setExpiresIn(String expiresIn) {
        ULUManager.getInstance().getULUPreference().setString("expiresIn", expiresIn);
    }

    /**
     * Reads the value written by setImsi under 'imsi'.
     */
    public static String getImsi() {
        return ULUManager.getInstance().getULUPreference().getString("imsi");
    }

    public static void setImsi(String imsi) {
        ULUManager.getInstance().getULUPreference().setString("imsi", imsi);
    }

    /**
     * Unlike the other flags here, a missing 'isBinded' key defaults to true.
     */
    public static boolean isBinded() {
        return ULUManager.getInstance().getULUPreference().getBoolean("isBinded", true);
    }

    /**
     * Flag written by setEnterUserCenter; a missing key gives false.
     */
    public static boolean isEnterUserCenter() {
        return ULUManager.getInstance().getULUPreference().getBoolean("isEnterUserCenter", false);
    }

    /**
     * Also called by parseUserFromJson, so each parsed login replaces the stored uid.
     */
    public static void setUid(String uid) {
        ULUManager.getInstance().getULUPreference().setString("uid", uid);
    }

    /**
     * isLargeScreen:大屏手机判断.
     */
    public static boolean isLargeScreen(Context context) {
        // Keeps only the size bits of screenLayout. The size constants ascend from UNDEFINED
        // through SMALL and NORMAL to LARGE and XLARGE, so both LARGE and XLARGE pass the test
        // below.
        int cmValue = (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK);
        if (cmValue >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return true;
        }
        return false;
    }

    /**
     * Read back by isBinded, whose default is true when nothing has been stored yet.
     */
    public static void setBinded(boolean isBinded) {
        ULUManager.getInstance().getULUPreference().putBoolean("isBinded", isBinded);
    }

    public static void setGuestLogin(boolean isGuest) {
        ULUManager.getInstance().getULUPreference().putBoolean("guestLogin", isGuest);
    }

    /**
     * Key 'initUUID' is shared with getInitUuid and is case-sensitive.
     */
    public static void setInitUuid(String InitUUID) {
        ULUManager.getInstance().getULUPreference().setString("initUUID", InitUUID);
    }

    /**
     * getRegisterType:获取注册类型.
     */
    public static int getRegisterType() {
        // Reads the same 'regiestType' key that setRegisterType writes.
        return ULUManager.getInstance().getULUPreference().getInt("regiestType");
    }

    public static int getScreen() {
        int screen = 0;
        try {
            // Any exception from this read is swallowed and 0 is returned, so 0 covers both a
            // stored 0 and a failed read.
            screen = ULUManager.getInstance().getULUPreference().getInt("screen");
        } catch (Exception e) {

        }
        return screen;
    }

    /**
     * Paired with setGaid through the 'gaid' key.
     */
    public static String getGaid() {
        return ULUManager.getInstance().getULUPreference().getString("gaid");
    }

    /**
     * Key 'thirdAccessToken' is shared with setThirdAccessToken.
     */
    public static String getThirdAccessToken() {
        return ULUManager.getInstance().getULUPreference().getString("thirdAccessToken");
    }

    /**
     * Parses the stored PayOrders text on every call. Null or empty text gives "", and malformed
     * JSON or a missing 'uluOrderId' key makes JSONObject throw JSONException, which also becomes
     * "". For example {"uluOrderId":"A1"} yields A1.
     */
    public static String getUluOrderId() {
        String payOrders = getPayOrders();
        String uluOrderId = "";
        if (payOrders != null && payOrders.length() > 0) {
            try {
                JSONObject orders = new JSONObject(payOrders);
                uluOrderId = orders.getString("uluOrderId");
            } catch (JSONException e) {
                return "";
            }
        }
        return uluOrderId;
    }

    /**
     * getGoogleOrderId:获得google订单id.
     */
    public static String getGoogleOrderId() {
        // Same parsing as getUluOrderId, reading the 'googleOrderId' field instead, with "" for
        // missing, empty or unparsable text.
        String payOrders = getPayOrders();
        String googleOrderId = "";
        if (payOrders != null && payOrders.length() > 0) {
            try {
                JSONObject orders = new JSONObject(payOrders);
                googleOrderId = orders.getString("googleOrderId");
            } catch (JSONException e) {
                return "";
            }
        }
        return googleOrderId;
    }


    /**
     * Returns the raw text written by setUluRole, not a ULURole object, so callers have to turn it
     * back into a role themselves.
     */
    public static String getUluRole() {
        return ULUManager.getInstance().getULUPreference().getString("uluRole");

    }

    /**
     * getHasReadProtocolVersion:获取已读协议版本.
     */
    public static int getHasReadProtocolVersion() {
        // Read back from the 'hasReadProtocolVersion' key that setHasReadProtocolVersion writes.
        return ULUManager.getInstance().getULUPreference().getInt("hasReadProtocolVersion");
    }


    /**
     * Paired with setImei through the 'imei' key.
     */
    public static String getImei() {
        return ULUManager.getInstance().getULUPreference().getString("imei");
    }


    public static String getUid() {
        return ULUManager.getInstance().getULUPreference().getString("uid");
    }

    /**
     * Read back by getAccessId under the same 'accessId' key.
     */
    public static void setAccessId(String accessId) {
        ULUManager.getInstance().getULUPreference().setString("accessId", accessId);
    }

    public static String getVerifyToken() {
        return ULUManager.getInstance().getULUPreference().getString("verifyToken");
    }

    public static void setImei(String imei) {
        ULUManager.getInstance().getULUPreference().setString("imei", imei);
    }

    public static String getInitUuid() {
        return ULUManager.getInstance().getULUPreference().getString("initUUID");
    }

    /**
     * Paired with getRefreshToken through the 'refreshToken' key.
     */
    public static void setRefreshToken(String refreshToken) {
        ULUManager.getInstance().getULUPreference().setString("refreshToken", refreshToken);
    }

    public static String getRefreshToken() {
        return ULUManager.getInstance().getULUPreference().getString("refreshToken");
    }

    public static void setThirdAccessToken(String ThirdAccessToken) {
        ULUManager.getInstance().getULUPreference().setString("thirdAccessToken", ThirdAccessToken);
    }

    /**
     * Raw JSON text as stored by setPayOrders; the two order-id getters parse it.
     */
    public static String getPayOrders() {
        return ULUManager.getInstance().getULUPreference().getString("PayOrders");
    }

    /**
     * setHasReadProtocolVersion:设置已读协议版本.
     */
    public static void setHasReadProtocolVersion(int HasReadProtocolVersion) {
        // The int getHasReadProtocolVersion returns under the same key.
        ULUManager.getInstance().getULUPreference().putInt("hasReadProtocolVersion", HasReadProtocolVersion);
    }

    /**
     * Key 'AccountPwd' is case-sensitive and shared with setAccountPwd.
     */
    public static String getAccountPwd() {
        return ULUManager.getInstance().getULUPreference().getString("AccountPwd");
    }

    public static void setGaid(String gaid) {
        ULUManager.getInstance().getULUPreference().setString("gaid", gaid);
    }

    /**
     * Returns the text stored by setEnableLoginList under 'enableLoginList'.
     */
    public static String getEnableLoginList() {
        return ULUManager.getInstance().getULUPreference().getString("enableLoginList");
    }

    /**
     * Thin wrapper over Context.getPackageName, the same name that getAppVersion and getAppName
     * look up in the PackageManager.
     */
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * setScreen:保存屏幕参数.
     */
    public static void setScreen(final int screen) {
        // Stored under 'screen', which getScreen reads back, with 0 returned there if the read
        // fails.
        ULUManager.getInstance().getULUPreference().putInt("screen", screen);
    }

    /**
     * getAppVersion:获取版本号.
     */
    public static String getAppVersion(Context context,final boolean isOld) {
        // Stays "" if the package lookup below fails, so callers get an empty version rather than
        // an exception.
        String version = "";
        // With isOld true, the fixed text "3.2.9" is returned without asking the PackageManager.
        if(isOld){
            version = "3.2.9";
        }else{
            PackageManager manager = context.getPackageManager();
            try {
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                version = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return version;
    }

    /**
     * 将获取到的int型IP转换成xxx.xxx.xxx.xxx形式
     *
     * @param ipAddress
     * @return String
     */
    public static String intToIp(int ipAddress) {
        // Emits the lowest byte first: 0x0100A8C0 gives 192.168.0.1. The shift is signed, but
        // masking with 0xff keeps each part in 0 to 255, so a top byte of 0xC0 still prints 192.
        return (ipAddress & 0xff) + "." + (ipAddress >> 8 & 0xff) + "."
                + (ipAddress >> 16 & 0xff) + "." + (ipAddress >> 24 & 0xff);
    }

    /**
     * Synchronized on the UluHelper class. Resolves the application's label resource id through
     * the context's resources; if labelRes is 0 or otherwise unresolvable, getString throws, and
     * like any other failure this is printed and null is returned.
     */
    public static synchronized String getAppName(Context context) {
        try {
            PackageManager ps = context.getPackageManager();
            PackageInfo pi;
            pi = ps.getPackageInfo(context.getPackageName(), 0);
            ApplicationInfo ai = pi.applicationInfo;

            String appName = context.getResources().getString(ai.labelRes);
            return appName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * dipToPx:dp转px.
     */
    public static int dipToPx(Context context, float dip) {
        // Adding 0.5 before the cast rounds to the nearest pixel for non-negative results: 3 dp at
        // density 1.5 is 4.5, plus 0.5 gives 5 px, where plain truncation would give 4.
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    /**
     * setEnableLoginList:保存可用登录列表.
     */
    public static void setEnableLoginList(final String enableLoginList) {
        // Stores the text that getEnableLoginList returns.
        ULUManager.getInstance().getULUPreference().setString("enableLoginList", enableLoginList);
    }

    /**
     * Paired with getAuthCode through the 'authCode' key.
     */
    public static void setAuthCode(String authCode) {
        ULUManager.getInstance().getULUPreference().setString("authCode", authCode);
    }

    /**
     * getAuthCode:获取本地authCode
     */
    public static String getAuthCode() {
        return ULUManager.getInstance().getULUPreference().getString("authCode");
    }

    /**
     * Overwrites the text that getAccountPwd returns.
     */
    public static void setAccountPwd(String pwd) {
        ULUManager.getInstance().getULUPreference().setString("AccountPwd", pwd);
    }

    /**
     * Starts with the ulu_no_network text for any code not listed, then replaces it per code; 1,
     * 30100, 40302 and 40003 all give ulu_change_failed, 40004 gives ulu_code_err and 40008 gives
     * ulu_code_failure.
     */
    public static String getChangeErrorMessage(int errorCode, Context context) {
        String message = context.getResources().getString(ResourceUtils2.getStringId("ulu_no_network"));
        switch (errorCode) {
            case 1:
            case 30100:
            case 40302:
                message = context.getResources().getString(ResourceUtils2.getStringId("ulu_change_failed"));
                break;
            case 40003:
                message = context.getResources().getString(ResourceUtils2.getStringId("ulu_change_failed"));
                break;
            case 40004:
                message = context.getResources().getString(ResourceUtils2.getStringId("ulu_code_err"));
                break;
            case 40008:
                message = context.getResources().getString(ResourceUtils2.getStringId("ulu_code_failure"));
                break;
        }
        return message;
    }

    /**
     * Same scheme as getChangeErrorMessage: 1, 30100 and 40302 share ulu_bind_fail, 40005 maps to
     * ulu_user_regiested, and unlisted codes keep ulu_no_network.
     */
    public static String getBindErrorMessage(int errorCode, Context context) {
        String mesasge = context.getResources().getString(ResourceUtils2.getStringId("ulu_no_network"));
        switch (errorCode) {
            case 1:
            case 30100:
            case 40302:
                mesasge = context.getResources().getString(ResourceUtils2.getStringId("ulu_bind_fail"));
                break;
            case 40001:
                mesasge = context.getResources().getString(ResourceUtils2.getStringId("ulu_invalid_mail"));
                break;
            case 40004:
                mesasge = context.getResources().getString(ResourceUtils2.getStringId("ulu_code_err"));
                break;
            case 40005:
                mesasge = context.getResources().getString(ResourceUtils2.getStringId("ulu_user_regiested"));
                break;
            case 40008:
                mesasge = context.getResources().getString(ResourceUtils2.getStringId("ulu_code_failure"));
                break;
        }
        return mesasge;
    }

    /**
     * Read back by isEnterUserCenter, which defaults to false.
     */
    public static void setEnterUserCenter(boolean isEnterUserCenter) {
        ULUManager.getInstance().getULUPreference().putBoolean("isEnterUserCenter", isEnterUserCenter);
    }

    /**
     * Read back by isGoogleLogin under the 'googleLogin' key.
     */
    public static void setGoogleLogin(boolean isGoogleLogin) {
        ULUManager.getInstance().getULUPreference().putBoolean("googleLogin", isGoogleLogin);
    }

    /**
     * 1, 30100 and 40302 share ulu_login_failed, 40003 and 40006 share ulu_user_password_null,
     * 40305 gives ulu_account_locked, and every other code keeps ulu_no_network.
     */
    public static String getLoginErrorMessage(int errorCode, Context context) {
        String message = context.getResources().getString(ResourceUtils2.getStringId("ulu_no_network"));
        switch (errorCode) {
            case 1:
            case 30100:
            case 40302:
                message = context.getResources().getString(ResourceUtils2.getStringId("ulu_login_failed"));
                break;
            case 40001:
                message = context.getResources().getString(ResourceUtils2.getStringId("ulu_invalid_mail"));
                break;
            case 40003:
            case 40006:
                message = context.getResources().getString(ResourceUtils2.getStringId("ulu_user_password_null"));
                break;
            case 40305:
                message = context.getResources().getString(ResourceUtils2.getStringId("ulu_account_locked"));
                break;
        }
        return message;
    }

    /**
     * getAccountErrorMessage:发送验证码失败.
     */
    public static String getAccountErrorMessage(int errorCode, Context context) {
        String message = context.getResources().getString(ResourceUtils2.getStringId("ulu_no_network"));
        switch (errorCode) {
            // Code 1 has no body and falls through to the 30100 branch, so both give
            // ulu_send_failed.
            case 1:

            case 30100://发送邮件验证码失败
                message = context.getResources().getString(ResourceUtils2.getStringId("ulu_send_failed"));
                break;
            case 40001://错误邮箱格式
                message = context.getResources().getString(ResourceUtils2.getStringId("ulu_invalid_mail"));
                break;
            case 40002:
                message = context.getResources().getString(ResourceUtils2.getStringId("ulu_user_regiested"));
                break;
            case 40003:
                message = context.getResources().getString(ResourceUtils2.getStringId("ulu_no_account"));
                break;
            case 40007:
                message = context.getResources().getString(ResourceUtils2.getStringId("ulu_account_bind"));
                break;
            // Maps to the same ulu_no_network text used for unlisted codes, so 40300 reads the
            // same as an unknown code.
            case 40300:
                message = context.getResources().getString(ResourceUtils2.getStringId("ulu_no_network"));
                break;
        }
        return message;
    }

    /**
     * getCodeErrorMessage:获取验证码错误码.
     */
    public static String getCodeErrorMessage(int errorCode, Context context) {
        // Unlike the other mappers, this one starts from "" and sets the ulu_no_network text in a
        // default branch. Code 40004 also shows a short Toast as a side effect, so this must be
        // called on a thread that can show a Toast, and callers that display the returned text as
        // well may show it twice.
        String message = "";
        switch (errorCode) {
            case 40004:
                message = context.getResources().getString(ResourceUtils2.getStringId("ulu_code_failure"));
                Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                toast.show();
                break;
            case 40009:

                message = context.getResources().getString(ResourceUtils2.getStringId("ulu_user_regiested"));
                break;
            case 40008:

                message = context.getResources().getString(ResourceUtils2.getStringId("ulu_code_failure"));
                break;
            case 40006:
            case 40003:
                message = context.getResources().getString(ResourceUtils2.getStringId("ulu_user_password_null"));
                break;
            case 40300:
                message = context.getResources().getString(ResourceUtils2.getStringId("ulu_not_resend_email"));
                break;
            case 40001://错误邮箱格式
                message = context.getResources().getString(ResourceUtils2.getStringId("ulu_invalid_mail"));
                break;
            case 40002:
                message = context.getResources().getString(ResourceUtils2.getStringId("ulu_user_regiested"));

                break;
            default:
                message = context.getResources().getString(ResourceUtils2.getStringId("ulu_no_network"));
                break;
        }
        return message;

    }

    /**
     * Only 1, 30100 and 40003 give ulu_getinfo_failed; every other code yields ulu_no_network.
     */
    public static String getInfoErrorMessage(int errorCode, Context context) {
        String message = context.getResources().getString(ResourceUtils2.getStringId("ulu_no_network"));
        switch (errorCode) {
            case 1:
            case 30100:
            case 40003:
                message = context.getResources().getString(ResourceUtils2.getStringId("ulu_getinfo_failed"));
                break;
        }
        return message;
    }

    /**
     * 1, 30100 and 30200 give ulu_init_failed; any other code yields ulu_no_network.
     */
    public static String getInitErrorMessage(int errorCode, Context context) {
        String message = context.getResources().getString(ResourceUtils2.getStringId("ulu_no_network"));
        switch (errorCode) {
            case 1:
            case 30100:
            case 30200:
                message = context.getResources().getString(ResourceUtils2.getStringId("ulu_init_failed"));
                break;
        }
        return message;
    }

    /**
     * parseUserFromJson:解析JSON.
     */
    public static ULUUser parseUserFromJson(int code, JSONObject body) throws JSONException {
        // Needs a nested 'data' object, or getJSONObject throws JSONException before anything is
        // stored. Inside it, 'token', 'uid' and 'isRegister' are read through JsonUtils with the
        // defaults "", "" and false. The values read are then persisted with setUid and
        // setAccessToken, replacing the earlier stored ones.
        ULUUser user = new ULUUser();
        JSONObject jsonObject = body.getJSONObject("data");
        String accessToken = JsonUtils.getStringOrDefault(jsonObject, "token", "");
        String uid = JsonUtils.getStringOrDefault(jsonObject, "uid", "");
        boolean isRegister = JsonUtils.getBooleanOrDefault(jsonObject, "isRegister", false);
        user.setRegister(isRegister);
        user.setToken(accessToken);
        user.setUid(uid);
        UluHelper.setUid(uid);
        UluHelper.setAccessToken(accessToken);
        return user;
    }

    /**
     * Clears the decor view's padding so no inset is added inside the chosen width, then sets the
     * width to layoutWidth scaled by DialogUtils.widthRatio. intValue drops the fraction, so a
     * product of 300.7 becomes 300; the height is left as it was.
     */
    public static void setDialogWidth(Dialog dialog, Activity activity, int layoutWidth) {
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        Double doubleValue = new Double(layoutWidth * DialogUtils.widthRatio);
        params.width = doubleValue.intValue();
        dialog.getWindow().setAttributes(params);


    }

    /**
     * adjustDialogSize adjust dialog's size to fit any screen.
     */
    public static void adjustDialogSize(Dialog dialog, Activity activity, int layoutHeight, int layoutWidth) {
        // Scales both sides by the DialogUtils ratios and drops the fractions, as setDialogWidth
        // does for width. The ulu_tob_bg background is set only from API 16, because
        // View.setBackground does not exist before it; older devices keep the default decor
        // background.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            window.getDecorView().setBackground(activity.getResources().getDrawable(ResourceUtils2.getDrawableId("ulu_tob_bg")));
        }
        Double doubleValue = new Double(layoutWidth * DialogUtils.widthRatio);
        int width = doubleValue.intValue();
        Double doubleValue2 = new Double(layoutHeight * DialogUtils.heightRatio);
        params.width = width;
        params.height = doubleValue2.intValue();
        dialog.getWindow().setAttributes(params);
    }

    /**
     * 1, 30100, 40003 and 40302 share ulu_rmbind_fail, while 40012 and 40306 have their own texts;
     * the rest get ulu_no_network.
     */
    public static String getUnbindErrorMessage(int errorCode, Context context) {
        String errorMsg = context.getResources().getString(ResourceUtils2.getStringId("ulu_no_network"));
        switch (errorCode) {
            case 1:
            case 30100:
            case 40003:
            case 40302:
                errorMsg = context.getResources().getString(ResourceUtils2.getStringId("ulu_rmbind_fail"));
                break;
            case 40012:
                errorMsg = context.getResources().getString(ResourceUtils2.getStringId("ulu_last_one_binder"));
                break;
            case 40306:
                errorMsg = context.getResources().getString(ResourceUtils2.getStringId("ulu_account_diff"));
                break;
        }
        return errorMsg;
    }

    /**
     * Reads the 'accessId' key that setAccessId writes.
     */
    public static String getAccessId() {
        return ULUManager.getInstance().getULUPreference().getString("accessId");
    }

    /**
     * 1 and 30100 share ulu_regist_failed, while 40001, 40009, 40004 and 40008 have specific
     * texts; everything else gets ulu_no_network.
     */
    public static String getRegisterErrorMessage(int errorCode, Context context) {
        String errorMsg = context.getResources().getString(ResourceUtils2.getStringId("ulu_no_network"));
        switch (errorCode) {
            case 1:
            case 30100:
                errorMsg = context.getResources().getString(ResourceUtils2.getStringId("ulu_regist_failed"));
                break;
            case 40001:
                errorMsg = context.getResources().getString(ResourceUtils2.getStringId("ulu_invalid_mail"));
                break;
            case 40009:
                errorMsg = context.getResources().getString(ResourceUtils2.getStringId("ulu_user_regiested"));
                break;
            case 40004:
                errorMsg = context.getResources().getString(ResourceUtils2.getStringId("ulu_code_err"));
                break;
            case 40008:
                errorMsg = context.getResources().getString(ResourceUtils2.getStringId("ulu_code_failure"));
                break;
        }
        return errorMsg;
    }

    /**
     * Read back by isFacebookLogin, which defaults to false when nothing is stored.
     */
    public static void setFacebookLogin(boolean isFacebookLogin) {
        ULUManager.getInstance().getULUPreference().putBoolean("facebookLogin", isFacebookLogin);
    }

    public static boolean isFacebookLogin() {
        return ULUManager.getInstance().getULUPreference().getBoolean("facebookLogin", false);
    }

    /**
     * Returns "" when no network is active or connected, or when its type is not mobile, ethernet
     * or Wi-Fi. Exceptions are printed and keep whatever address was found before them, so a
     * failure partway through the interface scan can still return an address.
     */
    public static String getIpAddress(Context context) {
        String ip = "";
        try {
            ConnectivityManager connnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connnManager.getActiveNetworkInfo();
            if (activeNetInfo == null || !activeNetInfo.isConnected()) {
                ip = "";
            }
            // 判断网络类型
            else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE || activeNetInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                // mobile or ethernet network: take the last non-loopback IPv4 address of the network interfaces
                try {
                    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                        NetworkInterface networkInfo = en.nextElement();
                        for (Enumeration<InetAddress> enumIpAddr = networkInfo.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                                ip = inetAddress.getHostAddress();
                            }
                        }
                    }
                } catch (Exception se) {
                    se.printStackTrace();
                }
            } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                // Wi-Fi network
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // 获取 Wifi 连接信息
                WifiInfo wifiinfo = wifiManager.getConnectionInfo();
                int ipAddress = wifiinfo.getIpAddress();
                ip = intToIp(ipAddress);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // TextUtils.isEmpty also treats null as empty, so this method never returns null.
        if (!TextUtils.isEmpty(ip))
            return ip;
        return "";
    }

    /**
     * One table for every code the specific mappers use except 40005. Because it has no operation
     * context, 1, 30100 and 30200 always give ulu_init_failed and 40302 gives ulu_login_failed;
     * unlisted codes keep ulu_no_network.
     */
    public static String getGeneralErrorMessage(int errorCode, Context context) {
        String message = context.getResources().getString(ResourceUtils2.getStringId("ulu_no_network"));
        switch (errorCode) {
            case 1:
            case 30100:
            case 30200:
                message = context.getResources().getString(ResourceUtils2.getStringId("ulu_init_failed"));
                break;
            case 40001://错误邮箱格式
                message = context.getResources().getString(ResourceUtils2.getStringId("ulu_invalid_mail"));
                break;
            case 40002:
                message = context.getResources().getString(ResourceUtils2.getStringId("ulu_user_regiested"));
                break;
            case 40003://用户名或密码为空
                message = context.getResources().getString(ResourceUtils2.getStringId("ulu_user_password_null"));
                break;
            case 40004:
                message = context.getResources().getString(ResourceUtils2.getStringId("ulu_code_err"));
                break;
            case 40006:
                message = context.getResources().getString(ResourceUtils2.getStringId("ulu_user_password_null"));
                break;
            case 40007:
                message = context.getResources().getString(ResourceUtils2.getStringId("ulu_account_bind"));
                break;
            case 40008:
                message = context.getResources().getString(ResourceUtils2.getStringId("ulu_code_failure"));
                break;
            case 40009:
                message = context.getResources().getString(ResourceUtils2.getStringId("ulu_user_regiested"));
                break;
            case 40012:
                message = context.getResources().getString(ResourceUtils2.getStringId("ulu_last_one_binder"));
                break;
            case 40300:
                message = context.getResources().getString(ResourceUtils2.getStringId("ulu_not_resend_email"));
                break;
            case 40302:
                message = context.getResources().getString(ResourceUtils2.getStringId("ulu_login_failed"));
                break;
            case 40305:
                message = context.getResources().getString(ResourceUtils2.getStringId("ulu_account_locked"));
                break;
            case 40306:
                message = context.getResources().getString(ResourceUtils2.getStringId("ulu_account_diff"));
                break;
        }
        return message;

    }

    /**
     * Hashes getBytes() of the input with the default charset and emits 32 uppercase hex digits,
     * high nibble first. The unsigned shift acts on the sign-extended int: byte 0xA3 becomes
     * 0xFFFFFFA3, >>> 4 gives 0x0FFFFFFA, and & 0xf leaves 0xA, so 'A' and then '3' are written. A
     * null src or a missing MD5 provider is caught, and null is returned.
     */
    public static String md5Hex(String src) {
        char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        try {
            byte[] strTemp = src.getBytes();
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(strTemp);
            byte[] md = messageDigest.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                str[k++] = HEX_DIGITS[byte0 >>> 4 & 0xf];
                str[k++] = HEX_DIGITS[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Stores role.toString(), so getUluRole returns whatever that text is; a null role throws
     * NullPointerException before anything is written.
     */
    public static void setUluRole(ULURole role) {
         ULUManager.getInstance().getULUPreference().setString("uluRole",role.toString());
    }

    /**
     * Read back by isOld, which defaults to false when nothing is stored.
     */
    public static void setOld(final boolean isOld) {
        ULUManager.getInstance().getULUPreference().putBoolean("isOld",isOld);
    }
}
