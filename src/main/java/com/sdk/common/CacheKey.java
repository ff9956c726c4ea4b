package com.sdk.common;

/**
 * What DailyQuota counts: one constant for each ad type that the app requests.
 */
public enum CacheKey {
    BANNER, NATIVE, INTERSTITIAL
}
