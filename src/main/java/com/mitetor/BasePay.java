package com.mitetor;

import com.mitetor.Bean.ULUOrder;
import com.mitetor.Bean.ULURole;
import com.mitetor.uluinterface.ULUGetProductListener;
import com.mitetor.uluinterface.ULUPayListenter;
import com.mitetor.uluinterface.ULUcheckOrderListenter;

import java.util.List;

/**
 * What ULUManager calls on a store's pay manager; BasePayManager carries the flow.
 */
public abstract class BasePay {

    public abstract void startPay(ULUOrder order, ULURole role, ULUPayListenter payListener);

    public abstract void checkOrder(ULUcheckOrderListenter listener);

    public abstract void queryProducts(List<String> productIds, ULUGetProductListener listener);
}
