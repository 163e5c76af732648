/*
 * Runs one product purchase through the MyCard channel from a single shared instance. After init
 * supplies the activity and loading dialog, startPay stores the order, role and listener and
 * queries the product price. The response reaches handleProductResponse and then this object's own
 * onQuerySuccess, which builds a signed order-creation request. A later activity result for
 * request code 9999 either calls confirmPayment, which sends a signed request with orderId and
 * authCode, or reports failure. Fields such as orderId, authCode, timestamp and payAmount are
 * shared between these steps.
 */
package com.mitetor;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.mitetor.Bean.ULUOrder;
import com.mitetor.Bean.ULUProduct;
import com.mitetor.Bean.ULURole;
import com.mitetor.uluinterface.ULUGetProductListener;
import com.mitetor.uluinterface.ULUPayListenter;
import com.mitetor.utils.JsonUtils;
import com.mitetor.utils.Logger;
import com.mitetor.utils.ResourceUtils2;
import com.mitetor.utils.SignUtils;
import com.mitetor.utils.UluHelper;
import com.mitetor.view.FullScreenDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.baseLib.Config;

public class ULUPaymentManager implements ULUGetProductListener
{

    /**
     * Set by init and used for resources and the app version, so init must run before any query.
     */
    public Activity activity;

    /**
     * Rebuilt on every product response before the result code is checked, so a failed query
     * leaves it empty.
     */
    public List<ULUProduct> products;
    public ULUOrder order;

    public ULUPayListenter payListener;

    public ULUGetProductListener productListener;

    public Handler handler = new MyCardMessageHandler(this);

    /**
     * Last product response code; -4 when the response has no code field.
     */
    public int resultCode;

    public JSONObject requestJson;

    public boolean sandBoxMode;

    public String orderId;

    /**
     * Overwritten by each signed request; the same value goes into the JSON and into the signature
     * call.
     */
    public long timestamp;

    public String authCode;

    public int checkState;

    public String payCurrency;

    public BigDecimal payAmount;
    public ULURole role;

    // Loading page
    public FullScreenDialog loadingDialog;

    public static ULUPaymentManager instance;

    /**
     * Static accessors that read or assign a field of the given manager; each setter returns the
     * value it stored.
     */
    public static JSONObject getRequestJson(ULUPaymentManager manager) {
        return manager.requestJson;
    }

    public static long getTimestamp(ULUPaymentManager manager) {
        return manager.timestamp;
    }

    public static String getAuthCode(ULUPaymentManager manager) {
        return manager.authCode;
    }

    public static int getCheckState(ULUPaymentManager manager) {
        return manager.checkState;
    }

    public static JSONObject setRequestJson(ULUPaymentManager manager, JSONObject requestJson) {
        manager.requestJson = requestJson;
        return requestJson;
    }

    public static long setTimestamp(ULUPaymentManager manager, long timestamp) {
        manager.timestamp = timestamp;
        return timestamp;
    }

    public static String setAuthCode(ULUPaymentManager manager, String authCode) {
        manager.authCode = authCode;
        return authCode;
    }

    public static int setCheckState(ULUPaymentManager manager, int checkState) {
        manager.checkState = checkState;
        return checkState;
    }

    /**
     * Creates the instance lazily on the first call; the second null check inside the class lock
     * lets a thread that waited for the lock return the instance another thread just created
     * instead of making a new one.
     */
    public static ULUPaymentManager getInstance()
    {
        if(instance == null) {
            synchronized (ULUPaymentManager.class) {
                if(instance == null) {
                    instance = new ULUPaymentManager();
                }
            }
        }
        return instance;
    }

    /**Initialize*/
    public void init(Activity act,FullScreenDialog dialog) {
        this.loadingDialog = dialog;
        this.activity = act;
        // Sandbox mode is on only when this string resource is exactly "1"; any other value turns
        // it off.
        if (act.getString(ResourceUtils2.getStringId("mycard_sand_box_mode")).equals("1")) {
            sandBoxMode = true;
        } else {
            sandBoxMode = false;
        }
    }

