package com.sdk.common;

public class KeyPrefixSuffix {
    // The installed versionCode, which only total keys carry, so that a new version starts its
    // totals from 0.
    public static String getValue() {
        try {
            AppContext context = AppContext.getInstance();
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (Exception e) {
            return "";
        }
    }
}
