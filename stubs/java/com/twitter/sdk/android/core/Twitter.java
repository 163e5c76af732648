// Stand-in for Twitter Kit for Android, which no registry here serves: its set-up, which keeps the
// config.
package com.twitter.sdk.android.core;

public class Twitter {
    private static TwitterConfig config;

    public static synchronized void initialize(TwitterConfig config) {
        Twitter.config = config;
        if (config.debug && config.logger != null) {
            config.logger.d("Twitter", "initialized" + (config.authConfig != null ? " with consumer key " + config.authConfig.consumerKey : ""));
        }
    }
}