    /**
     * Queries the order's single product with this manager as listener, so the result comes back
     * to onQuerySuccess or onQueryFail.
     */
    public void startPay(ULUOrder order,ULURole role, ULUPayListenter listener) {
        this.order = order;
        this.role = role;
        this.payListener = listener;

        List<String> productIds = new ArrayList<>();
        productIds.add(this.order.getUluProductId());

        queryProducts(productIds,this);
    }

    //Loading
    public void queryProducts(List<String> productIds,ULUGetProductListener listener) {
        this.productListener = listener;

        // Message 5 is queued before the query thread starts, and the network call runs off the
        // calling thread.
        handler.sendEmptyMessage(5);
        new Thread(new MyCardProductQueryRunnable(this, productIds)).start();
    }

    //CreateULUOrder
    public void creatULUOrderId(String orderJson) {
        Logger.getInstance().debug(ULUPaymentManager.class.getSimpleName(),"creatULUOrderId==");
        new MyCardCreateOrderTask(this).execute(orderJson);
    }

    public void handleProductResponse(Message msg) {
        String resp = (String) msg.obj;

        try {
            // An empty or null response is treated as no network and fails the query.
            if(TextUtils.isEmpty(resp)) {
                productListener.onQueryFail(activity.getResources().getString(ResourceUtils2.getStringId("ulu_no_network")));
                return;
            }

            JSONObject responseJson = new JSONObject(resp);
            products = new ArrayList<>();

            // A response without a code field counts as failure code -4, not as success.
            resultCode = JsonUtils.getIntOrDefault(responseJson, "code", -4);

            if(resultCode == 0) {
                JSONArray productArray = responseJson.getJSONArray("data");

                for(int i = 0;i < productArray.length(); i++) {
                    JSONObject mProduct = productArray.getJSONObject(i);

                    ULUProduct uluProduct = new ULUProduct();
                    uluProduct.setUluProductId(JsonUtils.getStringOrDefault(mProduct, "productCode", ""));
                    uluProduct.setUluProductName(JsonUtils.getStringOrDefault(mProduct, "productName", ""));
                    // A product without a price falls back to an empty string, which
                    // Double.parseDouble rejects, so the whole query fails.
                    uluProduct.setPayAmount(BigDecimal.valueOf(Double.parseDouble(JsonUtils.getStringOrDefault(mProduct, "price", ""))));
                    uluProduct.setPayCurrency(JsonUtils.getStringOrDefault(mProduct, "currency", ""));
                    // Display price is the mark followed by the amount; e.g. mark "NT$" and price
                    // "150" give "NT$150.0", because the amount comes from a double.
                    uluProduct.setDisplayPrice(JsonUtils.getStringOrDefault(mProduct, "mark", "") + uluProduct.getPayAmount());
                    // These fields are overwritten for each product, so after the loop they hold
                    // the last product's values.
                    payAmount = uluProduct.getPayAmount();
                    payCurrency = uluProduct.getPayCurrency();

                    products.add(uluProduct);
                }
                productListener.onQuerySuccess(products);
            } else {
                productListener.onQueryFail(UluHelper.getCodeErrorMessage(resultCode, activity));
            }
        } catch (JSONException | NumberFormatException e) {
            // A malformed body, or a product without a price, fails the query like no network.
            e.printStackTrace();
            productListener.onQueryFail(activity.getResources().getString(ResourceUtils2.getStringId("ulu_no_network")));
        }

    }

    public void notifyPayFail(String errorMsg) {
        loadingDialog.dismiss();
        // With no listener the dialog is still dismissed and the failure is dropped.
        if (payListener == null) {
            return;
        }
        payListener.onPayFail(orderId,errorMsg,order.getExtraData());
    }

    /**
     * Uses payListener and order as startPay set them.
     */
    public void notifyPaySuccess() {
        loadingDialog.dismiss();
        payListener.onPaySuccess(orderId, order.getExtraData());
    }

