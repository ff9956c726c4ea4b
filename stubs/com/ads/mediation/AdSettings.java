package com.ads.mediation;

// Stand-in for the ad mediation service, which can't be had here (see README): ads are always on.
public class AdSettings {
    public static boolean isAdEnabled() {
        return true;
    }
}
