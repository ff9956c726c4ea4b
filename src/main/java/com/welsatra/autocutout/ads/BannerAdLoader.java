/*
 * Loads a banner-or-native ad unit for one placement and shows it in a given container as soon as
 * loading finishes. Shown and click events are logged under the placement key. The size-based
 * constructor chooses a request config at random and delegates to the config-based one, which
 * builds the unit, starts the load and installs the show listener. The unit and the context are
 * both held through weak references, and destroy releases the unit when the screen goes away.
 */
package com.welsatra.autocutout.ads;

import android.content.Context;
import android.view.ViewGroup;

import com.ads.mediation.AdLoadListener;
import com.ads.mediation.AdNetwork;
import com.ads.mediation.AdRequestConfig;
import com.ads.mediation.AdSettings;
import com.ads.mediation.AdShowListener;
import com.ads.mediation.AdSize;
import com.ads.mediation.AdTracker;
import com.ads.mediation.AdType;
import com.ads.mediation.AdUnit;

import java.lang.ref.WeakReference;
import java.util.Random;

public class BannerAdLoader {

    /**
     * Weak, so once the unit is collected, the load callback and destroy both return without doing
     * anything.
     */
    private WeakReference<AdUnit> adRef = null;
    private WeakReference<Context> contextRef = null;
    private String placementKey = "";

    @Deprecated
    public BannerAdLoader(final ViewGroup container, final String placementKey, AdRequestConfig config) {
        final Context context = container.getContext();
        contextRef = new WeakReference<>(context);
        this.placementKey = placementKey;
        // With ads disabled, only the context and key are kept. adRef stays null and destroy
        // returns at once.
        if (!AdSettings.isAdEnabled()) return;
        adRef = new WeakReference<>(new AdUnit.Builder()
                .setPlacement(placementKey)
                .setConfig(config)
                .build());
        // The new unit is reachable only through the weak reference, so it is checked before load.
        if(adRef.get() == null) return;
        adRef.get().load(container.getContext(), new AdLoadListener() {
            @Override
            public void onAdLoaded(AdNetwork network, AdType adType, Object o, Object... objects) {
                super.onAdLoaded(network, adType, o, objects);
                // The unit may have been destroyed or collected while loading, or the context
                // collected; in either case nothing is shown.
                if(adRef == null || adRef.get() == null) return;
                if(contextRef == null || contextRef.get() == null) return;
                adRef.get().show(container, new AdShowListener() {
                    @Override
                    public void onAdShown(AdNetwork network, AdType unitType, String unitId, Object... extras) {
                        AdTracker.logShown(BannerAdLoader.this.placementKey, network, unitType);
                    }

                    @Override
                    public void onAdClicked(AdNetwork network, AdType unitType, String unitId, Object... extras) {
                        AdTracker.logClicked(BannerAdLoader.this.placementKey, network, unitType);
                    }
                });
                // ADMOB banners are also logged as shown right here, after show is requested, in
                // addition to whatever onAdShown reports.
                if(AdNetwork.ADMOB.equals(network) && AdType.BANNER.equals(adType)){
                    AdTracker.logShown(BannerAdLoader.this.placementKey, network, adType);
                }
            }
        });
    }

    public BannerAdLoader(final ViewGroup container, final String placementKey, AdSize adSize) {
        // nextInt(100) yields 0..99, so draws 0..81 (82 of 100) pick the unrestricted
        // banner-native config and draws 82..99 pick the ADMOB/MOPUB one. Any size other than
        // SMALL maps to the medium configs.
        this(container, placementKey, new Random(System.currentTimeMillis()).nextInt(100) < 82 ? (AdSize.SMALL.equals(adSize) ? AdConfig.smallBannerNativeConfig : AdConfig.mediumBannerNativeConfig)
                : (AdSize.SMALL.equals(adSize) ? AdConfig.smallBannerNativeAdmobMopubConfig : AdConfig.mediumBannerNativeAdmobMopubConfig));
    }

    /**
     * Destroys the unit and drops the reference, so a second call returns at once.
     */
    public void destroy() {
        if(adRef == null || adRef.get() == null) return;
        adRef.get().destroy();
        adRef = null;
    }
}
