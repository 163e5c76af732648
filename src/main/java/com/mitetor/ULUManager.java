/*
 * Singleton facade that routes payment calls to one manager per channel number. The order, role
 * and pay listener from the last pay call are kept in SdkBase state. init sets up the manager for
 * the configured channelId, while payInit can set up several and records them for ULUOnDestory.
 * pay passes channel 14 to choosePayWay, whose choice comes back through startpay; all other
 * channels go to dispatchPay, which switches on channelId, as checkOrder and getProductList do. A
 * manager field stays null until init, payInit or initMycardPay fills it, so a case reaching an
 * unfilled field throws NullPointerException.
 */
package com.mitetor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mitetor.Bean.ULUOrder;
import com.mitetor.Bean.ULURole;
import com.mitetor.codapay.CodaPayManager;
import com.mitetor.gamesberrypay.GamesBerryPayManager;
import com.mitetor.googlepay.GooglePayManager;
import com.mitetor.onestore.OneStorePay;
import com.mitetor.razerpay.RazerPayManager;
import com.mitetor.samsungpay.SamsungPayManager;
import com.mitetor.uluinterface.ULUGetProductListener;
import com.mitetor.uluinterface.ULUListener;
import com.mitetor.uluinterface.ULUPayListenter;
import com.mitetor.uluinterface.ULUcheckOrderListenter;
import com.mitetor.unipinpay.UniPinPay;
import com.mitetor.utils.DialogUtils;
import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.ResourceUtils2;
import com.mitetor.utils.UluHelper;

import java.util.ArrayList;

/**
 * 此处统一处理所有渠道支付
 */
public class ULUManager extends SdkBase {


    /**
     * Created lazily by getInstance; the second null check, made under the class lock, stops two
     * first calls that race from each building an instance.
     */
    public static ULUManager instance;
    /**
     * One field per channel manager, each holding the object returned by that manager's
     * getInstance once init has been called on it.
     */
    public PayManager defaultPay;
    public ULUPaymentManager mycardPay;
    public CodaPayManager codaPay;
    public P99PayManager p99Pay;
    public RazerPayManager razerPay;
    public SamsungPayManager samsungPay;
    public GamesBerryPayManager gamesberryPay;
    public PaymentManager gashPay;
    public GooglePayManager googlePay;
    public UniPinPay unipinPay;
    public OneStorePay oneStore;
    /**
     * Channels last passed to payInit; null if payInit never ran, in which case ULUOnDestory does
     * no channel work.
     */
    public Integer[] payInitChannels;
    /**
     * The channel startpay last paid through: the one chosen in channel 14's chooser.
     */
    public int chosenChannel;


    public static ULUManager getInstance() {
        if (instance == null) {
            synchronized (ULUManager.class) {
                if (instance == null)
                    instance = new ULUManager();
            }
        }
        return instance;
    }

    public void ULUAttachBaseContext(Context base) {

    }

