/*
 * Decides, once the activity is ready, whether the user must accept the protocol first. If no
 * check is needed, or protocol version 1 is already recorded, it goes straight to the login
 * dialog. Otherwise it builds a notice dialog whose checkbox, policy link and agree button are
 * wired to the three listeners of this package.
 */
package com.mitetor;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mitetor.uluinterface.ActivityReadyListener;
import com.mitetor.utils.ResourceUtils2;
import com.mitetor.utils.UluHelper;

public class ProtocolDialogHandler implements ActivityReadyListener {
    public final SdkBase sdk;
    public final boolean needProtocolCheck;

    public ProtocolDialogHandler(SdkBase sdk, boolean needProtocolCheck) {
        this.sdk = sdk;
        this.needProtocolCheck = needProtocolCheck;
    }

    @Override // com.mitetor.uluinterface.ActivityReadyListener
    public void onActivityReady(Activity activity) {
        if (this.needProtocolCheck) {
            if (UluHelper.getHasReadProtocolVersion() == 1) {
                this.sdk.displayLoginDialogInit(activity);
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // Because the dialog is not cancelable, back presses and outside taps cannot close it;
            // only AgreeClickListener dismisses it, once the box is ticked.
            builder.setCancelable(false);
            View baseView = View.inflate(activity, ResourceUtils2.getLayoutId("ulu_dialog_protocol_notice"), null);
            ((CheckBox) baseView.findViewById(ResourceUtils2.getIdId("cb_has_read"))).setOnCheckedChangeListener(new ProtocolCheckListener(this));
            ((TextView) baseView.findViewById(ResourceUtils2.getIdId("tv_protocol_web"))).setOnClickListener(new PolicyClickListener(this, activity));
            ((Button) baseView.findViewById(ResourceUtils2.getIdId("btn_commit_protocol"))).setOnClickListener(new AgreeClickListener(this, activity));
            builder.setView(baseView);
            // Stored on the SDK so AgreeClickListener can dismiss it later.
            this.sdk.alertDialog = builder.create();
            this.sdk.alertDialog.show();
            return;
        }
        this.sdk.displayLoginDialogInit(activity);
    }
}
