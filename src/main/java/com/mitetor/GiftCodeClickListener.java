/*
 * Click handler for the gift code form: it trims the input and either hands it to
 * sdk.giftPackHelper.submitGiftCode or shows a prompt toast centered on the screen.
 */
package com.mitetor;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mitetor.ui.ToastHelper;
import com.mitetor.utils.ResourceUtils2;

public class GiftCodeClickListener implements View.OnClickListener {
    public final SdkBase sdk;
    public final EditText codeInput;
    public final Activity activity;

    public GiftCodeClickListener(SdkBase sdk, EditText codeInput, Activity activity) {
        this.sdk = sdk;
        this.codeInput = codeInput;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        String code = codeInput.getText().toString().trim();
        // Whitespace-only input trims to empty and takes this branch. The toast is kept in
        // sdk.pendingHelper, and nothing is submitted.
        if (code.equals("") || code.isEmpty()) {
            sdk.pendingHelper = ToastHelper.makeText(activity, activity.getString(ResourceUtils2.getStringId("ulu_giftcode_input")), Toast.LENGTH_SHORT);
            sdk.pendingHelper.setGravity(Gravity.CENTER, 0, 0);
            sdk.pendingHelper.show();
            return;
        }
        sdk.giftPackHelper.submitGiftCode(code);
    }
}
