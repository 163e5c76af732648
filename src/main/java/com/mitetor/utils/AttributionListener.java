/*
 * Receives the AppsFlyer SDK's attribution callbacks and writes each to the debug log. Only the
 * successful conversion-data callback does more: when the data marks a first launch, it reports a
 * "ulu_install" event through ULUManager.
 */
package com.mitetor.utils;

import com.appsflyer.AppsFlyerConversionListener;
import com.mitetor.ULUManager;

import java.util.Map;

public class AttributionListener implements AppsFlyerConversionListener
{
    /**
     * The app-open, attribution-failure and conversion-failure callbacks only log. The app-open
     * callback logs the entry count of the map, not its contents.
     */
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
        // Logs the whole map, so every attribution field reaches the debug log.
        Logger.getInstance().debug(AttributionListener.class.getSimpleName(), "onInstallConversionDataLoaded==" + data.toString());

        // The install event fires only on the first launch (is_first_launch, a Boolean).
        if (Boolean.TRUE.equals(data.get("is_first_launch")))
        {
            //is_first_launch
            ULUManager.getInstance().uluTrackEvent(null, "ulu_install", null);
        }
    }
}
