package com.ads.mediation;

// Stand-in for the ad mediation service, which can't be had here (see README).
public class AdShowListener {
    public void onAdShown(AdNetwork network, AdType unitType, String unitId, Object... extras) {
    }

    public void onAdClicked(AdNetwork network, AdType unitType, String unitId, Object... extras) {
    }

    public void onAdClosed(AdNetwork network, AdType unitType, String unitId, Object... extras) {
    }
}
