package com.mitetor;

import android.view.View;

/**
 * One channel's icon in the pay chooser: closes the chooser, then pays through that channel.
 */
public class ChannelPayClickListener implements View.OnClickListener {
    public final SdkBase sdk;
    public final int channel;

    public ChannelPayClickListener(SdkBase sdk, int channel) {
        this.sdk = sdk;
        this.channel = channel;
    }

    @Override
    public void onClick(View view) {
        sdk.payChooseDialog.dismiss();
        ULUManager.getInstance().startpay(channel);
    }
}
