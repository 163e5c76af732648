/*
 * Builds and shows the dialog that collects a user name, either for resetting a password (mode 0)
 * or for binding a mail address (mode 1). It also holds the state that its helper classes share.
 * The close and submit buttons get listeners that receive this presenter and the mode, and those
 * listeners and the async tasks read and write the fields through the static accessors.
 * sendBindMailCode and sendForgetPasswordCode each start a fresh task with the given request body,
 * and that task stores the reply and its code here. As a LoginActionListener, it reopens the
 * forget-password dialog through ULUManager.
 */
package com.mitetor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitetor.ULUManager;
import com.mitetor.uluinterface.LoginActionListener;
import com.mitetor.uluinterface.ULUListener;
import com.mitetor.utils.DialogUtils;
import com.mitetor.utils.ResourceUtils2;
import com.mitetor.view.FullScreenDialog;

import org.json.JSONObject;

/**
 * Dialog presenter that drives forgot-password flows.
 */
public class ForgetPasswordPresenter implements LoginActionListener {

    /**
     * Read by BindMailCodeTask when it opens the find-password dialog. Only setUserName writes it.
     */
    public String userName;

    public AlertDialog dialog;
    public Activity activity;
    // 加载进度条
    public FullScreenDialog loadingDialog;

    public EditText userNameInput;

    /**
     * response and code hold the last reply parsed by a task, and each new reply overwrites them.
     */
    public JSONObject response;
    public int code;
    public ULUListener listener;

    // 0:忘记密码 1:绑定邮箱
    public int mode = 0;

    public String pendingValue;

    /**
     * Creates the presenter.
     *
     * @param activity owner activity
     * @param loadingDialog loading dialog
     */
    public ForgetPasswordPresenter(Activity activity, FullScreenDialog loadingDialog) {
        this.activity = activity;
        this.loadingDialog = loadingDialog;
    }

    /**
     * Sets the active alert dialog.
     *
     * @param dialog alert dialog to show
     */
    public void setDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Shows the forgot password dialog for the given mode.
     *
     * @param listener callback listener
     * @param mode operation mode
     */
    public void showForgetPasswordDialog(ULUListener listener, int mode) {
        // Mode and listener are stored before the dialog is built, because the tasks and
        // onForgotPassword later read them from these fields.
        this.mode = mode;
        this.listener = listener;
        // 忘记密码
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // 自定义布局使用组件+
        LayoutInflater inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(ResourceUtils2.getLayoutId("ulu_forget_password"),null);

        ImageView closeButton = v.findViewById(ResourceUtils2.getIdId("iv_dialog_close"));
        TextView commitButton = v.findViewById(ResourceUtils2.getIdId("tv_commit"));

        TextView titleView = v.findViewById(ResourceUtils2.getIdId("tv_dialogTitle"));

        userNameInput = v.findViewById(ResourceUtils2.getIdId("editUserName"));
        // Only mode 1 changes the title. Every other value keeps the title from the layout.
        if (this.mode == 1){
            titleView.setText(ResourceUtils2.getStringId("ulu_bing_email"));
        }
        builder.setView(v);
        // Each call builds a new dialog and replaces the field, so getDialog returns the most
        // recent one.
        dialog = builder.create();
        // 不允许用户点击空白区域关闭对话框
        dialog.setCanceledOnTouchOutside(false);
        // 不允许用户按返回关闭对话框
        dialog.setCancelable(false);
        dialog.show();

        DialogUtils.setDialogWidth(dialog,activity,335);

        // Both listeners get this presenter plus the mode passed to this call.
        closeButton.setOnClickListener(new DismissLoginClickListener(ForgetPasswordPresenter.this,mode));
        commitButton.setOnClickListener(new SubmitMailClickListener(ForgetPasswordPresenter.this,mode));
    }

    public void sendBindMailCode(String data) {
        // A new task is created per call, because an AsyncTask instance can be executed only once.
        new BindMailCodeTask(this).execute(data);
    }

    public void sendForgetPasswordCode(String data) {
        new ForgetPasswordCodeTask(this).execute(data);
    }

    public static String getUserName(ForgetPasswordPresenter presenter) {
        return presenter.userName;
    }

    /**
     * Returns the stored value so a caller can assign and use it in one expression.
     */
    public static String setUserName(ForgetPasswordPresenter presenter, String userName) {
        presenter.userName = userName;
        return userName;
    }

    public static EditText getUserNameInput(ForgetPasswordPresenter presenter) {
        return presenter.userNameInput;
    }

    public static Activity getActivity(ForgetPasswordPresenter presenter) {
        return presenter.activity;
    }

    public static FullScreenDialog getLoadingDialog(ForgetPasswordPresenter presenter) {
        return presenter.loadingDialog;
    }

    public static int getCode(ForgetPasswordPresenter presenter) {
        return presenter.code;
    }

    public static int setCode(ForgetPasswordPresenter presenter, int code) {
        presenter.code = code;
        return code;
    }

    public static JSONObject getResponse(ForgetPasswordPresenter presenter) {
        return presenter.response;
    }

    public static JSONObject setResponse(ForgetPasswordPresenter presenter, JSONObject response) {
        presenter.response = response;
        return response;
    }

    public static ULUListener getListener(ForgetPasswordPresenter presenter) {
        return presenter.listener;
    }

    public static int getMode(ForgetPasswordPresenter presenter) {
        return presenter.mode;
    }

    @Override
    public boolean canGoBack() {
        // Always false. As a result, PromptDialog keeps its checkbox visible for this callback,
        // and PromptContinueListener writes the bind flag.
        return false;
    }

    @Override
    public void onForgotPassword() {
        // Goes through ULUManager's forget-password instance with the stored listener and mode,
        // and that instance need not be this object.
        ULUManager.getInstance().getmForgetPassword().showForgetPasswordDialog(listener,mode);
    }

    @Override
    public void onCancel() {

    }

    public static AlertDialog getDialog(ForgetPasswordPresenter presenter) {
        return presenter.dialog;
    }
}
