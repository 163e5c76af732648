/*
 * Opens the user agreement page in WebviewActivity, choosing the page by the language that
 * SignUtils.getLanguage returns. The en, ko and ja prefixes each get their own page under
 * policyUrl, and every other language gets the default page.
 */
package com.mitetor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.mitetor.ui.WebviewActivity;
import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.ResourceUtils2;
import com.mitetor.utils.SignUtils;

public class PolicyClickListener implements View.OnClickListener {
    public final ProtocolDialogHandler dialogHandler;
    public final Activity activity;

    public PolicyClickListener(ProtocolDialogHandler dialogHandler, Activity activity) {
        this.dialogHandler = dialogHandler;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        Intent intent = new Intent(this.activity, WebviewActivity.class);
        String lang = SignUtils.getLanguage(this.activity);
        // startsWith also matches regional forms, so a value such as en-US picks the English page.
        if (lang.startsWith("en")) {
            intent.putExtra("url", HttpUtils.policyUrl + "/policyen.html");
        } else if (lang.startsWith("ko")) {
            intent.putExtra("url", HttpUtils.policyUrl + "/policykr.html");
        } else if (lang.startsWith("ja")) {
            intent.putExtra("url", HttpUtils.policyUrl + "/policyjpn.html");
        } else {
            intent.putExtra("url", HttpUtils.policyUrl + "/policycn.html");
        }
        intent.putExtra("tittle", ResourceUtils2.getString(this.activity, "ulu_user_agreement"));
        // The intent is started from the SDK's activity; the activity passed to this listener is
        // used only to build the intent and read the language.
        this.dialogHandler.sdk.activity.startActivity(intent);
    }
}
