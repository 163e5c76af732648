package com.mitetor.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.mitetor.utils.ResourceUtils2;

/**
 * 修改密码 screen (layout ulu_change_password); its back button (iv_back) closes it. The flow itself runs
 * in the dialogs ForgetPasswordPresenter and FindPasswordDialog (mode 0).
 */
public class ChangePasswordActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(ResourceUtils2.getLayoutId("ulu_change_password"));
        findViewById(ResourceUtils2.getIdId("iv_back")).setOnClickListener(new ChangePasswordCloseListener(this));
    }
}
