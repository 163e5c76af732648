package com.mitetor.utils;

import com.appsflyer.AppsFlyerConversionListener;
import com.mitetor.ULUManager;

import java.util.Map;

public class AttributionListener implements AppsFlyerConversionListener
{
    @Override
    public void onAppOpenAttribution(Map<String, String> conversionData)
    {
        Logger.getInstance().debug(AttributionListener.class.getSimpleName(), "onAppOpenAttribution   ==" + conversionData.size());
    }

    @Override
    public void onAttributionFailure(String errorMessage)
    {
        Logger.getInstance().debug(AttributionListener.class.getSimpleName(), "onAttributionFailure   s==" + errorMessage);
    }

    @Override
    public void onConversionDataFail(String errorMessage)
    {
        Logger.getInstance().debug(AttributionListener.class.getSimpleName(), "onInstallConversionFailure s ==" + errorMessage);
    }

    @Override
    public void onConversionDataSuccess(Map<String, Object> data)
    {
        Logger.getInstance().debug(AttributionListener.class.getSimpleName(), "onInstallConversionDataLoaded==" + data.toString());

        // The install event fires only when is_first_launch equals the String "true". A missing
        // key, another value or another type skips it.
        if (data.containsKey("is_first_launch") && data.get("is_first_launch").equals("true"))
        {
            //is_first_launch
            ULUManager.getInstance().uluTrackEvent(null, "ulu_install", null);
        }
    }
}