    public void requestAuthCode() {
        new MyCardOrderTask(this).execute();
    }

    private void confirmPayment() {
        try {
            requestJson = new JSONObject();
            requestJson.put("gameId", UluHelper.getClientId());
            // One timestamp is kept in the field, written into the request and passed to the
            // signature, so all three agree.
            timestamp = System.currentTimeMillis();
            requestJson.put("sandBoxMode", sandBoxMode);
            requestJson.put("timestamp", timestamp);
            requestJson.put("orderId", orderId);
            requestJson.put("authCode", authCode);
            // The signature is put last, after every other field is in the object it is computed
            // from.
            requestJson.put("signature", SignUtils.getSignature(requestJson, timestamp));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If building the JSON fails, the request is still sent with the fields put before the
        // failure.
        new MyCardQueryTask(this).execute(requestJson.toString());
    }

    // Result of the MyCard payment screen (request code 9999)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK result for request code 9999 can lead to confirmation; every other path
        // reports failure.
        if (requestCode == 9999) {
            if (Activity.RESULT_OK == resultCode) {
                try {
                    // A result extra that is not valid JSON fails the payment like the other
                    // outcomes.
                    JSONObject result = new JSONObject(data.getStringExtra(Config.PaySDK_Result));
                    // optInt gives 0 for a missing key, so both codes must be present; e.g.
                    // returnCode 1 with payResult 1 fails with the returned message.
                    if (result.optInt("returnCode") == 1 && result.optInt("payResult") == 3) {
                        confirmPayment();
                    } else {
                        notifyPayFail(" myCard pay fail \uff1a" + result.optString("returnMsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    notifyPayFail(" myCard pay fail");
                }
            } else {
                notifyPayFail(" myCard pay fail");
            }
        } else {
            notifyPayFail(" myCard pay fail");
        }
    }


    @Override
    public void onQuerySuccess(List<ULUProduct> uluProducts) {
        // Only the first product sets the price and currency for the order, since startPay asks
        // for a single id; an empty list fails the payment.
        if(uluProducts.size() > 0) {

            payCurrency = uluProducts.get(0).getPayCurrency();
            payAmount = uluProducts.get(0).getPayAmount();

            initCreateOrderParam();
        } else {
            notifyPayFail("商品信息错误");
        }
    }

    @Override
    public void onQueryFail(String errorMsg) {
        notifyPayFail(errorMsg);
    }


    /**
     * Builds the order-creation request from the role and order that startPay stored, so it must
     * not run before startPay.
     */
    public void initCreateOrderParam() {
        Logger.getInstance().debug(ULUPaymentManager.class.getSimpleName(),"initCreateOrderParam==");
        try {
            JSONObject chargeRequestJson = new JSONObject();
            chargeRequestJson.put("gameId", UluHelper.getClientId());
            timestamp = System.currentTimeMillis();
            chargeRequestJson.put("timestamp", timestamp);
            chargeRequestJson.put("uid", UluHelper.getUid());
            chargeRequestJson.put("roleId", role.getRoleId());
            chargeRequestJson.put("roleName", role.getRoleName());
            chargeRequestJson.put("gameVersion", UluHelper.getAppVersion(activity, false));
            chargeRequestJson.put("serverId", role.getServerId());
            chargeRequestJson.put("serverName", role.getServerName());
            chargeRequestJson.put("extraData", order.getExtraData());
            chargeRequestJson.put("uluProductId", order.getUluProductId());
            // toPlainString keeps the amount out of exponent notation, so a value such as 1E+3 is
            // sent as 1000.
            chargeRequestJson.put("payAmount", payAmount.toPlainString());
            chargeRequestJson.put("payCurrency", payCurrency);
            chargeRequestJson.put("quantity", 1);
            chargeRequestJson.put("channelId", 6);

            chargeRequestJson.put("signature", SignUtils.getSignature(chargeRequestJson, timestamp));
            creatULUOrderId(chargeRequestJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
