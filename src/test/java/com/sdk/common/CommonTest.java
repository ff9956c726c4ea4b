/*
 * Checks three helpers under Robolectric: DailyQuota's counters and their day rollover, dpToPx at
 * a fixed screen density, and AppUtils.decrypt against text encrypted with the key and IV that
 * AppUtils itself supplies.
 */
package com.sdk.common;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {
    @Test
    public void countersKeepTheirValuesForTodayAndRollOver() {
        DailyQuota quota = DailyQuota.getInstance();
        // A fresh test preferences store holds no count, so the global count reads 0.
        assertEquals(0, quota.getGlobalCount());
        quota.setGlobalCount(3);
        quota.setDailyCount(CacheKey.BANNER, 2);
        quota.setTotalCount(CacheKey.INTERSTITIAL, 7);
        assertEquals(3, quota.getGlobalCount());
        assertEquals(2, quota.getDailyCount(CacheKey.BANNER));
        // Daily counts are kept per CacheKey, so BANNER's 2 leaves NATIVE at 0.
        assertEquals(0, quota.getDailyCount(CacheKey.NATIVE));
        assertEquals(7, quota.getTotalCount(CacheKey.INTERSTITIAL));

        // The stored day stamp of yesterday: every counter reads 0, and reading the global count
        // clears them all.
        PrefStore.getInstance().putString(KeyPrefix.getPrefix() + "_Ojolm32ExnkzZF2xmi4V7R3amqyYxe4SpjDKMFOk3Zs", "2000-01-01");
        assertEquals(0, quota.getDailyCount(CacheKey.BANNER));
        assertEquals(0, quota.getGlobalCount());
        assertEquals(0, quota.getTotalCount(CacheKey.INTERSTITIAL));
        // After the rollover, a new write does not bring back the cleared BANNER count.
        quota.setGlobalCount(1);
        assertEquals(0, quota.getDailyCount(CacheKey.BANNER));
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void dpToPxFollowsTheDensity() {
        // hdpi is density 1.5: 3 dp gives 4.5 px, returned as 5, and 10 dp gives exactly 15.
        assertEquals(5, AppUtils.dpToPx(3));
        assertEquals(15, AppUtils.dpToPx(10));
    }

    @Test
    public void decryptReadsWhatTheKeyEncrypted() throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, AppUtils.getAesKey(), AppUtils.getAesIv());
        String encoded = Base64.encodeToString(cipher.doFinal("cut out".getBytes("UTF-8")), Base64.DEFAULT);
        assertEquals("cut out", AppUtils.decrypt(encoded));
        // Input that is not valid ciphertext yields an empty string rather than an exception.
        assertEquals("", AppUtils.decrypt("not a cipher text"));
    }
}
