package com.sdk.common;

import android.app.Application;

/**
 * The application class that the manifest names; getInstance returns the running application.
 */
public class AppContext extends Application {
    private static AppContext instance;

    public static AppContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
