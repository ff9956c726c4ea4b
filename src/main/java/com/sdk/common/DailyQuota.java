/*
 * Keeps usage counters in PrefStore: a global daily count, a daily count per cache key and a total
 * count per cache key, with days counted in a fixed GMT-8 calendar. A stored date string marks the
 * day that the daily counts belong to, and only setGlobalCount writes it. getGlobalCount is where
 * a new day is detected, and it then clears the global count and the daily and total counts of
 * every key in KeyPrefix.cacheKeys. getDailyCount reports 0 for a stale or missing date but clears
 * nothing.
 */
package com.sdk.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DailyQuota {
    private static DailyQuota instance;
    /**
     * Creates the shared instance on first use.
     */
    public static DailyQuota getInstance() {
        if (instance == null) {
            synchronized (DailyQuota.class) {
                if (instance == null) {
                    instance = new DailyQuota();
                }
            }
        }
        return instance;
    }

    public long getDailyCount(CacheKey ck) {
        final String dateKey = KeyPrefix.getPrefix() + "_Ojolm32ExnkzZF2xmi4V7R3amqyYxe4SpjDKMFOk3Zs";
        String storedDate = PrefStore.getInstance().getString(dateKey, "");

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // This is a fixed offset with no daylight saving, so 03:00 UTC still falls on the previous
        // calendar day here.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT-8:00"));
        final String today = sdf.format(new Date(System.currentTimeMillis()));
        // An empty stored date, or one from another day, gives 0 even if an old per-key count is
        // still stored.
        if (today.equalsIgnoreCase(storedDate)) {
            final String countKey = KeyPrefix.getPrefix() + "_X/d5lgMW7Vsh0XkcP1rKkQ_" + ck.toString();
            return PrefStore.getInstance().getLong(countKey, 0);
        }
        return 0;
    }

    public void setGlobalCount(long value) {
        final String dateKey = KeyPrefix.getPrefix() + "_Ojolm32ExnkzZF2xmi4V7R3amqyYxe4SpjDKMFOk3Zs";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT-8:00"));
        final String today = sdf.format(new Date(System.currentTimeMillis()));
        // Stamping today's date here is what makes per-key daily counts readable for the rest of
        // the day.
        PrefStore.getInstance().putString(dateKey, today);
        final String countKey = KeyPrefix.getPrefix() + "_X/d5lgMW7Vsh0XkcP1rKkQ";
        PrefStore.getInstance().putLong(countKey, value);
    }

    /**
     * No date is written here, so the value reads back only after setGlobalCount has stamped
     * today's date.
     */
    public void setDailyCount(CacheKey ck, long value) {
        final String countKey = KeyPrefix.getPrefix() + "_X/d5lgMW7Vsh0XkcP1rKkQ_" + ck.toString();
        PrefStore.getInstance().putLong(countKey, value);
    }

    public long getGlobalCount() {
        final String dateKey = KeyPrefix.getPrefix() + "_Ojolm32ExnkzZF2xmi4V7R3amqyYxe4SpjDKMFOk3Zs";
        final String countKey = KeyPrefix.getPrefix() + "_X/d5lgMW7Vsh0XkcP1rKkQ";
        String storedDate = PrefStore.getInstance().getString(dateKey, "");

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT-8:00"));
        final String today = sdf.format(new Date(System.currentTimeMillis()));

        if (today.equalsIgnoreCase(storedDate)) {
            return PrefStore.getInstance().getLong(countKey, 0);
        }

        // A new day (GMT-8) has started: reset all counters
        setGlobalCount(0);
        // Only keys listed in KeyPrefix.cacheKeys are reset, and their total counts are cleared on
        // each new day as well.
        for (CacheKey ck : KeyPrefix.cacheKeys) {
            setDailyCount(ck, 0);
            setTotalCount(ck, 0);
        }

        return 0;
    }

    public long getTotalCount(CacheKey ck) {
        // The key also includes KeyPrefixSuffix.getValue(), so a different suffix reads a separate
        // counter that starts at 0.
        final String key = KeyPrefix.getPrefix() + KeyPrefixSuffix.getValue() + "_KET3xq88lC4SjXDTbgHPfxX1czR87KLHXYQ1mD3Utfo_" + ck.toString();
        return PrefStore.getInstance().getLong(key, 0);
    }

    public void setTotalCount(CacheKey ck, long value) {
        final String key = KeyPrefix.getPrefix() + KeyPrefixSuffix.getValue() + "_KET3xq88lC4SjXDTbgHPfxX1czR87KLHXYQ1mD3Utfo_" + ck.toString();
        PrefStore.getInstance().putLong(key, value);
    }
}
