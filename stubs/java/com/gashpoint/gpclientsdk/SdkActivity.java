// Stand-in for GASH's payment SDK (its SdkActivity), which no registry here serves. GASH's payment
// page is not here, so the activity closes at once: result code 1 (the flow has ended) with the
// extra SDKRESULT saying that nothing was paid. Whether the order is paid is then the server's
// answer to the status query that follows.
package com.gashpoint.gpclientsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class SdkActivity extends Activity {
    static final int RESULT_DONE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String orderId = getIntent().getStringExtra("COID");
        Log.i("GashSdk", "payment of order " + orderId + " with token " + getIntent().getStringExtra("TOKEN"));
        setResult(RESULT_DONE, new Intent().putExtra("SDKRESULT", "order " + orderId + " not paid: GASH payment is not available here"));
        finish();
    }
}
