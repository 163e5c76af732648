package com.mitetor.utils;

import com.mitetor.ULUManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The SDK's only way to its backend: blocking JSON posts, run off the main thread by the callers.
 */
public class HttpUtils {

    // Init URL of the production backend (not held here, so a host that never resolves). A
    // non-empty string resource "sandbox_new_init_config_url" replaces it (HttpRequestRunnable).
    public static String configUrl = "https://config.invalid/sdk/init";
    // apiUrl from the init reply; every path below is joined to it. Empty until init succeeds.
    public static String baseUrl = "";
    // Web pages from the init reply: userCenterUrl, policyUrl, communityUrl, questionUrl.
    // WebviewActivity tests url.contains(...) on them, so they are never null or empty.
    public static String userCenterUrl = "https://web.invalid/userCenter";
    public static String policyUrl = "https://web.invalid/policy";
    public static String communityUrl = "https://web.invalid/community";
    public static String questionUrl = "https://web.invalid/question";
    // OneStore license key, from the string resource onestor_pay_key / onestore_pay_key.
    public static String stagedSession = "";

    // Account
    public static final String loginPath = "/user/login";
    public static final String autoLoginPath = "/user/autoLogin";
    public static final String logoutPath = "/user/logout";
    public static final String registerPath = "/user/register";
    public static final String sendBindCaptchaPath = "/user/sendBindCaptcha";
    public static final String sendForgetPwdCaptchaPath = "/user/sendForgetPwdCaptcha";
    public static final String bindingPath = "/user/bindMail";
    public static final String resetPasswordPath = "/user/resetPassword";
    public static final String bindingAltPath = "/user/bindThird";
    public static final String unBindPath = "/user/unbindThird";
    public static final String userInfoPath = "/user/info";
    // Game services
    public static final String giftExchangePath = "/gift/exchange";
    public static final String logAddPath = "/log/add";
    public static final String allBannersPath = "/banner/all";
    // Products and orders
    public static final String productListPath = "/product/list";
    public static final String productListV2Path = "/product/listV2";
    public static final String applyPath = "/order/apply";
    public static final String applyByUnitePath = "/order/applyByUnite";
    // Payment channels
    public static final String googlePayPath = "/pay/google/verify";
    public static final String oneStorePayPath = "/pay/oneStore/verify";
    public static final String samsungPayPath = "/pay/samsung/verify";
    public static final String myCardAuthCodePath = "/pay/myCard/authCode";
    public static final String myCardPayPath = "/pay/myCard/confirm";
    public static final String gashAuthCodePath = "/pay/gash/authCode";
    public static final String gashPayPath = "/pay/gash/confirm";
    public static final String codaPayTxnIdPath = "/pay/coda/txnId";
    public static final String uniPinUrlPath = "/pay/uniPin/url";
    public static final String uniPinPayPath = "/pay/uniPin/result";
    public static final String paymentUrlPath = "/pay/razer/url";
    public static final String gamesBerryPayUrlPath = "/pay/gamesBerry/url";
    public static final String p99PayUrlPath = "/pay/p99/url";
    public static final String p99PayPath = "/pay/p99/result";

    /**
     * Posts the JSON body and returns the reply body, or "" on any failure (no network, a null
     * path, a status other than 200). An absolute URL is used as it is, a path is joined to
     * baseUrl. The flag is false at every call and changes nothing.
     */
    public static String sendJsonPost(String json, String urlOrPath, boolean flag) {
        HttpURLConnection conn = null;
        try {
            String url = urlOrPath.startsWith("http://") || urlOrPath.startsWith("https://")
                    ? urlOrPath : baseUrl + urlOrPath;
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The account's token goes in a header once the SDK holds one: auto-login and logout
            // carry only the game id in their bodies.
            if (ULUManager.getInstance().getULUPreference() != null) {
                conn.setRequestProperty("token", UluHelper.getAccessToken());
            }
            OutputStream out = conn.getOutputStream();
            out.write(json.getBytes(StandardCharsets.UTF_8));
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static String post(String json, String path) {
        return sendJsonPost(json, path, false);
    }
}
