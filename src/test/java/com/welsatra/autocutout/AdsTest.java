/*
 * Checks InterstitialAdLoader and the ads on SucActivity under Robolectric. What was shown is read
 * from the messages logged under the AdTracker tag, and what was opened from the shadow activity's
 * started intents. It covers the show-then-open path, a loader that shows nothing, a second show
 * on the same loader, and a loader whose activity reference has been cleared.
 */
package com.welsatra.autocutout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.welsatra.autocutout.ads.InterstitialAdLoader;
import com.welsatra.autocutout.pik.MainActivity;
import com.welsatra.autocutout.pik.SucActivity;
import com.welsatra.photo.cutout.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Every message logged under AdTracker; a shown ad logs a line that starts with "shown " and
     * its key.
     */
    static List<String> logged() {
        return ShadowLog.getLogsForTag("AdTracker").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    SucActivity screen() {
        return Robolectric.buildActivity(SucActivity.class, new Intent().setData(Uri.parse("/none.png"))).setup().get();
    }

    @Test
    public void bannerAndInterstitialShowThenTheTargetOpens() {
        SucActivity activity = screen();
        assertTrue(logged().stream().anyMatch(line -> line.startsWith("shown saveInner")));
        activity.findViewById(R.id.back).performClick();
        // The back button shows the saveInt interstitial first, then opens MainActivity and
        // finishes this screen.
        assertTrue(logged().stream().anyMatch(line -> line.startsWith("shown saveInt")));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void interstitialNotLoadedOrShownOnceOpensAtOnce() {
        SucActivity activity = screen();
        // Built with false as the third argument, the loader logs nothing for its key and opens
        // the target at once; false as show's second argument leaves the activity running.
        new InterstitialAdLoader(activity, "unloaded", false).show(new Intent(activity, MainActivity.class), false);
        assertFalse(logged().stream().anyMatch(line -> line.contains("unloaded")));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());

        InterstitialAdLoader loader = new InterstitialAdLoader(activity, "once");
        loader.show(MainActivity.class, false);
        // The second show on the same loader logs no new ad, yet both calls start MainActivity, as
        // the two started intents show.
        loader.show(MainActivity.class, false);
        assertEquals(1, logged().stream().filter(line -> line.startsWith("shown once")).count());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showAfterTheActivityIsCollectedLaunchesNothing() throws Exception {
        SucActivity activity = screen();
        // Reflection reaches the private WeakReference, so clearing it stands for the activity
        // having been collected.
        Field activityRef = InterstitialAdLoader.class.getDeclaredField("activityRef");
        activityRef.setAccessible(true);
        InterstitialAdLoader byIntent = new InterstitialAdLoader(activity, "gone");
        InterstitialAdLoader byClass = new InterstitialAdLoader(activity, "gone", false);
        ((WeakReference<?>) activityRef.get(byIntent)).clear();
        ((WeakReference<?>) activityRef.get(byClass)).clear();
        // With the reference empty, neither the Intent form nor the Class form of show starts
        // anything or finishes the activity.
        byIntent.show(new Intent(activity, MainActivity.class), true);
        byClass.show(MainActivity.class, true);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
