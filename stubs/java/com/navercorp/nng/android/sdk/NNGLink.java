// Stand-in for Naver's NNG SDK (NNGLink, the game lounge), which no registry here serves: it keeps
// the lounge it is set up with, reads the country from the device and opens the lounge's web page.
package com.navercorp.nng.android.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class NNGLink {
    private static final String TAG = "NNGLink";
    private static String loungeId;

    public static void initModule(Activity activity, String loungeId, String clientId, String clientSecret) {
        NNGLink.loungeId = loungeId;
        Log.i(TAG, "initModule lounge " + loungeId + ", client " + clientId);
    }

    /** The country of the device's locale, e.g. "KR". */
    public static String getCountryCode(Activity activity) {
        return activity.getResources().getConfiguration().locale.getCountry();
    }

    /** Opens the lounge set up by initModule in the browser. */
    public static void startHome(Activity activity) {
        if (loungeId == null) {
            Log.e(TAG, "startHome before initModule");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://game.naver.com/lounge/" + Uri.encode(loungeId)));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no browser for the lounge", e);
        }
    }
}
