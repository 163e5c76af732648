/*
 * Account screen that shows the app version, email and security status and starts binding,
 * unbinding and logout. onCreate finds the views, attaches click listeners and then requests user
 * info through FetchUserInfoTask; a later login notification requests it again. While open, the
 * activity registers itself with ULUManager and sets the user center flag in UluHelper, and
 * onDestroy clears both. Listeners and tasks in the package read and change its binding state,
 * bind type, response and result code through the static accessors at the end.
 */
package com.mitetor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.mitetor.Bean.ULUUser;
import com.mitetor.ULUManager;
import com.mitetor.uluinterface.ActionCallback;
import com.mitetor.uluinterface.ULUListener;
import com.mitetor.utils.ResourceUtils2;
import com.mitetor.utils.UluHelper;
import com.mitetor.view.FullScreenDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterActivity extends Activity implements ULUListener {
    public String tag = UserCenterActivity.class.getSimpleName();
    // 绑定邮箱
    public TextView bindMailText;
    // 通过facebook绑定账号
    public TextView facebookBindText;
    // google绑定
    public TextView googleBindText;
    // 解绑的mode
    public int UNBIND_MODE_EMAIL = 2;
    public int UNBIND_MODE_FACEBOOK = 0x10;
    public int UNBIND_MODE_GOOGLE = 0x20;

    /**
     * Register type read once in initViews; only a value of 1 can lead to the guest status text.
     */
    public int loginType;
    // 展示用户信息
    public JSONObject response;
    public int resultCode;
    public TextView versionText;
    public TextView emailText;
    public TextView userStatusText;
    /**
     * binding chooses the bind or unbind message in showToast; bindLoginType is copied into the
     * loginType field of buildAccountParams, so it must be set before that runs.
     */
    public boolean binding;
    public int bindLoginType;

    public FullScreenDialog progressDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(ResourceUtils2.getLayoutId("ulu_user_center"));

        // 初始化
        initViews();
        //绑定各控件监听器
        bindClickListeners();
        //更新用户信息
        fetchUserInfo();
    }

    // 初始化一些数据
    private void initViews() {
        loginType = UluHelper.getRegisterType();
        UluHelper.setEnterUserCenter(true);
        ULUManager.getInstance().setUserCenterDialog(this);
        // The progress dialog comes from ULUManager rather than being created here.
        progressDialog = ULUManager.getInstance().getProgressDialogUsercenter();
        versionText = findViewById(ResourceUtils2.getIdId("ulu_version"));
        // 客户端版本号
        versionText.setText(UluHelper.getAppVersion(UserCenterActivity.this,true));
        // 邮箱号
        emailText = findViewById(ResourceUtils2.getIdId("tv_email"));
        //绑定邮箱号
        bindMailText = findViewById(ResourceUtils2.getIdId("tv_bind_mail"));
        //绑定
        facebookBindText=findViewById(ResourceUtils2.getIdId("tv_go_binder_facebook"));
        //绑定google
        googleBindText=findViewById(ResourceUtils2.getIdId("tv_go_binder_google"));
        // 用户安全状态
        userStatusText = findViewById(ResourceUtils2.getIdId("user_satue"));
    }

    /**
     * 绑定事件响应
     */
    private void bindClickListeners() {
        // 监听邮箱点击
        bindMailText.setOnClickListener(new BindMailClickListener(this));

        // 返回游戏主界面
        findViewById(ResourceUtils2.getIdId("iv_back")).setOnClickListener(new FinishClickListener(this));

        findViewById(ResourceUtils2.getIdId("iv_back")).setOnClickListener(new BackClickListener(this));


        // 退出登录
        findViewById(ResourceUtils2.getIdId("tv_logout")).setOnClickListener(new LogoutClickListener(this));


        facebookBindText.setOnClickListener(new FacebookBindClickListener(this));
        googleBindText.setOnClickListener(new GoogleBindClickListener(this));
    }

    // 组装当前账号的登录信息
    private String buildAccountParams() {
        // org.json drops a key whose value is null, so a missing token or third-party id simply
        // leaves that key out.
        String token = UluHelper.getAccessToken();
        String gameId = UluHelper.getClientId();
        // The bind type is sent as a string, e.g. 16 becomes "16".
        String bindType = "" + bindLoginType;
        String accessId = UluHelper.getAccessId();
        String accessToken = UluHelper.getThirdAccessToken();
        JSONObject accountObj = new JSONObject();
        try {
            accountObj.put("token", token);
            accountObj.put("loginType", bindType);
            accountObj.put("accessId", accessId);
            accountObj.put("accessToken", accessToken);
            accountObj.put("gameId", gameId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The catch only logs; whatever keys were already added are still returned.
        return accountObj.toString();
    }

    /**
     * 执行绑定请求
     */
    public void runRequest(String body) {
        new BindAccountTask(this).execute(body);
    }

    /**
     * 更新用户的信息
     */
    private void fetchUserInfo() {
        // Sends the game id and login token as a JSON body; a null token omits its key, as in
        // buildAccountParams.
        JSONObject uluObj = new JSONObject();
        // 获取游戏id
        String gameId = UluHelper.getClientId();
        // 获取登陆时的token
        String token = UluHelper.getAccessToken();
        try {
            uluObj.put("gameId", gameId);
            uluObj.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new FetchUserInfoTask(this).execute(uluObj.toString());
    }


    @Override
    public void onInitSuccess() {
    }

    @Override
    public void onInitFail(String msg) {
    }

    @Override
    public void onLoginSuccess(ULUUser user) {
        // Runs when this activity is notified of a login; it refreshes the shown user info.
        fetchUserInfo();
    }

    @Override
    public void onLoginFail(String msg) {
    }

    @Override
    public void onLogoutSuccess() {
    }

    @Override
    public void onLogoutFail(String msg) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // 展示弹出确认框
    public void showUnbindConfirm(final ActionCallback confirmCallback) {
        // The positive button runs confirmCallback through ConfirmDialogClickListener, the
        // negative one only dismisses; labels and message come from string resource ids.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(ResourceUtils2.getStringId("ulu_yes"), new ConfirmDialogClickListener(this, confirmCallback));
        builder.setNegativeButton(ResourceUtils2.getStringId("ulu_canel"), new DismissDialogListener(this));
        builder.setMessage(ResourceUtils2.getStringId("ulu_unbinder_tittle"));
        builder.show();
    }

    // 修改用户安全状态文本
    private void updateUserStatusText(int state) {
        // Three outcomes: loginType other than 1 shows the safe text; loginType 1 with state 0
        // shows guest/not-safe; loginType 1 with any other state leaves the text as it was.
        if(loginType != 1) {
            userStatusText.setText(getResources().getString(ResourceUtils2.getStringId("ulu_safe")));
        }else if(state == 0){
            userStatusText.setText( getResources().getString(ResourceUtils2.getStringId("ulu_guest"))+ "/" +getResources().getString(ResourceUtils2.getStringId("ulu_no_safe")));
        }
    }

    // 显示toast提示信息
    private void showToast(int bindResId, int unbindResId) {
        // binding picks which of the two resource ids is shown, e.g. true shows bindResId.
        if(binding) {
            Toast.makeText(this, getString(bindResId), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(unbindResId), Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so flows ULUManager starts from this screen get their responses.
        ULUManager.getInstance().ULUOnActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        UluHelper.setEnterUserCenter(false);
        ULUManager.getInstance().destoryUserCenterDialog();
    }

    /**
     * Static accessors for the listeners and tasks in this package.
     */
    public static String getTag(UserCenterActivity a) {
        return a.tag;
    }

    public static TextView getFacebookBindText(UserCenterActivity a) {
        return a.facebookBindText;
    }

    public static TextView getGoogleBindText(UserCenterActivity a) {
        return a.googleBindText;
    }

    /**
     * Must be called before getAccountParams, whose loginType field is read from this value.
     */
    public static void setBindLoginType(UserCenterActivity a, int bindLoginType) {
        a.bindLoginType = bindLoginType;
    }

    public static boolean isBinding(UserCenterActivity a) {
        return a.binding;
    }

    public static void setBinding(UserCenterActivity a, boolean binding) {
        a.binding = binding;
    }

    public static FullScreenDialog getProgressDialog(UserCenterActivity a) {
        return a.progressDialog;
    }

    public static JSONObject getResponse(UserCenterActivity a) {
        return a.response;
    }

    public static void setResponse(UserCenterActivity a, JSONObject response) {
        a.response = response;
    }

    public static int getResultCode(UserCenterActivity a) {
        return a.resultCode;
    }

    public static void setResultCode(UserCenterActivity a, int resultCode) {
        a.resultCode = resultCode;
    }

    /**
     * Builds a fresh JSON string on each call from the currently stored tokens and bindLoginType.
     */
    public static String getAccountParams(UserCenterActivity a) {
        return a.buildAccountParams();
    }

    public static void showToastMessage(UserCenterActivity a, int bindResId, int unbindResId) {
        a.showToast(bindResId, unbindResId);
    }

    public static void refreshUserInfo(UserCenterActivity a) {
        a.fetchUserInfo();
    }

    public static void updateUserStatus(UserCenterActivity a, int state) {
        a.updateUserStatusText(state);
    }
}
