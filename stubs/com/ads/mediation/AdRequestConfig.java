package com.ads.mediation;

// Stand-in for the ad mediation service, which can't be had here (see README).
public class AdRequestConfig {
    AdType[] adTypes = AdType.values();
    AdSize adSize = AdSize.SMALL;
    AdNetwork[] networks = AdNetwork.values();

    public static class Builder {
        private final AdRequestConfig config = new AdRequestConfig();

        public Builder setAdTypes(AdType... adTypes) {
            config.adTypes = adTypes;
            return this;
        }

        public Builder setAdSize(AdSize adSize) {
            config.adSize = adSize;
            return this;
        }

        public Builder setNetworks(AdNetwork... networks) {
            config.networks = networks;
            return this;
        }

        public AdRequestConfig build() {
            return config;
        }
    }
}
