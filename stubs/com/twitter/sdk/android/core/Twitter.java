// Stand-in for Twitter Kit's Twitter (twitter-core, not on Maven Central): keeps the configuration it is set up with.
package com.twitter.sdk.android.core;

public class Twitter {
    private static volatile TwitterConfig config;

    public static void initialize(TwitterConfig config) {
        Twitter.config = config;
    }

    public static TwitterAuthConfig getAuthConfig() {
        return config == null ? null : config.twitterAuthConfig;
    }
}
