/*
 * Runs one web payment as a chain of callbacks on a shared instance. pay stores the order, role
 * and listener and queries the single product. The query runs on a worker thread and returns
 * through PayMessageHandler to parseProductQuery, which passes the products to onQuerySuccess.
 * That step takes the first product's price and currency, buildCreateOrderParams signs the order
 * body, CreateOrderTask obtains the order id, and PayRequestTask fetches the pay URL and opens it.
 * Failures along the way go to notifyPayFail, which dismisses the progress dialog, so init must
 * have supplied the activity and dialog before pay.
 */
package com.mitetor.gamesberrypay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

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

@SuppressLint("StaticFieldLeak")
public class GamesBerryPayManager implements ULUGetProductListener {
    /**
     * Created lazily by getInstance; the class also has a public constructor, so other instances
     * can be built directly.
     */
    private static GamesBerryPayManager instance;
    /**
     * Written through setOrderId once an order is created; until then it holds the previous
     * payment's id, or null, and it is what both pay listeners receive.
     */
    private String orderId;
    private long timestamp;
    private Activity activity;
    private ULURole role;
    private ULUOrder order;
    private List<ULUProduct> products;
    private ULUPayListenter payListener;
    private ULUGetProductListener productListener;

    private JSONObject orderParams;
    private FullScreenDialog progressDialog;
    private String payCurrency;
    private BigDecimal payAmount;
    private int responseCode;
    /**
     * Handler() with no Looper binds to the thread that builds this manager, so messages 5 and 12
     * are handled there; building the manager on the main thread keeps the dialog calls on the UI
     * thread.
     */
    private Handler handler = new PayMessageHandler(this);
    private String payUrl;
    private boolean sandboxMode;

    public static GamesBerryPayManager getInstance() {
        if (instance == null) {
            synchronized (GamesBerryPayManager.class) {
                if (instance == null) {
                    instance = new GamesBerryPayManager();
                }
            }
        }
        return instance;
    }

    public GamesBerryPayManager() {
    }

    /**
     * 初始化支付需要的数据
     *
     * @param activity
     * @param progressDialog
     */
    public void init(Activity activity, FullScreenDialog progressDialog) {
        this.progressDialog = progressDialog;
        this.activity = activity;

        if (activity.getString(ResourceUtils2.getStringId("razerpay_sandbox_mode")).equals("1")) {
            sandboxMode = true;
        } else sandboxMode = false;
    }

    /**
     * 发起支付
     *
     * @param order       订单
     * @param role        角色信息
     * @param payListener 支付结果监听器
     */
    public void pay(ULUOrder order, ULURole role, final ULUPayListenter payListener) {
        this.order = order;
        this.role = role;
        this.payListener = payListener;

        // The query gets a one-element list with the order's product id and this manager as
        // listener, so the result comes back to onQuerySuccess below.
        List<String> portalProductIds = new ArrayList<>();
        portalProductIds.add(this.order.getUluProductId());
        queryProducts(portalProductIds, this);
    }

    @Override
    public void onQuerySuccess(List<ULUProduct> portalProducts) {
        // Only the first product is used; an empty list fails the payment with a fixed message.
        if (portalProducts.size() > 0) {
            payCurrency = portalProducts.get(0).getPayCurrency();
            payAmount = portalProducts.get(0).getPayAmount();
            buildCreateOrderParams();
        } else notifyPayFail("商品信息错误");
    }

    @Override
    public void onQueryFail(String errorMessage) {
        notifyPayFail(errorMessage);
    }

    public void notifyPaySuccess() {
        if (payListener == null) return;
        payListener.onPaySuccess(orderId, order.getExtraData());
    }

    public void notifyPayFail(String errorMessage) {
        // The dialog is dismissed before the listener check, so a failure clears the progress UI
        // even with no listener set.
        progressDialog.dismiss();
        if (payListener == null) return;
        payListener.onPayFail(orderId, errorMessage, order.getExtraData());
    }

