// Stand-in for MyCard's payment SDK, which no registry here serves: the payment screen. MyCard's
// service is not here, so it closes at once with RESULT_OK and a result that says the payment was
// not made. Only a test, through setTestPaid, makes it answer paid.
package tw.com.mycard.paymentsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.baseLib.Config;

public class MyCardPayActivity extends Activity {
    private static boolean testPaid;

    /** For tests only: the payment screen answers paid. */
    public static void setTestPaid(boolean paid) {
        testPaid = paid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("MyCardSDK", "payment for auth code " + getIntent().getStringExtra("authCode")
                + (getIntent().getBooleanExtra("sandBoxMode", false) ? " (sandbox)" : ""));
        JSONObject result = new JSONObject();
        try {
            if (testPaid) {
                result.put("returnCode", 1).put("payResult", 3).put("returnMsg", "paid");
            } else {
                result.put("returnCode", 0).put("payResult", 0).put("returnMsg", "MyCard payment is not available here");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        setResult(RESULT_OK, new Intent().putExtra(Config.PaySDK_Result, result.toString()));
        finish();
    }
}
