/*
 * Runs the SDK's account sign-in and sign-out. login builds a JSON request body for the chosen
 * login type and hands it to LoginTask. The Google and Facebook flows first gather a third-party
 * user id and token, which putTokenParams later sends for types 4 and 3. Activity results must be
 * forwarded to onActivityResult, which routes them to Google or Facebook handling by request code.
 * Results go to either listener or userCenterListener, chosen by UluHelper.isEnterUserCenter() at
 * the moment of notifying. Package tasks and callbacks reach the private state through the static
 * accessors at the end.
 */
package com.mitetor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.mitetor.Bean.ULUUser;
import com.mitetor.ULUManager;
import com.mitetor.uluinterface.LoginActionListener;
import com.mitetor.uluinterface.ULUListener;
import com.mitetor.utils.Logger;
import com.mitetor.utils.ResourceUtils2;
import com.mitetor.utils.UluHelper;
import com.mitetor.view.FullScreenDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialLoginManager implements LoginActionListener {

    /**
     * Closed by dismissDialog; package tasks read it through getProgressDialog.
     */
    public FullScreenDialog progressDialog;
    public Activity activity;

    /**
     * JSON text built by login and passed to LoginTask by submitRequest.
     */
    public String requestBody;

    public String email = "";
    public String password = "";
    /**
     * Written by tasks through setResultCode; the Google failure paths use it to pick the toast
     * text, and it stays 0 until something sets it.
     */
    public int resultCode;
    /**
     * Login kinds handled by login: -1 and 0 send only gameId, 1 sends its type with gameId, 2 is
     * mail and password, 3 is Facebook and 4 is Google, both carrying a token.
     */
    public int loginType;

    public GoogleSignInClient googleSignInClient;
    public CallbackManager callbackManager;

    public ULUListener listener;
    /**
     * Holds the listener used while the user center is entered; the plain listener serves every
     * other case.
     */
    public ULUListener userCenterListener;
    public Dialog loadingDialog;
    public JSONObject loginData;
    /**
     * Third-party account id and token, filled in by handleFacebookToken or handleGoogleResult and
     * read by putTokenParams.
     */
    public String userId, accessToken;

    /**
     * activity must be assigned before initGoogleSignIn runs, because that method reads a string
     * resource through it.
     */
    public SocialLoginManager(FullScreenDialog progressDialog, Activity activity) {
        this.progressDialog = progressDialog;
        this.activity = activity;
        initGoogleSignIn();
    }

    /**
     * A null userId or accessToken leaves that key out, because org.json's put with a null value
     * removes the mapping.
     */
    public void putTokenParams(JSONObject parmas) throws JSONException {
        UluHelper.setRegisterType(loginType);
        parmas.put("loginType", loginType);
        parmas.put("accessId", userId);
        parmas.put("gameId", UluHelper.getClientId());
        parmas.put("accessToken", accessToken);
    }

    /**
     * Replaces the stored listener, signs out of the provider recorded as the register type,
     * clears the stored tokens and uid, and then reports success without waiting for the provider.
     */
    public void logout(ULUListener listener) {
        this.listener = listener;
        // 3 = Facebook, 4 = Google
        if (UluHelper.getRegisterType() == 3) {
            LoginManager.getInstance().logOut();
        } else if (UluHelper.getRegisterType() == 4) {
            signOutGoogle();
        }
        // The reset comes after the provider check, because that check reads this same stored
        // type.
        UluHelper.setRegisterType(-1);
        UluHelper.setAccessToken("");
        UluHelper.setVerifyToken("");
        UluHelper.setUid("");
        this.listener.onLogoutSuccess();
        ULUManager.getInstance().getInitParam(UluHelper.getClientId(), UluHelper.getGaid(), false);
    }

    public void signOutGoogle() {
        // signOut returns a Task that is not awaited. The client is null if initGoogleSignIn
        // returned early or failed.
        googleSignInClient.signOut();
    }

    /**
     * When Google login is disabled, this returns before creating either the Google client or the
     * Facebook callbackManager. Both the Facebook flow and the Facebook branch of onActivityResult
     * depend on that manager. Any exception is printed, and the fields stay unset.
     */
    public void initGoogleSignIn() {
        if (!UluHelper.isGoogleLogin()) return;

        try {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).
                    requestIdToken(activity.getString(ResourceUtils2.getStringId("google_login_web_client_id"))).
                    requestEmail().build();

            googleSignInClient = GoogleSignIn.getClient(activity, gso);
            callbackManager = CallbackManager.Factory.create();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void submitRequest() {
        // Passes this so the task can read and update state through the static accessors.
        new LoginTask(this).execute(requestBody);
    }

    /**
     * A JSONException is only printed, so whatever params holds at that point is still sent.
     */
    public void login(ULUListener listener, int type, String mail, String pass, Dialog loadingDialog) {
        this.loadingDialog = loadingDialog;
        this.listener = listener;
        loginType = type;

        JSONObject params = new JSONObject();
        try {
            // A type outside -1 to 4 matches no case, so the body sent is {}.
            switch (loginType) {
                // Types -1 and 0 send only gameId and leave the stored register type unchanged.
                case -1:
                    putGameId(params);
                    break;
                case 0:
                    putGameId(params);
                    break;
                case 1:
                    UluHelper.setRegisterType(loginType);
                    params.put("loginType", loginType);
                    params.put("gameId", UluHelper.getClientId());
                    break;
                case 2:
                    if (loginType == 2) {
                        UluHelper.setAccountPwd(mail + "&" + pass);
                        pass = UluHelper.md5Hex(pass);
                    }
                    UluHelper.setRegisterType(loginType);
                    params.put("loginType", loginType);
                    params.put("mail", mail);
                    params.put("password", pass);
                    params.put("gameId", UluHelper.getClientId());
                    break;
                case 3:
                    // Types 3 and 4 depend on userId and accessToken having been set by an earlier
                    // Facebook or Google sign-in.
                    putTokenParams(params);
                    break;
                case 4:
                    putTokenParams(params);
                    break;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestBody = params.toString();
        submitRequest();
    }

    /**
     * googleSignInClient must exist, so this needs Google login enabled at construction time.
     */
    public void startGoogleSignIn(ULUListener listener) {
        if (UluHelper.isEnterUserCenter()) {
            this.userCenterListener = listener;
        } else {
            this.listener = listener;
        }
        Intent signInIntent = googleSignInClient.getSignInIntent();
        // Request code 10000 is the value onActivityResult matches to route the result to
        // handleGoogleResult.
        activity.startActivityForResult(signInIntent, 10000);
    }

    @Override
    public void onForgotPassword() {
        ULUManager.getInstance().getmForgetPassword().showForgetPasswordDialog(listener, UluHelper.getRegisterType());
    }

    @Override
    public boolean canGoBack() {
        return false;
    }

    @Override
    public void onCancel() {

    }

    /**
     * The flag is read when the result arrives, not when the listener was stored, so a change in
     * between sends the result to the other slot. A null target drops the event.
     */
    private void notifyLoginSuccess(ULUUser user) {
        if (UluHelper.isEnterUserCenter()) {
            if (userCenterListener != null) {
                userCenterListener.onLoginSuccess(user);
            }
        } else {
            if (listener != null) {
                listener.onLoginSuccess(user);
            }
        }
    }

    private void notifyLoginFail(String error) {
        if (UluHelper.isEnterUserCenter()) {
            if (userCenterListener != null) {
                userCenterListener.onLoginFail(error);
            }
        } else {
            if (listener != null) {
                listener.onLoginFail(error);
            }
        }
    }

    public void putGameId(JSONObject params) throws JSONException {
        params.put("gameId", UluHelper.getClientId());
    }

    /**
     * Any unexpired current token is logged out first, so the Facebook login screen always runs
     * again. The result comes back through onActivityResult, then callbackManager, and then
     * FacebookLoginCallback.
     */
    public void loginWithFacebook(ULUListener listener) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        if (isLoggedIn) {
            LoginManager.getInstance().logOut();
        }
        LoginManager.getInstance().setLoginBehavior(
                LoginBehavior.NATIVE_WITH_FALLBACK);
        if (UluHelper.isEnterUserCenter()) {
            this.userCenterListener = listener;
        } else {
            this.listener = listener;
        }
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookLoginCallback(this));
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }

    /**
     * Saves the id and token both here and in UluHelper, then asks the Graph API for /me
     * asynchronously, with the reply going to FacebookProfileCallback.
     */
    public void handleFacebookToken(AccessToken token) {
        userId = token.getUserId();
        accessToken = token.getToken();
        UluHelper.setAccessId(userId);
        UluHelper.setThirdAccessToken(accessToken);
        GraphRequest request = GraphRequest.newMeRequest(token, new FacebookProfileCallback(this));
        request.executeAsync();
    }

    /**
     * Results with any other request code are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10000) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleResult(task);
        } else if (requestCode == 64206) {
            // Facebook login request code
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * getResult throws ApiException when sign-in failed or was cancelled, and that lands in the
     * catch below. In user-center mode success is reported straight away with uid and ID token,
     * and otherwise ULUManager.thirdLogin carries on.
     */
    private void handleGoogleResult(Task<GoogleSignInAccount> task) {
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            task.getException();
            if (account != null) {
                Logger.getInstance().error("account", "si:\n" + account.getEmail());
                String si = account.getEmail() + "---Email---\n" + account.getId() + "---Id---\n"
                        + account.getAccount().name
                        + "---name---\n" + account.getDisplayName() + "---Display----\n" + account.getPhotoUrl()
                        + "---PhotoUrl----\n" + account.getIdToken() + "---getIdToken----\n" + account.getGivenName()+"--Given---\n";
                userId = account.getId();
                accessToken = account.getIdToken();
                UluHelper.setAccessId(userId);
                UluHelper.setThirdAccessToken(accessToken);
                if (!UluHelper.isEnterUserCenter()) {
                    ULUManager.getInstance().thirdLogin();
                } else {
                    ULUUser user = new ULUUser();
                    user.setUid(userId);
                    user.setToken(accessToken);
                    notifyLoginSuccess(user);

                }
            } else {
                notifyLoginFail(UluHelper.getGeneralErrorMessage(0, activity));
                if (!UluHelper.isEnterUserCenter()) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("third_party", "google");
                    params.put("reason", "unknown");
                    ULUManager.getInstance().uluTrackEvent(null, "sdk_login_fail", params);
                    // The toast text depends on resultCode, which is whatever a task last stored,
                    // or 0.
                    Toast.makeText(activity, UluHelper.getLoginErrorMessage(resultCode, activity), Toast.LENGTH_SHORT).show();
                }
                Logger.getInstance().error("account", "si为空:\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().error("account", "si异常:\n");
            notifyLoginFail(UluHelper.getGeneralErrorMessage(0, activity));
            if (!UluHelper.isEnterUserCenter()) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("third_party", "google");
                params.put("reason", "exception");
                params.put("exception", e.getClass().getName());
                params.put("exception_message", e.getLocalizedMessage());
                StringBuilder stackTrace = new StringBuilder();

                for (StackTraceElement stackTraceElement : e.getStackTrace()) {
                    // The newline goes only between frames, so two frames A and B give A\nB with
                    // no trailing break.
                    if (stackTrace.length() != 0) {
                        stackTrace.append('\n');
                    }
                    stackTrace.append(stackTraceElement.toString());
                }
                params.put("stack_trace", stackTrace.toString());
                ULUManager.getInstance().uluTrackEvent(null, "sdk_login_fail", params);
                Toast.makeText(activity, UluHelper.getLoginErrorMessage(resultCode, activity), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Calls listener directly, not notifyLoginSuccess, so the user-center listener is never used
     * here, and listener must not be null.
     */
    public void completeLogin(ULUUser user) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", user.getUid());
        ULUManager.getInstance().uluTrackEvent(null, "sdk_login_complete", params);
        listener.onLoginSuccess(user);
    }

    public String getUserId() {
        return userId;
    }

    public void dismissDialog() {
        progressDialog.dismiss();
    }

    /**
     * Static accessors for the tasks and callbacks in this package.
     */
    public static int getLoginType(SocialLoginManager owner) {
        return owner.loginType;
    }

    public static FullScreenDialog getProgressDialog(SocialLoginManager owner) {
        return owner.progressDialog;
    }

    public static ULUListener getListener(SocialLoginManager owner) {
        return owner.listener;
    }

    public static Activity getActivity(SocialLoginManager owner) {
        return owner.activity;
    }

    public static Dialog getLoadingDialog(SocialLoginManager owner) {
        return owner.loadingDialog;
    }

    public static JSONObject getLoginData(SocialLoginManager owner) {
        return owner.loginData;
    }

    /**
     * Returns the value it stored so a caller can assign and use it in one expression;
     * setResultCode works the same way.
     */
    public static JSONObject setLoginData(SocialLoginManager owner, JSONObject loginData) {
        owner.loginData = loginData;
        return loginData;
    }

    public static int getResultCode(SocialLoginManager owner) {
        return owner.resultCode;
    }

    public static int setResultCode(SocialLoginManager owner, int resultCode) {
        owner.resultCode = resultCode;
        return resultCode;
    }

    public static String getUserId(SocialLoginManager owner) {
        return owner.userId;
    }

    public static String getAccessToken(SocialLoginManager owner) {
        return owner.accessToken;
    }

    /**
     * Gives package callbacks access to the private routing between listener and
     * userCenterListener.
     */
    public static void forwardLoginSuccess(SocialLoginManager owner, ULUUser user) {
        owner.notifyLoginSuccess(user);
    }

    public static void forwardLoginFail(SocialLoginManager owner, String error) {
        owner.notifyLoginFail(error);
    }
}
