/*
 * Holds static arrays of ad unit ids per network and format, plus prebuilt request configs that
 * pair an ad type and a size, and some also a network list. The loaders in this package read the
 * configs: banner loading picks one of the small or medium banner-native configs, and interstitial
 * loading picks one of the two fullscreen configs. Every config is built once when the class
 * initializes and is shared by every caller, so changing one changes it for all placements that
 * pick it.
 */
package com.welsatra.autocutout.ads;

import com.ads.mediation.AdNetwork;
import com.ads.mediation.AdRequestConfig;
import com.ads.mediation.AdSize;
import com.ads.mediation.AdType;

public class AdConfig {
    /**
     * Ids are grouped per network and format. Some groups below are empty arrays, which leaves
     * that group with no units.
     */
    public static String[] admobBannerIds = {"YOUR_ADMOB_AD_UNIT_ID_1", "YOUR_ADMOB_AD_UNIT_ID_2"};
    public static String[] admobNativeIds = {"YOUR_ADMOB_AD_UNIT_ID_3", "YOUR_ADMOB_AD_UNIT_ID_4", "YOUR_ADMOB_AD_UNIT_ID_5"};
    public static String[] admobInterstitialIds1 = new String[0];
    public static String[] admobInterstitialIds2 = new String[0];
    public static String[] admobInterstitialIds3 = new String[0];
    public static String[] facebookBannerIds = {"YOUR_FACEBOOK_PLACEMENT_ID_1", "YOUR_FACEBOOK_PLACEMENT_ID_2", "YOUR_FACEBOOK_PLACEMENT_ID_3", "YOUR_FACEBOOK_PLACEMENT_ID_4"};
    public static String[] facebookNativeIds = {"YOUR_FACEBOOK_PLACEMENT_ID_5", "YOUR_FACEBOOK_PLACEMENT_ID_6", "YOUR_FACEBOOK_PLACEMENT_ID_7"};
    public static String[] facebookInterstitialIds = {"YOUR_FACEBOOK_PLACEMENT_ID_8", "YOUR_FACEBOOK_PLACEMENT_ID_9", "YOUR_FACEBOOK_PLACEMENT_ID_10"};
    public static String[] mopubBannerIds1 = new String[0];
    public static String[] mopubBannerIds2 = new String[0];
    public static String[] mopubBannerIds3 = {"YOUR_MOPUB_AD_UNIT_ID_1"};
    public static String[] mopubInterstitialIds1 = {"YOUR_MOPUB_AD_UNIT_ID_2"};
    public static String[] mopubInterstitialIds2 = new String[0];

    /**
     * Each config is built with the library's builder at class-load time. The same instance is
     * handed to every loader that selects it.
     */
    public static AdRequestConfig smallBannerConfig = new AdRequestConfig.Builder()
            .setAdTypes(AdType.BANNER)
            .setAdSize(AdSize.SMALL)
            .build();
    public static AdRequestConfig mediumBannerConfig = new AdRequestConfig.Builder()
            .setAdTypes(AdType.BANNER)
            .setAdSize(AdSize.MEDIUM)
            .build();
    public static AdRequestConfig smallNativeConfig = new AdRequestConfig.Builder()
            .setAdTypes(AdType.NATIVE)
            .setAdSize(AdSize.SMALL)
            .build();
    public static AdRequestConfig mediumNativeConfig = new AdRequestConfig.Builder()
            .setAdTypes(AdType.NATIVE)
            .setAdSize(AdSize.MEDIUM)
            .build();
    /**
     * BannerAdLoader picks between this config and its ADMOB/MOPUB counterpart below at random,
     * for small sizes.
     */
    public static AdRequestConfig smallBannerNativeConfig = new AdRequestConfig.Builder()
            .setAdTypes(AdType.BANNER, AdType.NATIVE)
            .setAdSize(AdSize.SMALL)
            .build();
    /**
     * Same as the config above but restricted with setNetworks to ADMOB and MOPUB. It is chosen
     * for 18 of every 100 possible draws in BannerAdLoader's small-size case.
     */
    public static AdRequestConfig smallBannerNativeAdmobMopubConfig = new AdRequestConfig.Builder()
            .setAdTypes(AdType.BANNER, AdType.NATIVE)
            .setAdSize(AdSize.SMALL)
            .setNetworks(AdNetwork.ADMOB, AdNetwork.MOPUB)
            .build();
    public static AdRequestConfig mediumBannerNativeConfig = new AdRequestConfig.Builder()
            .setAdTypes(AdType.BANNER, AdType.NATIVE)
            .setAdSize(AdSize.MEDIUM)
            .build();
    public static AdRequestConfig mediumBannerNativeAdmobMopubConfig = new AdRequestConfig.Builder()
            .setAdTypes(AdType.BANNER, AdType.NATIVE)
            .setAdSize(AdSize.MEDIUM)
            .setNetworks(AdNetwork.ADMOB, AdNetwork.MOPUB)
            .build();
    /**
     * InterstitialAdLoader takes this network-restricted config when its draw from 0..99 is below
     * 62, which is 62 of the 100 possible draws. It takes the unrestricted config below otherwise.
     */
    public static AdRequestConfig fullscreenInterstitialAdmobMopubConfig = new AdRequestConfig.Builder()
            .setAdTypes(AdType.INTERSTITIAL)
            .setAdSize(AdSize.FULLSCREEN)
            .setNetworks(AdNetwork.ADMOB, AdNetwork.MOPUB)
            .build();
    public static AdRequestConfig fullscreenInterstitialConfig = new AdRequestConfig.Builder()
            .setAdTypes(AdType.INTERSTITIAL)
            .setAdSize(AdSize.FULLSCREEN)
            .build();
}
