package com.ads.mediation;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Stand-in for the ad mediation service, which can't be had here (see README). It reaches no
 * network and shows no ad: a unit is loaded as soon as load is called, show only reports the
 * callbacks, and an interstitial, having nothing to show, is closed at once.
 */
public class AdUnit {
    private String placement;
    private AdRequestConfig config;
    private boolean loaded;

    public void load(Context context, AdLoadListener listener) {
        loaded = true;
        if (listener != null) listener.onAdLoaded(network(), config.adTypes[0], this);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(ViewGroup container, AdShowListener listener) {
        if (!loaded) return;
        AdType type = config.adTypes[0];
        listener.onAdShown(network(), type, placement);
        if (type == AdType.INTERSTITIAL) listener.onAdClosed(network(), type, placement);
    }

    public void destroy() {
        loaded = false;
    }

    private AdNetwork network() {
        return config.networks[0];
    }

    public static class Builder {
        private final AdUnit unit = new AdUnit();

        public Builder setPlacement(String placement) {
            unit.placement = placement;
            return this;
        }

        public Builder setConfig(AdRequestConfig config) {
            unit.config = config;
            return this;
        }

        public AdUnit build() {
            return unit;
        }
    }
}
