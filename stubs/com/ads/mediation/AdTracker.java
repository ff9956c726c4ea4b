package com.ads.mediation;

import android.util.Log;

// Stand-in for the ad mediation service, which can't be had here (see README): logs each event.
public class AdTracker {
    public static void logShown(String placement, AdNetwork network, AdType type) {
        Log.i("AdTracker", "shown " + placement + " " + network + " " + type);
    }

    public static void logClicked(String placement, AdNetwork network, AdType type) {
        Log.i("AdTracker", "clicked " + placement + " " + network + " " + type);
    }
}
