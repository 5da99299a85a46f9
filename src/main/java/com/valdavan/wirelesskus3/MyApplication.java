/*
 * Keeps the application context and the pixel size of one dip, one millimetre and one sp as static
 * values, filled in onCreate so code without a Context can read them. Before onCreate runs, the
 * getters return null or 0.
 */
package com.valdavan.wirelesskus3;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public class MyApplication extends Application {
    private static Context appContext;
    private static Resources resources;

    private static float dipPx;
    private static float mmPx;
    private static float spPx;

    public static Context getAppContext() {
        return appContext;
    }

    public static float getDipPx() {
        return dipPx;
    }

    public static float getMmPx() {
        return mmPx;
    }

    public static float getSpPx() {
        return spPx;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        resources = appContext.getResources();

        // applyDimension with a value of 1 gives pixels per unit for this display.
        dipPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                resources.getDisplayMetrics());
        mmPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1,
                resources.getDisplayMetrics());
        spPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1,
                resources.getDisplayMetrics());
    }
}
