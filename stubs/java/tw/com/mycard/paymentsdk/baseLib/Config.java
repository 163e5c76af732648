// Stand-in for MyCard's payment SDK, which no registry here serves: the key of the result extra,
// which holds the result as JSON (returnCode, payResult, returnMsg).
package tw.com.mycard.paymentsdk.baseLib;

public class Config {
    public static final String PaySDK_Result = "PaySDK_Result";
}
