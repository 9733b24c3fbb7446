package com.activeandroid.app;

import com.activeandroid.Cache;

/**
 * Stand-in for ActiveAndroid's Application (the library is not served): opens the database once
 * per process when the app starts.
 */
public class Application extends android.app.Application {
    /**
     * Lacks ActiveAndroid's onTerminate dispose step.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Cache.initialize(this);
    }
}
