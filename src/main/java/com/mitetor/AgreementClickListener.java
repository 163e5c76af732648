package com.mitetor;

/**
 * User agreement link of the registration dialog: opens the same policy page as the protocol
 * notice's link, for the login activity.
 */
public class AgreementClickListener extends PolicyClickListener {

    public AgreementClickListener(SdkBase sdk) {
        // PolicyClickListener reaches the SDK through its dialog handler; no protocol check here.
        super(new ProtocolDialogHandler(sdk, false), sdk.loginActivity);
    }
}
