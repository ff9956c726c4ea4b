package com.ads.mediation;

// Stand-in for the ad mediation service, which can't be had here (see README).
public class AdLoadListener {
    public void onAdLoaded(AdNetwork network, AdType adType, Object ad, Object... extras) {
    }
}
