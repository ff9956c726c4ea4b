package com.ads.mediation;

// Stand-in for the ad mediation service, which can't be had here (see README).
public enum AdType {
    BANNER, NATIVE, INTERSTITIAL
}
