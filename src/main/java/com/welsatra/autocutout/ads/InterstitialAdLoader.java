/*
 * Preloads a fullscreen interstitial for one placement and uses it as a gate in front of an
 * activity launch. show either displays the loaded ad and launches the target when the ad is
 * closed, or launches the target at once. activityRef is set only when the constructor gets a
 * non-empty key and a non-null activity. Loading begins only when load is true and ads are
 * enabled. Every launch path ends in destroy, so each loader serves at most one ad, and later show
 * calls fall through to launching directly.
 */
package com.welsatra.autocutout.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ads.mediation.AdNetwork;
import com.ads.mediation.AdRequestConfig;
import com.ads.mediation.AdSettings;
import com.ads.mediation.AdShowListener;
import com.ads.mediation.AdTracker;
import com.ads.mediation.AdType;
import com.ads.mediation.AdUnit;

import java.lang.ref.WeakReference;
import java.util.Random;

public class InterstitialAdLoader {
    /**
     * Held strongly, unlike the activity. It is null when loading was skipped and after destroy.
     */
    AdUnit interstitialAd = null;
    /**
     * show reads this afresh on each call, so a collected activity shows up there as null.
     */
    WeakReference<Activity> activityRef = null;
    String placementKey = "";

    public InterstitialAdLoader(Activity activity, String placementKey) {
        this(activity, placementKey, true);
    }

    public InterstitialAdLoader(Activity activity, String placementKey, boolean load) {
        if (TextUtils.isEmpty(placementKey) || activity == null) return;
        activityRef = new WeakReference<>(activity);
        this.placementKey = placementKey;
        if (!load || !AdSettings.isAdEnabled()) return;
        // nextInt(100) < 62 holds for draws 0..61, so 62 of 100 draws take the
        // ADMOB/MOPUB-restricted config and the other 38 take the unrestricted one.
        AdRequestConfig interstitialAdConfig = new Random(System.currentTimeMillis()).nextInt(100) < 62 ? AdConfig.fullscreenInterstitialAdmobMopubConfig : AdConfig.fullscreenInterstitialConfig;
        interstitialAd = new AdUnit.Builder()
                .setPlacement(placementKey)
                .setConfig(interstitialAdConfig)
                .build();
        // Loaded with no listener. show later checks isLoaded to decide whether the ad can be
        // used.
        if(interstitialAd != null) interstitialAd.load(activity, null);
    }

    /**
     * This is the common end of every launch. It starts the intent, finishes the source activity
     * if asked, and releases the ad in all cases.
     */
    private void launch(Activity activity, Intent intent, boolean finish) {
        // A collected activity leaves nothing to navigate from, so only the ad is released.
        if (activity != null) {
            activity.startActivity(intent);
            if(finish) activity.finish();
        }
        destroy();
    }

    private void launch(Activity activity, Class<? extends Activity> target, Bundle bundle, boolean finish) {
        Intent intent = new Intent();
        // Without an activity the intent gets no target class, and the Intent overload then skips
        // starting it.
        if (activity != null) intent.setClass(activity, target);
        if (bundle != null) intent.putExtras(bundle);
        launch(activity, intent, finish);
    }

    private void launch(Activity activity, Class<? extends Activity> target, boolean finish){
        launch(activity, target, null, finish);
    }

    /**
     * A second call finds interstitialAd null and does nothing.
     */
    public void destroy() {
        if(interstitialAd != null){
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    /**
     * Falls back to launching at once when the ad is missing or not loaded, or when the activity
     * is destroyed or finishing. Once the activity is collected, nothing is launched.
     */
    public void show(Intent intent, boolean finishOnClose){
        final Activity activity = activityRef.get();
        if (interstitialAd == null || !interstitialAd.isLoaded() || activity == null || activity.isDestroyed() || activity.isFinishing()) {
            launch(activity, intent, finishOnClose);
        } else {
            // The launch is deferred to onAdClosed, which reuses the activity read above. The
            // target therefore starts only when the ad reports that it has been closed.
            interstitialAd.show(null, new AdShowListener() {
                @Override
                public void onAdShown(AdNetwork network, AdType unitType, String unitId, Object... extras) {
                    AdTracker.logShown(placementKey, network, unitType);
                }

                @Override
                public void onAdClicked(AdNetwork network, AdType unitType, String unitId, Object... extras) {
                    AdTracker.logClicked(placementKey, network, unitType);
                }

                @Override
                public void onAdClosed(AdNetwork network, AdType unitType, String unitId, Object... extras) {
                    launch(activity, intent, finishOnClose);
                }
            });
        }
    }

    /**
     * Makes the same decision as the Intent overload, but builds the intent from a target class
     * when it launches.
     */
    public void show(final Class<? extends Activity> target, final boolean finishOnClose) {
        final Activity activity = activityRef.get();
        if (interstitialAd == null || !interstitialAd.isLoaded() || activity == null || activity.isDestroyed() || activity.isFinishing()) {
            launch(activity, target, finishOnClose);
        } else {
            interstitialAd.show(null, new AdShowListener() {
                @Override
                public void onAdShown(AdNetwork network, AdType unitType, String unitId, Object... extras) {
                    AdTracker.logShown(placementKey, network, unitType);
                }

                @Override
                public void onAdClicked(AdNetwork network, AdType unitType, String unitId, Object... extras) {
                    AdTracker.logClicked(placementKey, network, unitType);
                }

                @Override
                public void onAdClosed(AdNetwork network, AdType unitType, String unitId, Object... extras) {
                    launch(activity, target, finishOnClose);
                }
            });
        }
    }
}
