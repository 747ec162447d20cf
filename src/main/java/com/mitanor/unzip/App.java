/*
 * Application subclass whose lifecycle hooks only call through to the superclass. It exposes a
 * static context field and a getContext accessor.
 */
package com.mitanor.unzip;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

public class App extends Application {

    @SuppressLint("StaticFieldLeak")
    public static Context context;
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);

    }

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }
}
