/*
 * Checks where uluTrackEvent sends an event, judged by its name. AppsFlyer and Firebase calls are
 * caught by Robolectric shadows and recorded in the shared list. Posts to the Aliyun log are read
 * back from the LOGClient tag in ShadowLog. setUp gives the manager a fresh activity and
 * preferences and turns the Aliyun log off, so a test that needs the log enables it and assigns a
 * LOGClient itself.
 */
package com.mitetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.aliyun.sls.android.sdk.ClientConfiguration;
import com.aliyun.sls.android.sdk.LOGClient;
import com.aliyun.sls.android.sdk.SLSLog;
import com.mitetor.Bean.ULURole;
import com.mitetor.utils.AttributionListener;
import com.mitetor.utils.PreferenceStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

/** uluTrackEvent's routes by the event name's prefix: AppsFlyer, Firebase and the Aliyun log. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TrackEventRoutesTest.AppsFlyerEvents.class, TrackEventRoutesTest.FirebaseEvents.class},
        instrumentedPackages = {"com.appsflyer.internal", "com.google.firebase.analytics"})
public class TrackEventRoutesTest {
    // Filled by both shadows and cleared in setUp, so it holds only the current test's calls, in
    // call order.
    static final List<String> sent = Collections.synchronizedList(new ArrayList<>());

    /** AppsFlyer's and Firebase's event calls, as the SDK makes them. */
    @Implements(className = "com.appsflyer.internal.AFa1aSDK")
    public static class AppsFlyerEvents {
        /**
         * Replaces AppsFlyer's internal logEvent so that only the event's name is recorded; the
         * values are ignored.
         */
        @Implementation
        protected void logEvent(Context context, String name, Map<String, Object> values) {
            sent.add("appsflyer " + name);
        }
    }

    @Implements(className = "com.google.firebase.analytics.FirebaseAnalytics")
    public static class FirebaseEvents {
        /**
         * Replaces Firebase's logEvent the same way, recording the name alone.
         */
        @Implementation
        protected void logEvent(String name, Bundle values) {
            sent.add("firebase " + name);
        }
    }

    // Polls up to 500 times, 10 ms apart (about 5 s), as the client posts on its own thread; the
    // closing quote makes the topic match exactly.
    private static boolean slsGot(String topic) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            if (ShadowLog.getLogsForTag("LOGClient").stream().anyMatch(l -> l.msg.contains("\"__topic__\":\"" + topic + "\""))) return true;
            Thread.sleep(10);
        }
        return false;
    }

    private SdkBase sdk;

    @Before
    public void setUp() {
        sdk = ULUManager.getInstance();
        sdk.activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.preference = new PreferenceStore(sdk.activity);
        // The Aliyun log starts off, so the first routes are checked without it.
        sdk.aliLogEnabled = false;
        sent.clear();
    }

    @Test
    public void anEventGoesWhereItsNamePrefixSendsIt() throws Exception {
        // The assertion shows af_purchase loses its prefix and goes to AppsFlyer alone, while ulu_
        // and unprefixed names go to both, unchanged.
        sdk.uluTrackEvent(null, "af_purchase", null);
        sdk.uluTrackEvent(null, "ulu_enter", null);
        sdk.uluTrackEvent(null, "level_up", null);
        assertEquals(List.of("appsflyer purchase", "appsflyer ulu_enter", "firebase ulu_enter", "appsflyer level_up", "firebase level_up"), sent);

        // With the Aliyun log on (ulu_open_alilog "0", as init sets it up), "ulu_" goes there alone.
        sent.clear();
        sdk.aliLogEnabled = true;
        // enableLog makes LOGClient write each posted group to the log, where slsGot finds it.
        SLSLog.enableLog();
        sdk.logClient = new LOGClient(sdk.activity, "https://cn-hongkong.log.aliyuncs.com", null, new ClientConfiguration());
        sdk.uluTrackEvent(null, "ulu_enter", null);
        sdk.uluTrackEvent(null, "level_up", null);
        assertEquals(List.of("appsflyer level_up", "firebase level_up"), sent);
        // The log's topic drops the ulu_ prefix, so ulu_enter arrives as enter.
        assertTrue(slsGot("enter"));
        assertTrue(slsGot("level_up"));
    }

    @Test
    public void anEventWithoutARoleCarriesNoRoleOfAnEarlierOne() throws Exception {
        sdk.aliLogEnabled = true;
        SLSLog.enableLog();
        sdk.logClient = new LOGClient(sdk.activity, "https://cn-hongkong.log.aliyuncs.com", null, new ClientConfiguration());
        ULURole role = new ULURole();
        role.setRoleId("1001");
        sdk.uluTrackEvent(role, "ulu_create_character", null);
        sdk.uluTrackEvent(null, "ulu_enter", null);
        assertTrue(slsGot("create_character"));
        assertTrue(slsGot("enter"));
        // Each line has role_id 1001 exactly when its topic is create_character, so the first
        // event's role is not carried into the second.
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("LOGClient")) {
            assertEquals(l.msg, l.msg.contains("\"__topic__\":\"create_character\""), l.msg.contains("\"role_id\":\"1001\""));
        }
    }

    @Test
    public void anAttributedInstallIsTrackedOnItsFirstLaunchOnly() {
        // Only the conversion whose is_first_launch is true adds ulu_install, and it goes to both
        // SDKs.
        new AttributionListener().onConversionDataSuccess(Map.<String, Object>of("is_first_launch", false));
        new AttributionListener().onConversionDataSuccess(Map.<String, Object>of("is_first_launch", true));
        assertEquals(List.of("appsflyer ulu_install", "firebase ulu_install"), sent);
    }
}
