package com.sdk.common;

public class KeyPrefix {
    // Every counter, so that DailyQuota's day rollover can clear them all.
    public static final CacheKey[] cacheKeys = CacheKey.values();

    // The prefix of every quota key: the application's package name.
    public static String getPrefix() {
        return AppContext.getInstance().getPackageName();
    }
}
