package com.mitetor;

//Order check status
public enum CheckOrderStatus
{
    START_CHECK,
    /**
     * Set when a pending order is found. ConsumptionInitListener moves it to CHECK_END once
     * consumption init completes.
     */
    HAS_ORDER,
    NO_ORDER,
    CHECK_END,
}