    void buildCreateOrderParams() {
        Logger.getInstance().debug(GamesBerryPayManager.class.getSimpleName(), "initCreateOrderParam==");

        JSONObject createOrderParams = new JSONObject();
        try {
            createOrderParams.put("gameId", UluHelper.getClientId());
            // The same timestamp goes into the body and into the field, so the value passed to
            // sign matches the one sent.
            createOrderParams.put("timestamp", timestamp = System.currentTimeMillis());
            createOrderParams.put("uid", UluHelper.getUid());
            createOrderParams.put("roleId", role.getRoleId());
            createOrderParams.put("roleName", role.getRoleName());
            createOrderParams.put("gameVersion", UluHelper.getAppVersion(activity, false));
            createOrderParams.put("serverId", role.getServerId());
            createOrderParams.put("serverName", role.getServerName());

            createOrderParams.put("extraData", order.getExtraData());
            createOrderParams.put("uluProductId", order.getUluProductId());
            // toPlainString keeps the amount out of exponent form; for example a BigDecimal of
            // 1E+3 is sent as "1000".
            createOrderParams.put("payAmount", payAmount.toPlainString());
            createOrderParams.put("payCurrency", payCurrency);
            createOrderParams.put("quantity", 1);
            createOrderParams.put("channelId", 15);

            // The signature is put after all the other fields, so sign receives the object already
            // holding them, without the signature itself.
            createOrderParams.put("signature", SignUtils.sign(createOrderParams, timestamp));

            createOrder(createOrderParams.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询商品信息
     *
     * @param productIds
     * @param productListener
     */
    public void queryProducts(List<String> productIds, ULUGetProductListener productListener) {
        // The listener is kept in a field because the result arrives later through the handler,
        // not on this call; a second query made before the first returns replaces it.
        this.productListener = productListener;
        // Message 5 shows the progress dialog on the handler's thread before the worker thread
        // starts.
        handler.sendEmptyMessage(5);
        ProductQueryTask productQueryTask = new ProductQueryTask(this, productIds);
        Thread thread = new Thread(productQueryTask);
        thread.start();
    }


    /**
     * 处理商品信息回调
     */
    private void parseProductQuery(Message msg) {
        String productsJson = (String) msg.obj;
        JSONObject result;
        try {
            // A null or empty result means the post returned nothing, and it is reported to the
            // query's listener as no network.
            if (TextUtils.isEmpty(productsJson)) {
                productListener.onQueryFail(activity.getResources().getString(ResourceUtils2.getStringId("ulu_no_network")));
            } else {
                result = new JSONObject(productsJson);
                // A new list is made for each reply, so a list handed to an earlier listener is
                // not changed by a later reply.
                products = new ArrayList<>();
                // A missing code defaults to 1, so such a reply takes the failure branch.
                responseCode = JsonUtils.getIntOrDefault(result, "code", 1);
                Log.d("code == ", String.valueOf(responseCode));
                if (responseCode == 0) {
                    JSONArray productArray = result.getJSONArray("data");
                    Log.d("pay status", "1");
                    for (int i = 0; i < productArray.length(); i++) {
                        JSONObject portalProductObj = productArray.getJSONObject(i);
                        ULUProduct portalProduct = new ULUProduct();

                        portalProduct.setUluProductId(JsonUtils.getStringOrDefault(portalProductObj, "productCode", ""));
                        portalProduct.setUluProductName(JsonUtils.getStringOrDefault(portalProductObj, "productName", ""));
                        // An empty or non-numeric price throws here. The catch below reports the
                        // query failed.
                        portalProduct.setPayAmount(BigDecimal.valueOf(Double.parseDouble(JsonUtils.getStringOrDefault(portalProductObj, "price", ""))));
                        // The display price is the mark text followed by the BigDecimal: mark "$"
                        // and price "5" give "$5.0", because Double.parseDouble yields 5.0 and
                        // BigDecimal.valueOf keeps that form.
                        portalProduct.setDisplayPrice(JsonUtils.getStringOrDefault(portalProductObj, "mark", "") + portalProduct.getPayAmount());
                        portalProduct.setPayCurrency(JsonUtils.getStringOrDefault(portalProductObj, "currency", ""));

                        // After the loop these fields hold the last product's values; when this
                        // manager is the listener, onQuerySuccess then sets them again from the
                        // first product.
                        payAmount = portalProduct.getPayAmount();
                        payCurrency = portalProduct.getPayCurrency();

                        products.add(portalProduct);
                    }
                    productListener.onQuerySuccess(products);
                } else {
                    productListener.onQueryFail(UluHelper.getCodeErrorMessage(responseCode, activity));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any other exception, such as a missing data array, is reported with the message for
            // code 0.
            productListener.onQueryFail(UluHelper.getCodeErrorMessage(0, activity));
        }

    }

    /**
     * 创建订单
     */
    public void createOrder(String params) {
        Logger.getInstance().debug(GamesBerryPayManager.class.getSimpleName(), "creatULUOrderId==");
        CreateOrderTask createOrderTask = new CreateOrderTask(this);

        // AsyncTask.execute must be called on the main thread, where the task's onPreExecute and
        // onPostExecute also run.
        createOrderTask.execute(params);
    }

    private void requestPayUrl() {
        // Called from CreateOrderTask.onPostExecute, which already runs on the main thread as
        // execute requires.
        PayRequestTask payRequestTask = new PayRequestTask(this);
        payRequestTask.execute();
    }

    /* get/set*/
    public static FullScreenDialog getProgressDialog(GamesBerryPayManager payManager) {
        return payManager.progressDialog;
    }

    /**
     * These static accessors let ProductQueryTask, the AsyncTasks and PayMessageHandler reach the
     * manager's private fields; the handler returned here is the one bound in the field
     * initializer.
     */
    public static Handler getHandler(GamesBerryPayManager payManager) {
        return payManager.handler;
    }

    public static Activity getActivity(GamesBerryPayManager payManager) {
        return payManager.activity;
    }


    public static void handleProductQuery(GamesBerryPayManager payManager, Message msg) {
        payManager.parseProductQuery(msg);
    }


    public static String getOrderId(GamesBerryPayManager payManager) {
        return payManager.orderId;
    }

    public static JSONObject getOrderParams(GamesBerryPayManager payManager) {
        return payManager.orderParams;
    }

    /**
     * Returns the params it stored so callers can chain the call; PayRequestTask replaces them on
     * every pay request.
     */
    public static JSONObject setOrderParams(GamesBerryPayManager payManager, JSONObject params) {
        payManager.orderParams = params;
        return params;
    }

    public static long getTimestamp(GamesBerryPayManager payManager) {
        return payManager.timestamp;
    }

    public static long setTimestamp(GamesBerryPayManager payManager, long timestamp) {
        payManager.timestamp = timestamp;
        return timestamp;
    }

    public static String getPayUrl(GamesBerryPayManager payManager) {
        return payManager.payUrl;
    }

    /**
     * Starts PayRequestTask; CreateOrderTask calls it only after the order id is stored, since the
     * request body needs that id.
     */
    public static void startPayRequest(GamesBerryPayManager payManager) {
        payManager.requestPayUrl();
    }

    public static String setOrderId(GamesBerryPayManager payManager, String uluOrderId) {
        payManager.orderId = uluOrderId;
        return uluOrderId;
    }

    public static String setPayUrl(GamesBerryPayManager payManager, String url) {
        payManager.payUrl = url;
        return url;
    }
}
