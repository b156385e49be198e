package com.privavio.shift;

import android.app.Application;
import android.content.Context;

/**
 * Application named in the manifest. It keeps the application Context so that static helpers
 * such as SharedPreferencesUtil can reach it.
 */
public class App extends Application {
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}