    /**
     * Routes by request code: 10001 google, 9999 mycard, 10005 p99Pay, 1 gashPay. Each manager
     * must have been set up by init or payInit.
     */
    public void ULUOnActivityResult(int requestCode, int resultCode, Intent data) {
        // The try covers all the routing: any exception, such as a NullPointerException from a
        // manager that was never set up, is dropped, and the checks after the throwing call do not
        // run.
        try {
            // Every result goes to facebookShareResult first, whatever its request code.
            getInstance().facebookShareResult(requestCode, resultCode, data);

            if (requestCode == 10001)
                googlePay.onActivityResult(requestCode, resultCode, data);

            if (requestCode == 9999) // mycard pay activity result
                mycardPay.onActivityResult(requestCode, resultCode, data);

            if (requestCode == 10005) // P99 pay activity result
                p99Pay.onActivityResult(requestCode, resultCode, data);

            // The else pairs only with this check, so results for 10001, 9999 and 10005 also reach
            // a login manager after their payment manager; only code 1 skips it. The user center
            // manager is used when UluHelper.isEnterUserCenter is true, otherwise loginManager if
            // it is set.
            if (requestCode == 1)
                gashPay.onActivityResult(requestCode, resultCode, data);
            else {
                if (UluHelper.isEnterUserCenter())
                    userCenterLoginManager.onActivityResult(requestCode, resultCode, data);
                else if (loginManager != null)
                    loginManager.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {

        }
    }

    public void ULUOnStart(Activity activity) {

    }

    public void ULUOnResume(Activity activity) {
        // Re-initializes DialogUtils with the resumed activity, as init does with the activity it
        // receives.
        DialogUtils.init(activity, activity.getApplication());
    }

    public void ULUOnPause(Activity activity) {

    }

    public void ULUOnStop(Activity activity) {

    }

    @Override
    public void ULUOnDestory(Activity activity) {
        super.ULUOnDestory(activity);
        // Only channels recorded by payInit are visited: 2 and 3 call onStart on their manager, 4
        // calls release, and other numbers get no call. A channel set up by init alone is not
        // visited.
        if (payInitChannels != null && payInitChannels.length != 0) {
            for (Integer payChannel : payInitChannels) {
                switch (payChannel) {
                    case 2://google
                        if (googlePay != null)
                            googlePay.onStart();
                        break;
                    case 3://onestore
                        if (oneStore != null)
                            oneStore.onStart();
                        break;
                    case 4://samsung
                        if (samsungPay != null)
                            samsungPay.release();
                        break;
                }
            }
        }

    }

    public void ULUOnCreat(Activity activity) {
    }

    @Override
    public void init(Activity activity, String configJson, ULUListener listener) {
        // super.init runs first, and the code below then reads this.activity, progressDialog and
        // channelId from the base class.
        super.init(activity, configJson, listener);
        UluHelper.setScreen(this.activity.getResources().getConfiguration().orientation);
        DialogUtils.init(activity, activity.getApplication());
        shareInit(activity.getApplication());
        // Only the manager for channelId is set up here. Channel 14 and unlisted numbers set none,
        // so for channel 14 the managers that startpay uses come from payInit.
        switch (channelId) {
            case 0:
                defaultPay = PayManager.getInstance();
                defaultPay.init(this.activity, progressDialog);
                break;
            case 2://google
                googlePay = GooglePayManager.getInstance();
                googlePay.init(this.activity, progressDialog);
                break;
            case 3://one store
                // A result of 0 from getStringId counts as no such resource. The key is read from
                // onestor_pay_key, or from onestore_pay_key when the first is absent, and stored
                // in the static HttpUtils.stagedSession.
                int stringId = ResourceUtils2.getStringId("onestor_pay_key");
                if (stringId == 0) {
                    stringId = ResourceUtils2.getStringId("onestore_pay_key");
                }
                HttpUtils.stagedSession = this.activity.getString(stringId);
                oneStore = OneStorePay.getInstance();
                oneStore.init(this.activity, progressDialog);
                break;
            case 4: //SAMSUNG
                samsungPay = SamsungPayManager.getInstance();
                samsungPay.init(this.activity, progressDialog);
                break;
            case 6: // mycard

                mycardPay = ULUPaymentManager.getInstance();
                mycardPay.init(this.activity, progressDialog);
                break;
            case 7: //P99

                p99Pay = P99PayManager.getInstance();
                p99Pay.init(this.activity, progressDialog);

                break;
            case 8:

                gashPay = PaymentManager.getInstance();
                gashPay.init(this.activity, progressDialog);

                break;
            case 10://codaPay
                codaPay = CodaPayManager.getInstance();
                codaPay.init(this.activity, progressDialog);
                break;
            case 12://unipinPay
                unipinPay = UniPinPay.getInstance();
                unipinPay.init(this.activity, progressDialog);
                break;
            case 13://razerpay
                razerPay = RazerPayManager.getInstance();
                razerPay.init(this.activity, progressDialog);
                break;
            case 15:
                gamesberryPay = GamesBerryPayManager.getInstance();
                gamesberryPay.init(this.activity, progressDialog);
                break;
        }
    }

    public void pay(ULUOrder order, ULURole role, ULUPayListenter payListener) {
        // Stored before dispatch because startpay and dispatchPay read these fields instead of
        // taking arguments. Calling startpay without an earlier pay uses whatever the last pay
        // stored.
        this.order = order;
        this.role = role;
        this.payListener = payListener;
        // Channel 14 goes to choosePayWay; every other channel, including unknown ones, goes
        // straight to dispatchPay.
        if (channelId == 14) {
            choosePayWay();
        } else
            dispatchPay();
    }

    public void checkOrder(ULUcheckOrderListenter orderListenter) {

        // Only channels 0, 2, 3 and 4 check the order. Any other channel reports
        // onCheckOrderSuccess(false) at once, without a request.
        switch (channelId) {
            case 0:
                defaultPay.reportCheckOrder(orderListenter);
                break;
            case 2: //google
                googlePay.checkOrder(orderListenter);
                break;
            case 3: // ONE STORE
                oneStore.checkOrder(orderListenter);
                break;
            case 4:
                samsungPay.checkOrder(orderListenter);
                break;
            default:
                orderListenter.onCheckOrderSuccess(false);
                break;
        }

    }

    public void getProductList(ArrayList<String> productIdList, ULUGetProductListener getProductListener) {

        // A channel missing from this switch, such as 14, does nothing, and the listener is never
        // called.
        switch (channelId) {
            case 0:
                defaultPay.queryProducts(productIdList, getProductListener);
                break;
            case 2://google
                googlePay.queryProducts(productIdList, getProductListener);
                break;
            case 3://one store
                oneStore.queryProducts(productIdList, getProductListener);
                break;
            case 4: //SAMSUNG
                samsungPay.queryProducts(productIdList, getProductListener);
                break;
            case 6://MyCard
                mycardPay.queryProducts(productIdList, getProductListener);
                break;
            case 7://P99
                p99Pay.queryProducts(productIdList, getProductListener);
                break;
            case 8:
                gashPay.queryProducts(productIdList, getProductListener);
                break;
            case 10://codaPay
                codaPay.queryProducts(productIdList, getProductListener);
                break;
            case 12://UniPin
                unipinPay.queryProducts(productIdList, getProductListener);
                break;
            case 13://RazerPay
                razerPay.queryProducts(productIdList, getProductListener);
                break;
            case 15:
                gamesberryPay.queryProducts(productIdList, getProductListener);
                break;
        }

    }

    /**
     * Sets up the channel 6 manager as payInit does, but leaves payInitChannels unchanged.
     */
    public void initMycardPay() {
        mycardPay = ULUPaymentManager.getInstance();
        mycardPay.init(activity, progressDialog);
    }

    public void payInit(Integer[] payChannels) {
        // The array replaces any earlier one and is kept for ULUOnDestory; a null array throws in
        // the loop below. Channels already set up by init are fetched and initialized again.
        payInitChannels = payChannels;
        for (Integer payChannel : payChannels) {

            // Case 3 reads the key with the same fallback as init and overwrites
            // HttpUtils.stagedSession. Numbers without a case, such as 14, are skipped.
            switch (payChannel) {
                case 2:
                    googlePay = GooglePayManager.getInstance();
                    googlePay.init(activity, progressDialog);
                    break;
                case 3: // one store
                    int stringId = ResourceUtils2.getStringId("onestor_pay_key");
                    if (stringId == 0) {
                        stringId = ResourceUtils2.getStringId("onestore_pay_key");
                    }
                    HttpUtils.stagedSession = activity.getString(stringId);
                    oneStore = OneStorePay.getInstance();
                    oneStore.init(activity, progressDialog);
                    break;
                case 6:
                    mycardPay = ULUPaymentManager.getInstance();
                    mycardPay.init(activity, progressDialog);
                    break;
                case 8:

                    gashPay = PaymentManager.getInstance();
                    gashPay.init(this.activity, progressDialog);

                    break;

                case 7: //P99
                    p99Pay = P99PayManager.getInstance();
                    p99Pay.init(this.activity, progressDialog);
                    break;

                case 13://razerpay
                    razerPay = RazerPayManager.getInstance();
                    razerPay.init(activity, progressDialog);
                    break;
                case 10://codaPay
                    codaPay = CodaPayManager.getInstance();
                    codaPay.init(activity, progressDialog);
                    break;
                case 12://unipinPay
                    unipinPay = UniPinPay.getInstance();
                    unipinPay.init(activity, progressDialog);
                    break;
                case 4: //SAMSUNG
                    samsungPay = SamsungPayManager.getInstance();
                    samsungPay.init(activity, progressDialog);
                    break;
                case 15:
                    gamesberryPay = GamesBerryPayManager.getInstance();
                    gamesberryPay.init(activity, progressDialog);
                    break;
                case 0:
                    defaultPay = PayManager.getInstance();
                    defaultPay.init(activity, progressDialog);
                    break;
            }
        }

    }


    public void startpay(int channel) {

        // Set before the switch, so chosenChannel changes even for a channel the switch does not
        // handle.
        chosenChannel = channel;
        // Only channels 0, 6, 7, 8, 10, 12, 13 and 15 start a payment here; 2, 3, 4 and other
        // numbers do nothing. Channels 12, 13 and 15 call pay on their manager and the rest call
        // startPay, all with the fields stored by pay.
        switch (channel) {

            case 6:
                mycardPay.startPay(order, role, payListener);
                break;
            case 7: //P99
                p99Pay.startPay(order, role, payListener);
                break;
            case 8:
                gashPay.startPay(order, role, payListener);
                break;
            case 13://razerPay
                razerPay.pay(order, role, payListener);
                break;
            case 10://codaPay
                codaPay.startPay(order, role, payListener);
                break;
            case 15:
                gamesberryPay.pay(order, role, payListener);
                break;
            case 12://unipinPay
                unipinPay.pay(order, role, payListener);
                break;
            case 0:
                defaultPay.startPay(order, role, payListener);
                break;
        }
    }

    public void dispatchPay() {
        // Routes by the configured channelId, not by a chosen channel. Channel 14 and unlisted
        // numbers do nothing, so the listener gets no callback.
        switch (channelId) {
            case 2://google
                // Calls GooglePayManager.getInstance() directly instead of reading the googlePay
                // field.
                GooglePayManager.getInstance().startPay(order, role, payListener);
                break;
            case 3: // ONE STORE module
                oneStore.startPay(order, role, payListener);
                break;
            case 0:
                defaultPay.startPay(order, role, payListener);
                break;
            case 6:
                mycardPay.startPay(order, role, payListener);
                break;
            case 4: //samsung
                samsungPay.startPay(order, role, payListener);
                break;
            case 10://codaPay
                codaPay.startPay(order, role, payListener);
                break;
            case 13://razerPay
                razerPay.pay(order, role, payListener);
                break;
            case 12://unipinPay
                unipinPay.pay(order, role, payListener);
                break;
            case 15:
                gamesberryPay.pay(order, role, payListener);
                break;
            case 7:
                p99Pay.startPay(order, role, payListener);
                break;
            case 8:
                gashPay.startPay(order, role, payListener);
                break;
        }
    }

}
